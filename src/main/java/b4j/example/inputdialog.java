/*
 * The save-project dialog: a window over the form with a name field and an info field. OK raises
 * <event>_input(name, info) in the module that created it; Cancel only closes the window.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.Form;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * A small window-modal dialog that asks for a name and an info text and reports them through an
 * event. _initialize creates the labels, fields and buttons; the setters fill in their texts;
 * _show lays them out in a new window owned by the form's stage. Pressing OK closes the window and
 * then raises <event>_input with the two field texts, in that order. Cancel only closes the
 * window, and no event is raised.
 */
public class inputdialog {
	private BA ba;
	private Form _owner = null;
	private String _eventname = "";
	private Stage _stage = null;
	private Label _titlelbl = null;
	private Label _namelbl = null;
	private Label _infolbl = null;
	private TextField _nametf = null;
	private TextField _infotf = null;
	private Button _okbtn = null;
	private Button _cancelbtn = null;

	/**
	 * Must run before any setter or _show, because those use the controls created here. Calling it
	 * again replaces the controls and drops the earlier texts.
	 */
	public String _initialize(BA _ba, Form _form, String _event) throws Exception {
		ba = _ba;
		_owner = _form;
		_eventname = _event;
		_titlelbl = new Label();
		_titlelbl.setStyle("-fx-font-size: 16px; -fx-font-weight: bold;");
		_namelbl = new Label();
		_infolbl = new Label();
		_nametf = new TextField();
		_infotf = new TextField();
		_okbtn = new Button();
		// Enter fires OK and Escape fires Cancel, because these are the scene's default and cancel
		// buttons.
		_okbtn.setDefaultButton(true);
		_cancelbtn = new Button();
		_cancelbtn.setCancelButton(true);
		return "";
	}

	public String _settitlelabel(String _text) throws Exception {
		_titlelbl.setText(_text);
		return "";
	}

	public String _setprojectname(String _text) throws Exception {
		_namelbl.setText(_text);
		return "";
	}

	public String _setinfolabel(String _text) throws Exception {
		_infolbl.setText(_text);
		return "";
	}

	public String _setokbutton(String _text) throws Exception {
		_okbtn.setText(_text);
		return "";
	}

	public String _setcancelbutton(String _text) throws Exception {
		_cancelbtn.setText(_text);
		return "";
	}

	/**
	 * Opens the window and returns at once; the caller waits for the input event.
	 */
	public String _show() throws Exception {
		// Cancel sits to the left of OK in the button row.
		HBox _buttons = new HBox(10, _cancelbtn, _okbtn);
		VBox _box = new VBox(8, _titlelbl, _namelbl, _nametf, _infolbl, _infotf, _buttons);
		_box.setStyle("-fx-padding: 16;");
		// A new Stage is built on each call, but the controls are reused, so a second _show still
		// has the text typed earlier.
		_stage = new Stage();
		_stage.initOwner(_owner.stage);
		// WINDOW_MODAL blocks input to the owner form while the dialog is open. _show still
		// returns at once.
		_stage.initModality(Modality.WINDOW_MODAL);
		_stage.setTitle(_titlelbl.getText());
		_stage.setScene(new Scene(_box, 360, 230));
		_okbtn.setOnAction(e -> {
			_stage.close();
			ba.raiseEvent(this, _eventname + "_input", _nametf.getText(), _infotf.getText());
		});
		_cancelbtn.setOnAction(e -> _stage.close());
		_stage.show();
		return "";
	}
}
