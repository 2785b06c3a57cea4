// Stand-in for the B4J runtime's NodeWrapper and its event wrappers.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import javafx.event.Event;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

public class NodeWrapper<T extends Node> extends AbsObjectWrapper<T> {
	public void setMouseCursor(Cursor cursor) {
		getObject().setCursor(cursor);
	}

	public static class ConcreteEventWrapper extends AbsObjectWrapper<Event> {
		public void Consume() {
			getObject().consume();
		}
	}

	public static class MouseEventWrapper extends AbsObjectWrapper<MouseEvent> {
		public void Consume() {
			getObject().consume();
		}
	}
}
