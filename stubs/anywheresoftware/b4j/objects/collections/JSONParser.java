// Stand-in for the B4J runtime's JSON library, handing the work to Gson.
package anywheresoftware.b4j.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import com.google.gson.FormattingStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.LinkedHashMap;

public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	/** The text's top object as a Map; numbers come back as Double. */
	public Map NextObject() {
		return AbsObjectWrapper.ConvertToWrapper(new Map(), new Gson().fromJson(text, LinkedHashMap.class));
	}

	public static class JSONGenerator {
		private Object value;

		public void Initialize(Map map) {
			value = map.getObject();
		}

		public String ToPrettyString(int indent) {
			return new GsonBuilder().setFormattingStyle(FormattingStyle.PRETTY.withIndent(" ".repeat(indent))).create().toJson(value);
		}
	}
}
