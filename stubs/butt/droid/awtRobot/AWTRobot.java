// Stand-in for the AWTRobot library: opens a file or folder with the system's program through
// java.awt.Desktop, or logs that it can't.
package butt.droid.awtRobot;

import java.awt.Desktop;

public class AWTRobot {
	public void SystemOpenExternalFile(String path) {
		new Thread(() -> {
			try {
				Desktop.getDesktop().open(new java.io.File(path));
			} catch (Exception | Error e) {
				System.out.println("Could not open " + path + ": " + e);
			}
		}).start();
	}
}
