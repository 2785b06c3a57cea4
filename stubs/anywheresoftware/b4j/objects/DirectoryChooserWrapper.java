// Stand-in for the B4J runtime's DirectoryChooserWrapper: the JavaFX chooser, "" when cancelled.
package anywheresoftware.b4j.objects;

import javafx.stage.DirectoryChooser;

public class DirectoryChooserWrapper {
	private DirectoryChooser chooser;

	public void Initialize() {
		chooser = new DirectoryChooser();
	}

	public void setInitialDirectory(String dir) {
		java.io.File f = new java.io.File(dir);
		if (f.isDirectory()) {
			chooser.setInitialDirectory(f);
		}
	}

	public String Show(Form owner) {
		java.io.File f = chooser.showDialog(owner.stage);
		return f == null ? "" : f.getPath();
	}
}
