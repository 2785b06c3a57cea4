// Stand-in for the B4J runtime's DateTime keywords: only the current time is read.
package anywheresoftware.b4a.keywords;

public class DateTime {
	public static long getNow() {
		return System.currentTimeMillis();
	}
}
