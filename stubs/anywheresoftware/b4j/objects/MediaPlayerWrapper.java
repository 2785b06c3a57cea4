// Stand-in for the B4J runtime's MediaPlayerWrapper over javafx-media; a failure to play is logged.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

public class MediaPlayerWrapper {
	private MediaPlayer player;

	public void Initialize(BA ba, String eventName, String uri) {
		try {
			player = new MediaPlayer(new Media(uri));
			player.setOnError(() -> BA.Log("Media error: " + player.getError()));
		} catch (RuntimeException e) {
			BA.Log("Media error: " + e);
		}
	}

	public void setCycleCount(int count) {
		if (player != null) {
			player.setCycleCount(count);
		}
	}

	public void Play() {
		if (player != null) {
			player.play();
		}
	}
}
