// Stand-in for the B4J runtime's Timer: raises <event>_tick on the FX thread every interval ms while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

public class Timer {
	private BA ba;
	private String event;
	private long interval;
	private Timeline timeline;

	public void Initialize(BA ba, String eventName, long interval) {
		this.ba = ba;
		this.event = eventName.toLowerCase() + "_tick";
		this.interval = interval;
	}

	public void setEnabled(boolean enabled) {
		if (timeline != null) {
			timeline.stop();
			timeline = null;
		}
		if (enabled) {
			timeline = new Timeline(new KeyFrame(Duration.millis(Math.max(1, interval)), e -> ba.raiseEvent(this, event)));
			timeline.setCycleCount(Timeline.INDEFINITE);
			timeline.play();
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
		if (timeline != null) {
			setEnabled(true);
		}
	}
}
