/*
 * Drives the running program through its JavaFX controls and checks the windows, database rows,
 * files and service counters that result. The program starts once for the whole class, in a
 * temporary folder. Before each test, every extra window is closed and the project is reset. Most
 * tests click toolbar panes and then answer the message box or save dialog with press and input.
 * Each read or write of the UI goes through fx, which runs it on the FX thread and waits. until
 * polls a condition on that thread. Only the start-state test has a fixed place, first. All tests
 * share one program, one database and one service.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.*;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Starts the real program once, in a temporary folder with a copy of data.db, against the web-service stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest {
	/**
	 * The working folder for the whole run. data.db, us.dat, pos.txt and the test image folders
	 * are all created under it.
	 */
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		dir = Files.createTempDirectory("spritemaker");
		Files.copy(Path.of("data.db"), dir.resolve("data.db"));
		// The program takes its working folder from user.dir, so data.db and us.dat are read and
		// written here. The start test checks this through the path field.
		System.setProperty("user.dir", dir.toString());
		int port;
		// Port 0 picks a free port, and the socket is closed again before the service is started
		// on that number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		spmakerphp.Service.main(new String[]{String.valueOf(port), "0.01"});
		// HttpURLConnection sends plain HTTP through this proxy, so the program's calls to its
		// service go to the local port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Application.launch blocks until the program exits, so it runs on its own thread. That
		// thread is a daemon so the JVM can end after the tests.
		Thread t = new Thread(() -> Application.launch(main.class));
		t.setDaemon(true);
		t.start();
		// Waits up to 300 × 50 ms = 15 s for the main form to exist, because until would fail on a
		// null _mainform.
		for (int i = 0; i < 300 && (main._mainform == null || main._mainform.stage == null); i++) {
			Thread.sleep(50);
		}
		// The start is complete only when the window shows and a user id has been read or created.
		until(() -> main._mainform.stage.isShowing() && main._userid.length() > 0);
	}

	@BeforeEach
	void reset() throws Exception {
		// Leftover dialogs or message boxes from a failed test would otherwise be found by press
		// or input in the next test.
		fx(() -> {
			// The list is copied because closing a window removes it from Window.getWindows()
			// during the loop.
			for (Window w : new ArrayList<>(Window.getWindows())) {
				if (w != main._mainform.stage) {
					((Stage) w).close();
				}
			}
			// The open-folder option is switched off before each test.
			main._openfolder.setChecked(false);
			// fx needs a Callable, so the close result is returned and ignored.
			return main._closeproject();
		});
	}

	// ---- what the user does ----

	@Test
	@Order(1)
	void startShowsLayoutSettingsAndUserId() throws Exception {
		// The tolerance of 1 allows for fractional scene sizes.
		assertEquals(1200, main._mainform.stage.getScene().getWidth(), 1);
		assertEquals(740, main._mainform.stage.getScene().getHeight(), 1);
		assertEquals("No sprites loaded", fx(() -> treeRoot().getChildren().get(0).getValue()));
		assertEquals("   Sprite Maker v0.01", fx(() -> main._versionlbl.getText()));
		assertEquals(dir.toString(), fx(() -> main._pathtf.getText()));
		assertEquals("128", fx(() -> main._imgsize.getItems().Get(main._imgsize.getSelectedIndex())));
		// us.dat holds the id in encrypted form, not as plain text. It decrypts with the key "10"
		// to an id of eight digits.
		String usdat = Files.readString(dir.resolve("us.dat"));
		assertNotEquals(main._userid, usdat);
		assertEquals(main._userid, codejs._decrypttextsimple(usdat, "10"));
		assertTrue(main._userid.matches("\\d{8}"));
	}

	/**
	 * notes.txt is left out as a non-image. run10 must come after run3, which shows that names are
	 * sorted by their number and not as text.
	 */
	@Test
	void addFolderKeepsImagesInNumberOrder() throws Exception {
		Path walk = folder("walk", 3);
		Files.writeString(walk.resolve("notes.txt"), "x");
		png(walk, "run10.png", 16, 16);
		png(walk, "idle1.png", 16, 16);
		fx(() -> main._addspritesloadnow(walk.toString()));
		TreeItem<String> node = fx(() -> treeRoot().getChildren().get(0));
		assertEquals("walk", node.getValue());
		java.util.List<String> names = fx(() -> node.getChildren().stream().map(TreeItem::getValue).toList());
		// idle1 and run1 both carry the number 1, so only the set of the first two names is
		// checked and not their order.
		assertEquals(java.util.Set.of("idle1.png", "run1.png"), java.util.Set.copyOf(names.subList(0, 2)));
		assertEquals(java.util.List.of("run2.png", "run3.png", "run10.png"), names.subList(2, 5));
		// Names with the same number keep their input order: idle1 stays before run1, and both
		// come before idle2.
		assertEquals(java.util.List.of("idle1.png", "run1.png", "idle2.png"), main._numbersortstring(Common.ArrayToList(new Object[]{"idle1.png", "run1.png", "idle2.png"})).getObject());
		assertSame(node, fx(() -> tree().getSelectionModel().getSelectedItem()));
		assertEquals(walk.toString(), main._settingsmap.Get("loadsprite"));

		// Adding the same path a second time shows a message and adds nothing. A folder holding
		// only text files shows another message. In both cases the list stays at one folder.
		fx(() -> main._addspritesloadnow(walk.toString()));
		assertEquals("Sprite pack already exists in the list.", press("OK"));
		Path empty = Files.createDirectories(dir.resolve("texts"));
		Files.writeString(empty.resolve("a.txt"), "x");
		fx(() -> main._addspritesloadnow(empty.toString()));
		assertEquals("No valid images found.", press("OK"));
		assertEquals(1, main._dirlist.getSize());
	}

	@Test
	void treeSelectionAnimatesFolderAndDrawsSprite() throws Exception {
		Path walk = folder("walk", 3);
		for (int i = 1; i <= 3; i++) {
			png(walk, "run" + i + ".png", 16, 24);
		}
		fx(() -> main._addspritesloadnow(walk.toString()));
		assertEquals(3, main._animtimerlist.getSize());
		Pane pnl = (Pane) main._spritepnl.getObject();
		// 3 slots 183 px wide on the 560 x 320 canvas: frames 16 x 24 are 275 px high, from y = 22
		assertEquals(Color.RED, fx(() -> pnl.snapshot(null, null).getPixelReader().getColor(96, 40)));
		// A change of _framescount of at least two proves that the animation is running before the
		// selection changes.
		int before = fx(() -> main._framescount);
		until(() -> main._framescount > before + 1);
		fx(() -> {
			tree().getSelectionModel().select(treeRoot().getChildren().get(0).getChildren().get(1));
			return null;
		});
		assertEquals("run2.png", main._selectedtreeitem.getText());
		assertEquals(0, main._animtimerlist.getSize());
		assertEquals(Color.RED, fx(() -> pnl.snapshot(null, null).getPixelReader().getColor((int) pnl.getWidth() / 2, 12)));
	}

	@Test
	void animationSpeedSliderAndExtend() throws Exception {
		fx(() -> {
			extend().setSelected(true);
			main._framesslider.setValue(300);
			return null;
		});
		assertEquals(1000, main._framesslider.getObject().getMax());
		assertEquals("300", main._framesamount.getText());
		until(() -> savedSettings().Get("framesslider").equals(300.0));
		fx(() -> {
			extend().setSelected(false);
			return null;
		});
		assertEquals(100, main._framesslider.getObject().getMax());
	}

	@Test
	void deleteSpriteThenFolder() throws Exception {
		// With nothing selected, the delete pane only shows a message.
		click(main._btnpnl4);
		assertEquals("You need to select a sprite first.", press("OK"));

		Path walk = folder("walk", 3);
		Path jump = folder("jump", 3);
		fx(() -> {
			main._addspritesloadnow(walk.toString());
			main._addspritesloadnow(jump.toString());
			// This selects the second sprite of the second folder (jump). The checks after it show
			// that only jump's tree node and its _sorteddirlist entry lose run2.png.
			tree().getSelectionModel().select(treeRoot().getChildren().get(1).getChildren().get(1));
			return null;
		});
		click(main._btnpnl4);
		assertEquals("Delete sprite run2.png?", press("Cancel"));
		assertEquals(3, fx(() -> treeRoot().getChildren().get(1).getChildren().size()));
		click(main._btnpnl4);
		assertEquals("Delete sprite run2.png?", press("Yes"));
		assertEquals(java.util.List.of("run1.png", "run3.png"), fx(() -> treeRoot().getChildren().get(1).getChildren().stream().map(TreeItem::getValue).toList()));
		assertEquals(java.util.List.of("run1.png", "run3.png"), main._sorteddirlist.Get(1));
		assertEquals(3, fx(() -> treeRoot().getChildren().get(0).getChildren().size()));
		assertEquals(java.util.List.of("run1.png", "run2.png", "run3.png"), main._sorteddirlist.Get(0));

		// Each pass selects the folder at index 0, because deleting walk moves jump up to that
		// index.
		for (String name : new String[]{"walk", "jump"}) {
			fx(() -> {
				tree().getSelectionModel().select(treeRoot().getChildren().get(0));
				return null;
			});
			click(main._btnpnl4);
			assertEquals("Delete whole sprite folder " + name + "?", press("Yes"));
		}
		assertEquals(0, main._dirlist.getSize());
		assertEquals("No sprites loaded", fx(() -> treeRoot().getChildren().get(0).getValue()));
	}

	@Test
	void createSpritesheetsWritesSheetAndJson() throws Exception {
		click(main._btnpnl6);
		assertEquals("No sprites added.", press("OK"));

		Path out = Files.createDirectories(dir.resolve("out"));
		Path walk = folder("walk", 3);
		// Waits for the service to know the user, so the export counter read next has a starting
		// value. The counter must then rise by exactly one.
		until(() -> spmakerphp.Service.users.containsKey(main._userid)); // the start report comes a second after start
		int exports = spmakerphp.Service.users.get(main._userid)[2];
		fx(() -> {
			main._addspritesloadnow(walk.toString());
			main._pathtf.setText(out.toString());
			main._drawgridcheck.setChecked(true);
			return null;
		});
		click(main._btnpnl6);
		BufferedImage sheet = ImageIO.read(out.resolve("walk.png").toFile());
		assertEquals(48, sheet.getWidth());
		assertEquals(16, sheet.getHeight());
		assertEquals(0xFFFF0000, sheet.getRGB(8, 8));
		assertNotEquals(0xFFFF0000, sheet.getRGB(15, 8), "grid line");
		JsonObject json = JsonParser.parseString(Files.readString(out.resolve("walk.txt"))).getAsJsonObject();
		assertEquals("walk.png", json.getAsJsonArray("settings").get(0).getAsJsonObject().get("filename").getAsString());
		assertEquals(3, json.getAsJsonArray("sprites").size());
		assertEquals(32, json.getAsJsonArray("sprites").get(2).getAsJsonObject().get("left").getAsDouble());
		assertNotNull(fx(() -> find(main._mainform.stage.getScene().getRoot(), n -> n instanceof Labeled && "Spritesheet created successfully!".equals(((Labeled) n).getText()))));
		until(() -> spmakerphp.Service.users.get(main._userid)[2] == exports + 1);
	}

	@Test
	void splitSheetIntoFramesAndLoadThem() throws Exception {
		Path sheets = Files.createDirectories(dir.resolve("sheets"));
		png(sheets, "hero.png", 48, 16);
		png(sheets, "square.png", 16, 16);
		png(sheets, "tall.png", 16, 48);
		png(sheets, "WALK.PNG", 32, 16);
		// A square 16 × 16 image and a tall 16 × 48 image are both rejected, and no frame folder
		// is made for them.
		split(sheets.resolve("square.png"));
		assertEquals("Error, invalid spritesheet selected.", press("OK"));
		split(sheets.resolve("tall.png"));
		assertEquals("Error, invalid spritesheet selected.", press("OK"));
		assertFalse(Files.exists(sheets.resolve("tall")));

		// A 48 × 16 sheet is cut into three 16-pixel frames, hero00 to hero02, in a folder named
		// after the file. That folder is then loaded as a sprite folder. The loading is
		// asynchronous, so until waits for the list to grow.
		split(sheets.resolve("hero.png"));
		until(() -> main._dirlist.getSize() == 1);
		for (int i = 0; i < 3; i++) {
			BufferedImage frame = ImageIO.read(sheets.resolve("hero/hero0" + i + ".png").toFile());
			assertEquals(16, frame.getWidth());
		}
		assertEquals("hero", fx(() -> treeRoot().getChildren().get(0).getValue()));
		assertEquals(3, fx(() -> treeRoot().getChildren().get(0).getChildren().size()));

		// The upper-case name and extension carry into the folder and frame names, and the frame
		// files end in lower-case .png.
		split(sheets.resolve("WALK.PNG"));
		until(() -> main._dirlist.getSize() == 2);
		assertEquals(java.util.List.of("WALK00.png", "WALK01.png"), main._sorteddirlist.Get(1));
		assertEquals("WALK", fx(() -> treeRoot().getChildren().get(1).getValue()));
	}

	@Test
	void saveProjectInsertsAndUpdates() throws Exception {
		click(main._btnpnl2);
		assertEquals("Empty project can't be saved.", press("OK"));

		fx(() -> main._addspritesloadnow(folder("walk", 2).toString()));
		click(main._btnpnl2);
		input("abc", "");
		assertEquals("Project name not valid. Name must be at least 4 characters.", press("OK"));
		int rows = count();
		click(main._btnpnl2);
		input("Walker", "two frames");
		assertEquals("Project saved successfully.", press("OK"));
		assertEquals(rows + 1, count());
		String id = query("SELECT id FROM projects WHERE name = ?", "Walker");
		assertEquals(java.util.List.of(main._dirlist.Get(0)), codejs._base64toobject(query("SELECT folderlist FROM projects WHERE id = ?", id)));

		// With an opened project id set, saving updates that row: the version becomes 2 and the
		// name is replaced. An id with no row produces the not-found message.
		main._openedprojectid = id;
		click(main._btnpnl2);
		input("Walker two", "");
		assertEquals("2", query("SELECT version FROM projects WHERE id = ?", id));
		assertEquals("Walker two", query("SELECT name FROM projects WHERE id = ?", id));

		main._openedprojectid = "missing";
		click(main._btnpnl2);
		input("Walker three", "");
		assertEquals("Could not find the project.", press("OK"));
	}

	@Test
	void openProjectFromTheList() throws Exception {
		// With no rows, the open pane only shows a message.
		main._sql1.ExecNonQuery2("DELETE FROM projects", Common.ArrayToList(new Object[0]));
		click(main._btnpnl1);
		assertEquals("No projects available.", press("OK"));

		Path walk = folder("walk", 2);
		// The row gives the project id, name and info, two number columns, and the folder and
		// image lists base64-serialized by codejs, as the program stores them.
		main._sql1.ExecNonQuery2("INSERT INTO projects VALUES (?, ?, ?, ?, ?, ?, ?)", Common.ArrayToList(new Object[]{"12345678", "Walker", "", 0, 1,
				codejs._objecttobase64(new ArrayList<>(java.util.List.of(walk.toString()))), codejs._objecttobase64(new ArrayList<>(java.util.List.of(new ArrayList<>(java.util.List.of("run1.png", "run2.png")))))}));
		click(main._btnpnl1);
		// The project panel is shown at left 0 and hidden at left 1800.
		assertEquals(0, main._projectloadpnl.getLeft());
		ListView<?> list = fx(() -> (ListView<?>) find((Parent) main._projectloadpnl.getObject(), n -> n instanceof ListView));
		assertEquals(java.util.List.of("Walker"), fx(() -> new ArrayList<>(list.getItems())));
		clickNode(main._mainform.stage.getScene().lookup("#openprojectcancel"));
		assertEquals(1800, main._projectloadpnl.getLeft());

		click(main._btnpnl1);
		fx(() -> {
			list.getSelectionModel().select(0);
			return null;
		});
		// Clicking the list with an item selected opens that project. It loads one folder with two
		// frames and hides the panel.
		clickNode(list);
		assertEquals("12345678", main._openedprojectid);
		assertEquals("walk", fx(() -> treeRoot().getChildren().get(0).getValue()));
		assertEquals(2, main._animtimerlist.getSize());
		assertEquals(1800, main._projectloadpnl.getLeft());
	}

	@Test
	void openProjectWithMovedFilesResets() throws Exception {
		// A row-shaped map whose folder does not exist. Opening it must fail with an error message
		// rather than load anything.
		java.util.HashMap<String, Object> m = new java.util.HashMap<>();
		m.put("id", 5);
		m.put("folderlist", new ArrayList<>(java.util.List.of(dir.resolve("gone").toString())));
		m.put("imagelist", new ArrayList<>(java.util.List.of(new ArrayList<>(java.util.List.of("run1.png")))));
		fx(() -> main._projectloadlistview_itemclick(0, m));
		assertEquals("Error, something went wrong!", press("OK"));
	}

	@Test
	void closeProjectAsksFirst() throws Exception {
		// Without a project only a message appears. With one, Cancel keeps the folder and Yes
		// clears the list and the tree.
		click(main._btnpnl8);
		assertEquals("No project is loaded.", press("OK"));

		fx(() -> main._addspritesloadnow(folder("walk", 2).toString()));
		click(main._btnpnl8);
		assertEquals("Are you sure you want to close the project?", press("Cancel"));
		assertEquals(1, main._dirlist.getSize());
		click(main._btnpnl8);
		assertEquals("Are you sure you want to close the project?", press("Yes"));
		assertEquals(0, main._dirlist.getSize());
		assertEquals("No sprites loaded", fx(() -> treeRoot().getChildren().get(0).getValue()));
	}

	@Test
	void versionCheckAndPanel() throws Exception {
		// The labels turn grey once the start-up version check finds no newer version.
		Color grey = Color.rgb(98, 98, 98);
		until(() -> grey.equals(((Labeled) main._lbl7.getObject()).getTextFill()));
		assertEquals(grey, ((Labeled) main._lbl14.getObject()).getTextFill());
		click(main._btnpnl7);
		assertTrue(press("OK").startsWith("You are using the latest version."));

		// The service was started with version "0.01". A lower app version makes a new check
		// report an update and colours the label red. The finally block restores the version for
		// the other tests.
		main._appversion = "0.00";
		try {
			fx(() -> {
				main._checkversion();
				return null;
			});
			until(() -> main._updateavailable);
			assertEquals(Color.rgb(255, 95, 80), ((Labeled) main._lbl7.getObject()).getTextFill());
		} finally {
			main._appversion = "0.01";
		}
	}

	@Test
	void settingsAreStoredAndRestored() throws Exception {
		// Each change is written at once to the base64 settings row. The check through
		// savedSettings reads the row back from the database, not from memory.
		fx(() -> {
			main._playsoundcheck.setChecked(false);
			main._imgsize.setSelectedIndex(4);
			main._resizecombo.setSelectedIndex(3);
			return null;
		});
		Map saved = savedSettings();
		assertEquals(false, saved.Get("playSoundcheck"));
		assertEquals(4, saved.Get("imgsize"));
		assertEquals(3, saved.Get("resizecombo"));

		// The OK button is found by searching the whole scene, so the colour popup's controls must
		// lie within the main scene.
		clickNode((Node) main._gridclr.getObject());
		fx(() -> {
			((ColorPicker) find(main._mainform.stage.getScene().getRoot(), n -> n instanceof ColorPicker)).setValue(Color.BLUE);
			((Button) find(main._mainform.stage.getScene().getRoot(), n -> n instanceof Button && "OK".equals(((Button) n).getText()))).fire();
			return null;
		});
		// 0xFF0000FF is opaque blue in ARGB.
		until(() -> main._gridclr.getColor() == 0xFF0000FF);
		assertEquals(0xFF0000FF, savedSettings().Get("gridcolor"));

		// The stored row is changed directly and reloaded, which shows that _loadsettings applies
		// stored values to the controls.
		saved = savedSettings();
		saved.Put("imgsize", 1);
		saved.Put("playSoundcheck", true);
		main._sql1.ExecNonQuery2("UPDATE settings SET set64 = ? WHERE id = 1", Common.ArrayToList(new Object[]{codejs._objecttobase64(saved.getObject())}));
		fx(() -> main._loadsettings());
		assertEquals(1, main._imgsize.getSelectedIndex());
		assertTrue(main._playsoundcheck.getChecked());
	}

	@Test
	void usageReports() throws Exception {
		// A size of 1 shows that the service has seen no user id other than this program's.
		until(() -> spmakerphp.Service.users.containsKey(main._userid) && spmakerphp.Service.users.get(main._userid)[1] == 1);
		assertEquals(1, spmakerphp.Service.users.get(main._userid)[0]);
		assertEquals(1, spmakerphp.Service.users.size());
	}

	@Test
	void windowPositionSavedOnCloseAndRestored() throws Exception {
		fx(() -> {
			Stage s = main._mainform.stage;
			s.setX(40);
			s.setY(30);
			// Calling the close handler directly saves the position (40, 30) to pos.txt. The stage
			// is then moved to x 300, and _setposition must move it back from the file.
			s.getOnCloseRequest().handle(new WindowEvent(s, WindowEvent.WINDOW_CLOSE_REQUEST));
			s.setX(300);
			return main._setposition();
		});
		assertTrue(Files.exists(dir.resolve("pos.txt")));
		assertEquals(40, main._mainform.stage.getX());
		assertEquals(30, main._mainform.stage.getY());
	}

	@Test
	void toolbarHover() throws Exception {
		// Entering the pane sets the hand cursor and a background; leaving it sets the cursor back
		// to default.
		Pane p = (Pane) main._btnpnl3.getObject();
		fx(() -> {
			p.fireEvent(mouse(MouseEvent.MOUSE_ENTERED));
			return null;
		});
		assertEquals(Cursor.HAND, p.getCursor());
		assertNotNull(p.getBackground());
		fx(() -> {
			p.fireEvent(mouse(MouseEvent.MOUSE_EXITED));
			return null;
		});
		assertEquals(Cursor.DEFAULT, p.getCursor());
	}

	// ---- codejs, path parsing and mysql ----

	@Test
	void codejsRoundTripsAndRejectsInvalidBase64() throws Exception {
		java.util.LinkedHashMap<String, Object> settings = new java.util.LinkedHashMap<>();
		settings.put("savefilelocation", "/tmp/x");
		settings.put("openfolder", true);
		settings.put("framesslider", 60);
		// A LinkedHashMap of text, boolean and int values must come back equal after
		// serialization.
		assertEquals(settings, codejs._base64toobject(codejs._objecttobase64(settings)));
		assertFalse(codejs._isvalidbase64(""));
		assertFalse(codejs._isvalidbase64("not base64!"));
		String upper = codejs._randomstring(12, true, false, false);
		assertTrue(upper.matches("[A-Z]{12}"), upper);
		// Non-ASCII text survives encryption, because codejs XORs the UTF-8 bytes and not the
		// characters.
		assertEquals("Grüße 42", codejs._decrypttextsimple(codejs._encrypttextsimple("Grüße 42", "10"), "10"));
	}

	@Test
	void folderAndFileNamesFromBothSeparators() throws Exception {
		// Both separators are accepted, and a trailing separator is skipped. A name with no
		// separator gives "".
		assertEquals("walk", main._getfoldername("C:\\art\\walk\\"));
		assertEquals("walk", main._getfoldername("/art/walk/"));
		assertEquals("walk.png", main._getfoldername("/art/walk.png"));
		assertEquals("", main._getfoldername("walk"));
		// The folder part keeps its trailing separator.
		assertEquals("/art/", main._getpathfromfilename("/art/walk.png"));
		assertEquals("C:\\art\\", main._getpathfromfilename("C:\\art\\walk.png"));
	}

	@Test
	void mysqlWithNoServerCompletesEmpty() throws Exception {
		String domain = main._domain;
		// Nothing listens on port 1, so the calls fail. The version call then completes with an
		// empty Map and the user call with false, instead of throwing.
		main._domain = "http://127.0.0.1:1/";
		try {
			assertTrue(((Map) waitComplete(() -> main._mysqlclass._getappversion())).getObject().isEmpty());
			assertEquals(false, waitComplete(() -> main._mysqlclass._userupload(main._userid)));
		} finally {
			main._domain = domain;
		}
	}

	// ---- helpers ----

	static <T> T fx(Callable<T> c) throws Exception {
		// Any exception from c is handed to the caller wrapped in ExecutionException. After 20 s,
		// get throws TimeoutException.
		CompletableFuture<T> f = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		return f.get(20, TimeUnit.SECONDS);
	}

	static void until(Callable<Boolean> c) throws Exception {
		// The condition is tested before the deadline, so one that already holds returns at once.
		// Otherwise it is polled every 50 ms for up to 15 s.
		for (long end = System.currentTimeMillis() + 15000; !fx(c); Thread.sleep(50)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
		}
	}

	static TreeView<String> tree() {
		return main._spritetreeview.getObject();
	}

	static TreeItem<String> treeRoot() {
		return tree().getRoot();
	}

	/**
	 * Depth-first search in child order. Once a node matches, its own children are not searched.
	 */
	static java.util.List<Node> all(Parent p, Predicate<Node> test, java.util.List<Node> found) {
		for (Node n : p.getChildrenUnmodifiable()) {
			if (test.test(n)) {
				found.add(n);
			} else if (n instanceof Parent) {
				all((Parent) n, test, found);
			}
		}
		return found;
	}

	/**
	 * Returns the first match in that order, or null if none.
	 */
	static Node find(Parent p, Predicate<Node> test) {
		java.util.List<Node> found = all(p, test, new ArrayList<>());
		return found.isEmpty() ? null : found.get(0);
	}

	static CheckBox extend() {
		// Found by its CSS id, because main has no field for this box.
		return (CheckBox) main._mainform.stage.getScene().lookup("#sliderextend");
	}

	static String query(String sql, Object arg) throws Exception {
		return main._sql1.ExecQuerySingleResult2(sql, Common.ArrayToList(new Object[]{arg}));
	}

	static MouseEvent mouse(javafx.event.EventType<MouseEvent> type) {
		// A primary-button event with click count 1 at (0, 0), with the primary button marked as
		// down.
		return new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null);
	}

	static void clickNode(Node n) throws Exception {
		fx(() -> {
			Event.fireEvent(n, mouse(MouseEvent.MOUSE_CLICKED));
			return null;
		});
	}

	/**
	 * Toolbar panes and other views are clicked through the JavaFX node they wrap.
	 */
	static void click(anywheresoftware.b4a.objects.B4XViewWrapper view) throws Exception {
		clickNode((Node) view.getObject());
	}

	/** Waits for a message box, presses the button with that text and returns the message. */
	static String press(String button) throws Exception {
		// Only alert-style windows have a DialogPane as their scene root. The first such window is
		// used.
		until(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane));
		return fx(() -> {
			DialogPane pane = (DialogPane) Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().get().getScene().getRoot();
			for (ButtonType b : pane.getButtonTypes()) {
				// If no button has that text, nothing is pressed, but the message is still
				// returned.
				if (b.getText().equals(button)) {
					((Button) pane.lookupButton(b)).fire();
				}
			}
			return pane.getContentText();
		});
	}

	/** Fills in the save dialog and presses OK. */
	static void input(String name, String info) throws Exception {
		// The save dialog is the only other window with text fields. Its first field is the name
		// and its second the info, matching the dialog's layout order.
		until(() -> Window.getWindows().stream().anyMatch(w -> w != main._mainform.stage && find(w.getScene().getRoot(), n -> n instanceof TextField) != null));
		fx(() -> {
			Parent root = Window.getWindows().stream().filter(w -> w != main._mainform.stage).findFirst().get().getScene().getRoot();
			java.util.List<Node> fields = all(root, n -> n instanceof TextField, new ArrayList<>());
			((TextField) fields.get(0)).setText(name);
			((TextField) fields.get(1)).setText(info);
			((Button) find(root, n -> n instanceof Button && "OK".equals(((Button) n).getText()))).fire();
			return null;
		});
	}

	static Map savedSettings() throws Exception {
		// Reads the base64 set64 column of settings row 1 and wraps the decoded map so the tests
		// can use Get and Put.
		return AbsObjectWrapper.ConvertToWrapper(new Map(), codejs._base64toobject(main._sql1.ExecQuerySingleResult("SELECT set64 FROM settings WHERE id = 1")));
	}

	static int count() throws Exception {
		return Integer.parseInt(main._sql1.ExecQuerySingleResult("SELECT count(*) FROM projects"));
	}

	/** Runs the split-sheet branch of the toolbar handler as if its file chooser had given the file. */
	static void split(Path file) throws Exception {
		// Makes a bare instance of the toolbar handler's resumable sub with its file name field
		// already set. It then resumes at the state the handler uses after its file chooser
		// returns, and runs on the FX thread like the program does.
		main.ResumableSub_btnpnl_MouseClicked rs = new main.ResumableSub_btnpnl_MouseClicked(null, null);
		rs._filename = file.toString();
		rs.state = 121;
		fx(() -> {
			rs.resume(main.ba, null);
			return null;
		});
	}

	/** Waits, as main does, for a mysql call to complete and returns its result. */
	static Object waitComplete(Callable<Common.ResumableSubWrapper> call) throws Exception {
		// The anonymous sub waits for the call's "complete" event, and its resume receives the
		// result as result[0]. Up to 30 s is allowed, because the failed network call must time
		// out first.
		CompletableFuture<Object> f = new CompletableFuture<>();
		fx(() -> {
			Common.WaitFor("complete", main.ba, new BA.ResumableSub() {
				@Override
				public void resume(BA ba, Object[] result) {
					f.complete(result[0]);
				}
			}, call.call());
			return null;
		});
		return f.get(30, TimeUnit.SECONDS);
	}

	static Path folder(String name, int frames) throws Exception {
		// Each call makes a new temporary parent, so the same folder name can be used again
		// without matching an earlier path.
		Path p = Files.createDirectories(Files.createTempDirectory(dir, "f").resolve(name));
		for (int i = 1; i <= frames; i++) {
			png(p, "run" + i + ".png", 16, 16);
		}
		return p;
	}

	static void png(Path folder, String name, int w, int h) throws Exception {
		// Every pixel is opaque red (0xFFFF0000), the colour the drawing and sheet checks look
		// for.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, 0xFFFF0000);
			}
		}
		ImageIO.write(img, "png", folder.resolve(name).toFile());
	}
}
