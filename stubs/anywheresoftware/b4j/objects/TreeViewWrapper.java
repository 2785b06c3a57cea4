// Stand-in for the B4J runtime's TreeViewWrapper (a TreeView with a hidden root) and its tree items.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class TreeViewWrapper extends NodeWrapper<TreeView<String>> {
	public ConcreteTreeItemWrapper getRoot() {
		return AbsObjectWrapper.ConvertToWrapper(new ConcreteTreeItemWrapper(), getObject().getRoot());
	}

	public void ClearSelection() {
		getObject().getSelectionModel().clearSelection();
	}

	public static class ConcreteTreeItemWrapper extends AbsObjectWrapper<TreeItem<String>> {
		/**
		 * The event name is ignored, so this item never raises ExpandedChanged; a B4J TreeItem
		 * raises that event under the given name.
		 */
		public void Initialize(BA ba, String eventName, String text) {
			TreeItem<String> item = new TreeItem<>(text);
			item.setExpanded(true);
			setObject(item);
		}

		public String getText() {
			return getObject().getValue();
		}

		public void setImage(Image image) {
			getObject().setGraphic(new ImageView(image));
		}

		public List getChildren() {
			return AbsObjectWrapper.ConvertToWrapper(new List(), getObject().getChildren());
		}

		public ConcreteTreeItemWrapper getParent() {
			return AbsObjectWrapper.ConvertToWrapper(new ConcreteTreeItemWrapper(), getObject().getParent());
		}

		/** True for the tree's hidden root, the one item without a parent. */
		public boolean getRoot() {
			return getObject().getParent() == null;
		}
	}
}
