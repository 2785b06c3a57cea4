// Stand-in for the B4X library class B4XDialog: shows a template in a panel over the parent view,
// with a title and a button bar; a button closes it and completes the returned sub with its
// DialogResponse value.
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import java.util.HashMap;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class b4xdialog {
	public String _title = "";
	private Pane _parent;
	private final HashMap<Integer, Button> _buttons = new HashMap<>();

	public String _initialize(BA _ba, B4XViewWrapper _parentview) throws Exception {
		_parent = (Pane) _parentview.getObject();
		return "";
	}

	/**
	 * Only a color template is accepted, and its Show and DialogClosed subs are never called;
	 * B4XDialog takes any template object and calls both around showing it.
	 */
	public Common.ResumableSubWrapper _showtemplate(b4xcolortemplate _template, Object _yes, Object _no, Object _cancel) throws Exception {
		BA.ResumableSub rsub = new BA.ResumableSub() {
			@Override
			public void resume(BA ba, Object[] result) {
			}
		};
		Pane cover = new Pane();
		cover.setPrefSize(_parent.getWidth(), _parent.getHeight());
		cover.setStyle("-fx-background-color: #00000066;");
		Pane box = new Pane();
		box.setStyle("-fx-background-color: white;");
		box.relocate(_parent.getWidth() / 2 - 150, _parent.getHeight() / 2 - 90);
		// The box is a fixed 300 by 180 pixels, where B4XDialog sizes itself to fit the template's
		// panel.
		box.setPrefSize(300, 180);
		Label title = new Label(_title);
		title.relocate(10, 10);
		_template._picker.relocate(10, 50);
		_template._picker.setPrefWidth(280);
		Pane bar = new Pane();
		bar.relocate(0, 130);
		bar.setPrefSize(300, 50);
		box.getChildren().addAll(title, _template._picker, bar);
		Object[] texts = {_yes, _no, _cancel};
		int[] responses = {B4XViewWrapper.XUI.DialogResponse_Positive, B4XViewWrapper.XUI.DialogResponse_Negative, B4XViewWrapper.XUI.DialogResponse_Cancel};
		for (int i = 0; i < 3; i++) {
			String text = BA.ObjectToString(texts[i]);
			if (text.isEmpty()) {
				continue;
			}
			Button b = new Button(text);
			int response = responses[i];
			b.relocate(10 + 100 * i, 10);
			b.setPrefSize(90, 30);
			b.setOnAction(e -> {
				_parent.getChildren().remove(cover);
				Common.ReturnFromResumableSub(rsub, response);
			});
			bar.getChildren().add(b);
			_buttons.put(response, b);
		}
		cover.getChildren().add(box);
		_parent.getChildren().add(cover);
		return AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	public B4XViewWrapper _getbutton(int _response) throws Exception {
		return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _buttons.get(_response));
	}
}
