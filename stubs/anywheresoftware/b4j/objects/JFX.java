// Stand-in for the B4J runtime's JFX: opens documents through the Application's host services.
package anywheresoftware.b4j.objects;

public class JFX {
	public void ShowExternalDocument(String uri) {
		FxBA.application.getHostServices().showDocument(uri);
	}

	public static class Cursors {
		public static final javafx.scene.Cursor HAND = javafx.scene.Cursor.HAND;
		public static final javafx.scene.Cursor DEFAULT = javafx.scene.Cursor.DEFAULT;
	}
}
