// Stand-in for the B4J runtime's PaneWrapper. LoadLayout reads <name>.fxml from the assets, adds its
// views to this pane, binds each view with an id to the module's field _<id>, and raises the view's
// events under its event name (the node property "event", else its id).
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

public class PaneWrapper<T extends Pane> extends NodeWrapper<T> {
	public double getWidth() {
		return getObject().getWidth() > 0 ? getObject().getWidth() : getObject().getPrefWidth();
	}

	public void LoadLayout(BA ba, String layoutFile) throws Exception {
		Pane layout = FXMLLoader.load(new URL(File.getUri(File.getDirAssets(), layoutFile + ".fxml")));
		ArrayList<Node> views = new ArrayList<>(layout.getChildren());
		getObject().getChildren().addAll(views);
		Class<?> module = Class.forName(ba.className);
		for (Node view : views) {
			bind(ba, module, view);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void bind(BA ba, Class<?> module, Node view) throws Exception {
		if (view instanceof Pane) {
			for (Node child : ((Pane) view).getChildren()) {
				bind(ba, module, child);
			}
		}
		if (view.getId() == null) {
			return;
		}
		String event = String.valueOf(view.getProperties().getOrDefault("event", view.getId())).toLowerCase();
		try {
			Field field = module.getField("_" + view.getId().toLowerCase());
			Object value = field.getType().getDeclaredConstructor().newInstance();
			if (value instanceof AbsObjectWrapper) {
				((AbsObjectWrapper) value).setObject(view);
			} else {
				// a custom view: it builds itself on the base pane and raises its own events
				field.getType().getMethod("_initialize", BA.class, String.class).invoke(value, ba, event);
				field.getType().getMethod("_designercreateview", Object.class).invoke(value, view);
			}
			field.set(null, value);
		} catch (NoSuchFieldException e) {
			// a view that the module does not name keeps only its events
		}
		view.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> ba.raiseEvent(view, event + "_mouseclicked", mouse(e)));
		view.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> ba.raiseEvent(view, event + "_mouseentered", mouse(e)));
		view.addEventHandler(MouseEvent.MOUSE_EXITED, e -> ba.raiseEvent(view, event + "_mouseexited", mouse(e)));
		if (view instanceof CheckBox) {
			((CheckBox) view).selectedProperty().addListener((o, old, now) -> ba.raiseEvent(view, event + "_checkedchange", now));
		} else if (view instanceof Slider) {
			((Slider) view).valueProperty().addListener((o, old, now) -> ba.raiseEvent(view, event + "_valuechange", now.doubleValue()));
		} else if (view instanceof ComboBox) {
			ComboBox<?> combo = (ComboBox<?>) view;
			combo.getSelectionModel().selectedIndexProperty().addListener((o, old, now) -> ba.raiseEvent(view, event + "_selectedindexchanged", now.intValue(), combo.getSelectionModel().getSelectedItem()));
		} else if (view instanceof TreeView) {
			((TreeView<?>) view).getSelectionModel().selectedItemProperty().addListener((o, old, now) -> ba.raiseEvent(view, event + "_selecteditemchanged", AbsObjectWrapper.ConvertToWrapper(new TreeViewWrapper.ConcreteTreeItemWrapper(), now)));
		}
	}

	private static MouseEventWrapper mouse(MouseEvent e) {
		return AbsObjectWrapper.ConvertToWrapper(new MouseEventWrapper(), e);
	}

	public static class ConcretePaneWrapper extends PaneWrapper<Pane> {
	}
}
