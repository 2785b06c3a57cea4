// Stand-in for the B4X library class CustomListView: a list of text items on its base pane; a
// click on an item raises <event>_itemclick(index, value).
package b4j.example;

import anywheresoftware.b4a.BA;
import java.util.ArrayList;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;

public class customlistview {
	private BA _ba;
	private String _event;
	private final ListView<String> _list = new ListView<>();
	private final ArrayList<Object> _values = new ArrayList<>();

	public String _initialize(BA _ba, String _eventname) throws Exception {
		this._ba = _ba;
		this._event = _eventname;
		return "";
	}

	public String _designercreateview(Object _base) throws Exception {
		Pane base = (Pane) _base;
		_list.prefWidthProperty().bind(base.widthProperty());
		_list.prefHeightProperty().bind(base.heightProperty());
		base.getChildren().add(_list);
		// A click anywhere on the list, even on empty space, raises ItemClick for whichever item
		// is selected; CustomListView raises it only when an item itself is clicked.
		_list.setOnMouseClicked(e -> {
			int index = _list.getSelectionModel().getSelectedIndex();
			if (index > -1) {
				_ba.raiseEvent(this, _event + "_itemclick", index, _values.get(index));
			}
		});
		return "";
	}

	public String _clear() throws Exception {
		_list.getItems().clear();
		_values.clear();
		return "";
	}

	public String _addtextitem(Object _text, Object _value) throws Exception {
		_list.getItems().add(BA.ObjectToString(_text));
		_values.add(_value);
		return "";
	}
}
