// Stand-in for the B4X library class B4XColorTemplate: a JavaFX ColorPicker that b4xdialog shows.
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;

public class b4xcolortemplate {
	public ColorPicker _picker;

	public String _initialize(BA _ba) throws Exception {
		_picker = new ColorPicker();
		return "";
	}

	public String _setselectedcolor(int _color) throws Exception {
		_picker.setValue(B4XViewWrapper.XUI.toColor(_color));
		return "";
	}

	public int _getselectedcolor() throws Exception {
		Color c = _picker.getValue();
		return B4XViewWrapper.XUI.Color_ARGB((int) Math.round(c.getOpacity() * 255), (int) Math.round(c.getRed() * 255), (int) Math.round(c.getGreen() * 255), (int) Math.round(c.getBlue() * 255));
	}
}
