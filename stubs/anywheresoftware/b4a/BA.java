// Stand-in for the B4J runtime's BA: the context that finds a module's event subs by name, raises
// events, keeps the subs that wait for an event, and converts values the way compiled B4X code expects.
package anywheresoftware.b4a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class BA {
	public final String className;
	private final HashMap<String, Method> subs = new HashMap<>();
	private static final ArrayList<Object[]> waiting = new ArrayList<>();
	public Object sender;
	private Exception lastException;

	public BA(String packageName, String className) {
		this.className = className;
	}

	/** Registers every static sub of the class under its lower-cased name without the leading _. */
	public void loadHtSubs(Class<?> module) {
		for (Method m : module.getDeclaredMethods()) {
			if (m.getName().startsWith("_")) {
				subs.put(m.getName().substring(1).toLowerCase(), m);
			}
		}
	}

	/** Keeps a resumable sub until the event is raised by the sender, or by any sender when it is null. */
	public void waitFor(String event, ResumableSub sub, Object sender) {
		if (sender instanceof AbsObjectWrapper) {
			sender = ((AbsObjectWrapper<?>) sender).getObject();
		}
		waiting.add(new Object[]{event.toLowerCase(), sub, sender, this});
	}

	/**
	 * Resumes the first sub that waits for this event and sender; otherwise calls the module's sub of
	 * that name, if there is one. Returns what the sub returned.
	 */
	public Object raiseEvent(Object sender, String event, Object... params) {
		event = event.toLowerCase();
		for (Object[] w : waiting) {
			if (w[0].equals(event) && (w[2] == null || w[2] == sender)) {
				waiting.remove(w);
				try {
					((ResumableSub) w[1]).resume((BA) w[3], params);
				} catch (Exception e) {
					printException(e, true);
				}
				return null;
			}
		}
		Method m = subs.get(event);
		if (m == null) {
			return null;
		}
		Object previous = this.sender;
		this.sender = sender;
		try {
			return m.invoke(null, params);
		} catch (InvocationTargetException e) {
			printException(e.getCause(), true);
		} catch (Exception e) {
			printException(e, true);
		} finally {
			this.sender = previous;
		}
		return null;
	}

	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params) {
		return raiseEvent(sender, event, params);
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	public static void printException(Throwable t, boolean fullStack) {
		t.printStackTrace();
	}

	public static void Log(String message) {
		System.out.println(message);
	}

	public static String ObjectToString(Object o) {
		return o instanceof Number ? NumberToString(((Number) o).doubleValue()) : String.valueOf(o);
	}

	public static double ObjectToNumber(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	public static boolean ObjectToBoolean(Object o) {
		return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(String.valueOf(o));
	}

	/** Whole numbers print without a fraction: 60.0 gives 60. */
	public static String NumberToString(double d) {
		return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
	}

	/** The index of the first value equal to o, or -1. */
	public static int switchObjectToInt(Object o, Object... values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(o)) {
				return i;
			}
		}
		return -1;
	}

	/** A sub that pauses: state holds the next step, and resume goes on from it. */
	public abstract static class ResumableSub {
		public int state;
		public int catchState;

		public abstract void resume(BA ba, Object[] result) throws Exception;
	}
}
