// Stand-in for the B4J runtime's JavaObject: calls a public method by name through reflection.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.lang.reflect.Method;

public class JavaObject extends AbsObjectWrapper<Object> {
	public Object RunMethod(String name, Object[] args) throws Exception {
		Object[] a = args == null ? new Object[0] : args;
		for (Method m : getObject().getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == a.length && fits(m.getParameterTypes(), a)) {
				m.setAccessible(true);
				return m.invoke(getObject(), a);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Primitive parameters never fit here, since isInstance is false for primitive types, unlike
	 * B4J's JavaObject, which passes boxed values to them.
	 */
	private static boolean fits(Class<?>[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	public JavaObject RunMethodJO(String name, Object[] args) throws Exception {
		return AbsObjectWrapper.ConvertToWrapper(new JavaObject(), RunMethod(name, args));
	}
}
