// Stand-in for the B4J runtime's Form: the program's Stage with a plain Pane as its root; a close
// request raises mainform_closerequest.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class Form {
	public Stage stage;
	private Pane root;

	public void initWithStage(BA ba, Stage stage, double width, double height) {
		this.stage = stage;
		// The root is a plain Pane, so children get no anchoring, unlike B4J, whose RootPane is an
		// AnchorPane.
		root = new Pane();
		root.setPrefSize(width, height);
		stage.setScene(new Scene(root, width, height));
		stage.setOnCloseRequest(e -> ba.raiseEvent(this, "mainform_closerequest", AbsObjectWrapper.ConvertToWrapper(new NodeWrapper.ConcreteEventWrapper(), e)));
	}

	public PaneWrapper.ConcretePaneWrapper getRootPane() {
		return AbsObjectWrapper.ConvertToWrapper(new PaneWrapper.ConcretePaneWrapper(), root);
	}

	public void Show() {
		stage.show();
	}

	public void setResizable(boolean resizable) {
		stage.setResizable(resizable);
	}

	public double getWindowLeft() {
		return stage.getX();
	}

	public void setWindowLeft(double left) {
		stage.setX(left);
	}

	public double getWindowTop() {
		return stage.getY();
	}

	public void setWindowTop(double top) {
		stage.setY(top);
	}
}
