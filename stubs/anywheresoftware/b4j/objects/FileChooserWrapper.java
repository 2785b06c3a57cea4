// Stand-in for the B4J runtime's FileChooserWrapper: the JavaFX chooser, "" when cancelled.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.objects.collections.List;
import javafx.stage.FileChooser;

public class FileChooserWrapper {
	private FileChooser chooser;

	public void Initialize() {
		chooser = new FileChooser();
	}

	public void setInitialDirectory(String dir) {
		java.io.File f = new java.io.File(dir);
		if (f.isDirectory()) {
			chooser.setInitialDirectory(f);
		}
	}

	@SuppressWarnings("unchecked")
	public void SetExtensionFilter(String description, List extensions) {
		chooser.getExtensionFilters().setAll(new FileChooser.ExtensionFilter(description, extensions.getObject()));
	}

	public String ShowOpen(Form owner) {
		java.io.File f = chooser.showOpenDialog(owner.stage);
		return f == null ? "" : f.getPath();
	}
}
