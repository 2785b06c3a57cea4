// Stand-in for the B4J runtime's Regex keywords over java.util.regex.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;

public class Regex {
	public static MatcherWrapper Matcher(String pattern, String text) {
		return AbsObjectWrapper.ConvertToWrapper(new MatcherWrapper(), java.util.regex.Pattern.compile(pattern).matcher(text));
	}

	public static class MatcherWrapper extends AbsObjectWrapper<java.util.regex.Matcher> {
		public boolean Find() {
			return getObject().find();
		}

		public String Group(int index) {
			return getObject().group(index);
		}

		public String getMatch() {
			return getObject().group();
		}
	}
}
