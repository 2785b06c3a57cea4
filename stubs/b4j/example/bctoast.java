// Stand-in for the B4X library class BCToast: shows a short text over the bottom of a view for three seconds.
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import javafx.animation.PauseTransition;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.util.Duration;

public class bctoast {
	private Pane _parent;

	public String _initialize(BA _ba, B4XViewWrapper _parentview) throws Exception {
		_parent = (Pane) _parentview.getObject();
		return "";
	}

	public String _show(String _text) throws Exception {
		Label toast = new Label(_text);
		toast.setStyle("-fx-background-color: #333333cc; -fx-text-fill: white; -fx-padding: 8 16; -fx-background-radius: 12;");
		_parent.getChildren().add(toast);
		toast.applyCss();
		toast.autosize();
		toast.relocate((_parent.getWidth() - toast.getWidth()) / 2, _parent.getHeight() - toast.getHeight() - 40);
		PauseTransition pause = new PauseTransition(Duration.seconds(3));
		pause.setOnFinished(e -> _parent.getChildren().remove(toast));
		pause.play();
		return "";
	}
}
