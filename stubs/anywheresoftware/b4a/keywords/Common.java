// Stand-in for the B4J runtime's Common keywords that the program calls: logging, Sleep and WaitFor,
// maps and lists from arrays, density, numbers and the initialized checks.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.text.NumberFormat;
import java.util.Arrays;
import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.util.Duration;

public class Common {
	public static final Object Null = null;
	private static float density = 1f;
	/** A context with no subs of its own: raising through it reaches only the waiting subs. */
	private static final BA waiters = new BA("", "");

	public static void LogImpl(String id, String message, int color) {
		System.out.println(message);
	}

	public static void LogDebug(String message) {
		System.out.println(message);
	}

	/** Resumes the sub on the FX thread after the delay. */
	public static void Sleep(BA ba, BA.ResumableSub sub, int milliseconds) {
		PauseTransition pause = new PauseTransition(Duration.millis(Math.max(1, milliseconds)));
		pause.setOnFinished(e -> resume(ba, sub, null));
		pause.play();
	}

	public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
		ba.waitFor(event, sub, sender);
	}

	/** Raises complete with the value, from the sub as sender, once the caller has started waiting. */
	public static void ReturnFromResumableSub(BA.ResumableSub sub, Object value) {
		Platform.runLater(() -> waiters.raiseEvent(sub, "complete", value));
	}

	private static void resume(BA ba, BA.ResumableSub sub, Object[] result) {
		try {
			sub.resume(ba, result);
		} catch (Exception e) {
			BA.printException(e, true);
		}
	}

	public static Object Sender(BA ba) {
		return ba.sender;
	}

	public static Exception LastException(BA ba) {
		return ba.getLastException();
	}

	public static Map createMap(Object[] keysAndValues) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.Put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	public static List ArrayToList(Object[] values) {
		List l = new List();
		l.setObject(Arrays.asList(values));
		return l;
	}

	public static void setDensity(double dpi) {
		density = (float) (dpi / 96.0);
	}

	public static int DipToCurrent(int dip) {
		return Math.round(dip * density);
	}

	public static double Floor(double d) {
		return Math.floor(d);
	}

	public static double Min(double a, double b) {
		return Math.min(a, b);
	}

	public static boolean IsNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String NumberFormat2(double number, int minInt, int maxFrac, int minFrac, boolean grouping) {
		NumberFormat f = NumberFormat.getInstance();
		f.setMinimumIntegerDigits(minInt);
		f.setMaximumFractionDigits(maxFrac);
		f.setMinimumFractionDigits(minFrac);
		f.setGroupingUsed(grouping);
		return f.format(number);
	}

	public static String SmartStringFormatter(String format, Object value) {
		return BA.ObjectToString(value);
	}

	public static boolean Initialized(Object o) {
		return o instanceof AbsObjectWrapper ? ((AbsObjectWrapper<?>) o).IsInitialized() : o != null;
	}

	public static boolean NotInitialized(Object o) {
		return !Initialized(o);
	}

	/** What a sub that can pause returns; its completion raises complete with that sub as sender. */
	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}
}
