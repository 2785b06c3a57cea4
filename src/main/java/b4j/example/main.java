/*
 * Runs a JavaFX desktop tool that collects folders of frame images, previews each folder as a
 * strip and as a looping animation, and writes each folder out as one horizontal PNG spritesheet
 * plus a JSON text file that describes every frame's rectangle. Startup goes from start through
 * initializeProcessGlobals to _appstart, which loads the layout, opens the local SQLite database,
 * restores saved settings and starts the animation timer. All state lives in static fields:
 * _dirlist and _sorteddirlist hold, at the same index, a folder path and its ordered image names,
 * and the tree view's root children follow that same order. The toolbar panels share one click
 * handler that branches on each panel's tag, and the settings map and saved projects are
 * serialized to base64 and stored in the settings and projects tables. The remote calls run in
 * resumable subs that pause on Sleep and WaitFor and continue when the runtime calls resume again.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.B4XCanvas;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.ComboBoxWrapper;
import anywheresoftware.b4j.objects.DirectoryChooserWrapper;
import anywheresoftware.b4j.objects.FileChooserWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.MediaPlayerWrapper;
import anywheresoftware.b4j.objects.NodeWrapper;
import anywheresoftware.b4j.objects.PaneWrapper;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.SliderWrapper;
import anywheresoftware.b4j.objects.TreeViewWrapper;
import anywheresoftware.b4j.objects.collections.JSONParser;

import butt.droid.awtRobot.AWTRobot;

import javafx.application.Application;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Extends Application so that JavaFX's launch creates an instance and calls start. Every field and
 * handler is static, so all handlers share one form, one set of lists and one database connection.
 */
public class main extends Application {

	public static main mostCurrent = new main();
	/**
	 * Runtime context handed to event raising, dialogs, Sleep and WaitFor; the resumable subs
	 * below receive it again in each resume call.
	 */
	public static BA ba = new FxBA("b4j.example", "b4j.example.main", null);

	static {
		// Registers this class's handler methods with the runtime context; the two extra events
		// are raised only when that context's class name ends in ShellBA.
		ba.loadHtSubs(main.class);
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.main", ba);
		}
	}

	public static Common __c = null;
	public static String _appversion = "";
	public static String _appurl = "";
	public static JFX _fx = null;
	public static Form _mainform = null;
	public static Timer _animtimer = null;
	public static String _userid = "";
	public static B4XViewWrapper.XUI _xui = null;
	public static SQL _sql1 = null;
	public static B4XViewWrapper _btnpnl1 = null;
	public static B4XViewWrapper _btnpnl2 = null;
	public static B4XViewWrapper _btnpnl3 = null;
	public static B4XViewWrapper _btnpnl4 = null;
	public static B4XViewWrapper _btnpnl6 = null;
	public static B4XViewWrapper _btnpnl7 = null;
	public static B4XViewWrapper _btnpnl8 = null;
	public static B4XViewWrapper _btnpnl9 = null;
	public static B4XViewWrapper _lbl7 = null;
	public static B4XViewWrapper _lbl14 = null;
	public static B4XViewWrapper _playsoundcheck = null;
	public static B4XViewWrapper _versionlbl = null;
	public static B4XViewWrapper _openfolder = null;
	public static B4XViewWrapper _pathtf = null;
	public static B4XViewWrapper _multilinecheck = null;
	public static B4XViewWrapper _gridclr = null;
	public static B4XViewWrapper _rightpnl = null;
	public static B4XViewWrapper _drawgridcheck = null;
	public static B4XViewWrapper _framesamount = null;
	public static B4XViewWrapper _animpnl = null;
	public static B4XViewWrapper _spritepnl = null;
	public static ComboBoxWrapper _resizecombo = null;
	public static ComboBoxWrapper _imgsize = null;
	public static ComboBoxWrapper _maxrowcombo = null;
	public static TreeViewWrapper.ConcreteTreeItemWrapper _selectedtreeitem = null;
	public static TreeViewWrapper _spritetreeview = null;
	/**
	 * Folder paths of the loaded sprite packs, each stored exactly as passed to _addspritesloadnow,
	 * trailing separator included, so the IndexOf duplicate check compares whole strings.
	 */
	public static List _dirlist = null;
	/**
	 * Parallel to _dirlist: entry i is the ordered list of image file names inside folder i.
	 * Saving, exporting and deleting all rely on both lists having the same size and order.
	 */
	public static List _sorteddirlist = null;
	/**
	 * The eight toolbar panels, used by _btnpnl_mouseexited to reset the highlight of every panel
	 * at once.
	 */
	public static List _panellist = null;
	/**
	 * Full-size frame images of the selected folder that _animtimer_tick cycles through; emptying
	 * it makes each tick draw nothing.
	 */
	public static List _animtimerlist = null;
	/**
	 * Last folder a sprite pack was loaded from; the folder and file choosers start there, and it
	 * is stored under the settings key loadsprite.
	 */
	public static String _lastdirsafe = "";
	public static SliderWrapper _framesslider = null;
	public static B4XCanvas _spritecnv = null;
	public static B4XCanvas _animcnv = null;
	/**
	 * Tick counter of the preview animation, reset to 0 by _startanimation; the frame drawn is
	 * this value modulo the frame count.
	 */
	public static int _framescount = 0;
	public static boolean _updateavailable = false;
	public static bctoast _bc = null;
	public static Map _settingsmap = null;
	/**
	 * Id of the project loaded from the database, or empty when the current sprites did not come
	 * from a saved project; saving uses it to choose between UPDATE and INSERT.
	 */
	public static String _openedprojectid = "";
	public static mysql _mysqlclass = null;
	public static String _emailaddress = "";
	public static String _domain = "";
	public static String _phpfile = "";
	public static String _comstr = "";
	public static String _versiontable = "";
	public static String _getversions = "";
	public static String _usertable = "";
	public static String _userappstarupdate = "";
	public static String _userspritecreate = "";
	public static String _uploaduser = "";
	public static customlistview _projectloadlistview = null;
	public static B4XViewWrapper _projectloadpnl = null;
	public static dateutils _dateutils = null;
	public static cssutils _cssutils = null;
	public static codejs _codejs = null;
	public static httputils2service _httputils2service = null;
	public static b4xcollections _b4xcollections = null;
	public static xuiviewsutils _xuiviewsutils = null;
	/**
	 * Guards initializeProcessGlobals so that the module globals are set up once per process.
	 */
	private static boolean processGlobalsRun;

	public static Class<?> getObject() {
		return main.class;
	}

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		try {
			// Turns off LCD subpixel text antialiasing in the JavaFX renderer before any window is
			// built.
			System.setProperty("prism.lcdtext", "false");
			FxBA.application = this;
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			// Globals must exist before the form is built, because _appstart works on the static
			// wrappers and lists that they create.
			initializeProcessGlobals();
			final Form f = new Form();
			f.initWithStage(ba, stage, 1200.0, 740.0);
			// Raises appstart with the new 1200 x 740 form and the raw command-line arguments,
			// which leads to _appstart.
			ba.raiseEvent(null, "appstart", f, getParameters().getRaw().toArray(new String[0]));
		} catch (Throwable t) {
			// Any throwable during startup is printed, and the process exits with status 1.
			BA.printException(t, true);
			System.exit(1);
		}
	}

	/**
	 * Adds a folder as a new sprite pack. It remembers and saves the folder as the last one,
	 * refuses a folder already in _dirlist, keeps only image files, orders them by number, appends
	 * the folder to both parallel lists and to a new tree node, then selects that node. A folder
	 * with no files at all ends silently; one with files but no images shows an error.
	 */
	public static String _addspritesloadnow(String _folder) throws Exception {
		List _filenameslist = null;
		String _filename = "";
		List _sorted = null;
		Common.LogImpl("41835009", _folder, 0);
		_lastdirsafe = _folder;
		_updateandsavesettings("loadsprite", _lastdirsafe);
		if (_dirlist.IndexOf(_folder) > -1) {
			B4XViewWrapper.XUI.MsgboxAsync(ba, "Sprite pack already exists in the list.", "Warning");
		} else {
			_filenameslist = new List();
			_filenameslist.Initialize();
			_filenameslist.AddAll(File.ListFiles(_folder));
			if (_filenameslist.getSize() > 0) {
				// keep only image files
				for (int _i = _filenameslist.getSize() - 1; _i >= 0; _i--) {
					// Filtering runs backwards so that RemoveAt does not shift the indexes still
					// to visit. The test looks for the extension text anywhere in the lowercased
					// name, not only at its end.
					_filename = BA.ObjectToString(_filenameslist.Get(_i)).toLowerCase();
					if (!_filename.contains(".png") && !_filename.contains(".jpg") && !_filename.contains(".jpeg") && !_filename.contains(".bmp")) {
						_filenameslist.RemoveAt(_i);
					}
				}
				if (_filenameslist.getSize() > 0) {
					_dirlist.Add(_folder);
					// Orders by the first number in each name, e.g. run1, run2, run10 instead of
					// the text order run1, run10, run2; both the stored image list and the tree
					// use this order.
					_sorted = _numbersortstring(_filenameslist);
					_sorteddirlist.Add(_sorted.getObject());
					_loadtreeview(_folder, _sorted);
					_selecttreeitemfromtreeview();
				} else {
					B4XViewWrapper.XUI.MsgboxAsync(ba, "No valid images found.", "Error");
				}
			}
		}
		return "";
	}

	public static String _animtimer_tick() throws Exception {
		int _index = 0;
		B4XViewWrapper.B4XBitmapWrapper _bitm = null;
		float _starttop = 0f;
		float _targetwidth = 0f;
		float _targetheight = 0f;
		// With no frames loaded the tick leaves the canvas untouched but still advances the
		// counter.
		if (_animtimerlist.getSize() > 0) {
			_animcnv.ClearRect(_animcnv.getTargetRect());
			// Example: with 5 frames and _framescount 12 the index is 2, so the animation loops
			// through frames 0 to 4, one per timer tick.
			_index = _framescount % _animtimerlist.getSize();
			_bitm = (B4XViewWrapper.B4XBitmapWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), (Image) _animtimerlist.Get(_index));
			_starttop = Common.DipToCurrent(6);
			_targetheight = _animcnv.getTargetRect().getHeight() - _starttop;
			// The frame fills the canvas height minus 6 dip and keeps its width-to-height ratio.
			// At a scale where 6 dip is 6 px, a 64 x 32 frame on a 206 px tall canvas becomes 200
			// tall and 400 wide; it is then centred horizontally with a 3 px top margin.
			_targetwidth = (float) (_bitm.getWidth() / _bitm.getHeight() * _targetheight);
			// centered horizontally
			_animcnv.DrawBitmap(_bitm.getObject(), _getrect((float) (_animcnv.getTargetRect().getWidth() / 2.0 - _targetwidth / 2.0), (float) (_starttop / 2.0), _targetwidth, _targetheight));
			_animcnv.Invalidate();
		}
		_framescount++;
		return "";
	}

	/**
	 * Entry point raised from start. The order matters: the layout loads before any view wrapper
	 * is touched, the lists and canvases are initialized before the tree and settings fill them,
	 * the combos get their items before _loadsettings selects indexes in them, and the timer is
	 * created only after the saved slider value is restored, so it starts with the saved interval.
	 */
	public static String _appstart(Form _form1, String[] _args) throws Exception {
		_mainform = _form1;
		_mainform.getRootPane().LoadLayout(ba, "Layout1");
		// Restores the window position saved in pos.txt before the form is shown.
		_setposition();
		_mainform.Show();
		_mainform.setResizable(false);
		// Starts with an uninitialized selection so that the delete action can tell that nothing
		// is selected.
		_selectedtreeitem = (TreeViewWrapper.ConcreteTreeItemWrapper) AbsObjectWrapper.ConvertToWrapper(new TreeViewWrapper.ConcreteTreeItemWrapper(), (TreeItem) Common.Null);
		_lastdirsafe = "";
		_openedprojectid = "";
		_mysqlclass._initialize(ba);
		_settingsmap.Initialize();
		_dirlist.Initialize();
		_sorteddirlist.Initialize();
		_animtimerlist.Initialize();
		_panellist.Initialize();
		_spritecnv.Initialize(ba, _spritepnl);
		_animcnv.Initialize(ba, _animpnl);
		_panellist.AddAll(Common.ArrayToList(new Object[]{_btnpnl1.getObject(), _btnpnl2.getObject(), _btnpnl3.getObject(), _btnpnl4.getObject(), _btnpnl6.getObject(), _btnpnl7.getObject(), _btnpnl8.getObject(), _btnpnl9.getObject()}));
		B4XViewWrapper.XUI.SetDataFolder(File.getDirApp());
		_bc._initialize(ba, (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _mainform.getRootPane().getObject()));
		// The database opens first because _loadsettings reads from it; passing a null list makes
		// _loadtreeview add the No sprites loaded placeholder.
		_initsql();
		_loadtreeview("", (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
		_loadcombos();
		_loadsettings();
		// The timer interval in milliseconds equals the slider value; each tick raises
		// animTimer_Tick, which is handled by _animtimer_tick.
		_animtimer.Initialize(ba, "animTimer", (long) _framesslider.getValue());
		_animtimer.setEnabled(true);
		// Both remote tasks start here but pause at their first Sleep, so _appstart returns
		// without waiting for them.
		_checkversion();
		_uploaduserandappstartupdate();
		return "";
	}

	/**
	 * Single handler for all toolbar panels. The work runs in a resumable sub, so dialogs and
	 * message boxes can wait for an answer while the event thread keeps running.
	 */
	public static void _btnpnl_mouseclicked(NodeWrapper.MouseEventWrapper _event) throws Exception {
		ResumableSub_btnpnl_MouseClicked rsub = new ResumableSub_btnpnl_MouseClicked(null, _event);
		rsub.resume(ba, null);
	}

	/**
	 * Built as a state machine: state holds the next step, each case does one step and sets the
	 * following state, and a case that returns after Sleep or WaitFor continues at the stored
	 * state when the runtime calls resume with a result array. State 131 ends the run.
	 */
	public static class ResumableSub_btnpnl_MouseClicked extends BA.ResumableSub {
		public ResumableSub_btnpnl_MouseClicked(main parent, NodeWrapper.MouseEventWrapper _event) {
			this.parent = parent;
			this._event = _event;
		}

		main parent;
		NodeWrapper.MouseEventWrapper _event;
		B4XViewWrapper _pnl = null;
		List _projectlist = null;
		SQL.ResultSetWrapper _cursor = null;
		int _i = 0;
		Map _m = null;
		inputdialog _input = null;
		String _pname = "";
		String _pinfo = "";
		String _id = "";
		String _projectname = "";
		String _projectinfo = "";
		long _datenow = 0L;
		int _version = 0;
		String _folderlistbase64 = "";
		String _imagelistbase64 = "";
		DirectoryChooserWrapper _dc = null;
		String _dir = "";
		Object _sf = null;
		int _result = 0;
		int _pos = 0;
		String _foldername = "";
		List _l = null;
		int _j = 0;
		FileChooserWrapper _fc = null;
		String _filename = "";
		float _spsw = 0f;
		float _spsh = 0f;
		B4XViewWrapper.B4XBitmapWrapper _spbmp = null;
		float _cropw = 0f;
		int _count = 0;
		String _filedirpath = "";
		String _filedirname = "";
		B4XViewWrapper.B4XBitmapWrapper _singlebmp = null;
		File.OutputStreamWrapper _out = null;
		/**
		 * Each step and limit pair holds one For loop's stride and last index while that loop is
		 * spread over several states.
		 */
		int step14;
		int limit14;
		int step76;
		int limit76;
		int step98;
		int limit98;
		int step100;
		int limit100;
		int step150;
		int limit150;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						this.state = 1;
						_pnl = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba));
						break;
					case 1:
						this.state = 131;
						// Maps the panel tag to a branch. Tags 0, 1, 2, 3, 5, 6, 7 and 8 become
						// branches 0 to 7: open project, save project, add folder, delete, create
						// spritesheets, version info, close project, and split a sheet into
						// frames. Any other tag leaves state at 131, so the handler ends.
						switch (BA.switchObjectToInt((int) BA.ObjectToNumber(_pnl.getTag()), 0, 1, 2, 3, 5, 6, 7, 8)) {
							case 0:
								this.state = 3;
								break;
							case 1:
								this.state = 19;
								break;
							case 2:
								this.state = 45;
								break;
							case 3:
								this.state = 53;
								break;
							case 4:
								this.state = 96;
								break;
							case 5:
								this.state = 98;
								break;
							case 6:
								this.state = 106;
								break;
							case 7:
								this.state = 118;
								break;
						}
						break;
					case 3:
						this.state = 4;
						_projectlist = new List();
						_projectlist.Initialize();
						// Open project: reads every saved project row; codejs turns the base64
						// folder and image lists back into list objects.
						_cursor = parent._sql1.ExecQuery("SELECT * FROM projects");
						break;
					case 4:
						this.state = 7;
						if (_cursor.NextRow()) {
							this.state = 6;
						}
						break;
					case 6:
						this.state = 4;
						// Each map keeps the row's id, name, info, date and both decoded lists;
						// the list view stores the whole map as the item value that
						// _projectloadlistview_itemclick later receives.
						_projectlist.Add(Common.createMap(new Object[]{"id", _cursor.GetInt("id"), "name", _cursor.GetString("name"), "info", _cursor.GetString("info"), "date", _cursor.GetString("date"), "folderlist", parent._codejs._base64toobject(_cursor.GetString("folderlist")), "imagelist", parent._codejs._base64toobject(_cursor.GetString("imagelist"))}).getObject());
						break;
					case 7:
						this.state = 8;
						_cursor.Close();
						break;
					case 8:
						this.state = 17;
						if (_projectlist.getSize() > 0) {
							this.state = 10;
						} else {
							this.state = 16;
						}
						break;
					case 10:
						this.state = 11;
						parent._projectloadlistview._clear();
						break;
					case 11:
						this.state = 14;
						step14 = 1;
						limit14 = _projectlist.getSize() - 1;
						_i = 0;
						this.state = 132;
						break;
					case 13:
						this.state = 133;
						_m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _projectlist.Get(_i));
						parent._projectloadlistview._addtextitem(_m.Get("name"), _m.getObject());
						break;
					case 132:
						this.state = 14;
						// For-loop condition: with step 1 it runs _i from 0 to limit, and an empty
						// list (limit -1) skips the body.
						if ((step14 > 0 && _i <= limit14) || (step14 < 0 && _i >= limit14)) {
							this.state = 13;
						}
						break;
					case 133:
						this.state = 132;
						_i = 0 + _i + step14;
						break;
					case 14:
						this.state = 17;
						// The load panel is shown by moving it to 0,0 in front of everything;
						// _closeopendialog hides it again.
						parent._projectloadpnl.BringToFront();
						parent._projectloadpnl.setLeft(0.0);
						parent._projectloadpnl.setTop(0.0);
						break;
					case 16:
						this.state = 17;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "No projects available.", "Error");
						break;
					case 17:
						this.state = 131;
						break;
					case 19:
						this.state = 20;
						break;
					case 20:
						this.state = 43;
						// Saving needs at least one folder and two parallel lists of equal size;
						// otherwise the empty-project error is shown.
						if (parent._dirlist.getSize() > 0 && parent._dirlist.getSize() == parent._sorteddirlist.getSize()) {
							this.state = 22;
						} else {
							this.state = 42;
						}
						break;
					case 22:
						this.state = 23;
						_input = new inputdialog();
						_input._initialize(ba, parent._mainform, "scxinput");
						_input._settitlelabel("Save project");
						_input._setprojectname("Enter project name:");
						_input._setcancelbutton("Cancel");
						_input._setokbutton("OK");
						_input._setinfolabel("Enter short descritption (optional):");
						_input._show();
						// Pauses until the input dialog raises scxinput_input; result[0] is the
						// project name and result[1] the description.
						Common.WaitFor("scxinput_input", ba, this, null);
						this.state = 134;
						return;
					case 134:
						this.state = 23;
						_pname = (String) result[0];
						_pinfo = (String) result[1];
						break;
					case 23:
						this.state = 40;
						// Names of 3 characters or fewer are rejected, which matches the
						// at-least-4 message.
						if (_pname.length() > 3) {
							this.state = 25;
						} else {
							this.state = 39;
						}
						break;
					case 25:
						this.state = 26;
						// An 8-character id from codejs is generated on every save but is written
						// only when a new row is inserted. Both lists are serialized whole, so a
						// saved project stores folder paths and file names, not image data.
						_id = parent._codejs._randomstring(8, false, false, true);
						_projectname = _pname;
						_projectinfo = _pinfo;
						_datenow = DateTime.getNow();
						_version = 1;
						_folderlistbase64 = parent._codejs._objecttobase64(parent._dirlist.getObject());
						_imagelistbase64 = parent._codejs._objecttobase64(parent._sorteddirlist.getObject());
						break;
					case 26:
						this.state = 37;
						// A non-empty _openedprojectid means the sprites were loaded from a saved
						// project, so that row is updated in place; otherwise a new row is
						// inserted.
						if (!parent._openedprojectid.equals("")) {
							this.state = 28;
						} else {
							this.state = 36;
						}
						break;
					case 28:
						this.state = 29;
						break;
					case 29:
						this.state = 34;
						// count(*) comes back as text and is parsed as a number; 0 means no row
						// has that id, and the update is skipped with an error.
						if (Double.parseDouble(parent._sql1.ExecQuerySingleResult2("SELECT count(*) FROM projects WHERE id = ?", Common.ArrayToList(new Object[]{parent._openedprojectid}))) > 0) {
							this.state = 31;
						} else {
							this.state = 33;
						}
						break;
					case 31:
						this.state = 34;
						// Overwrites every field and raises the stored version by 1; this path
						// shows no confirmation message.
						parent._sql1.ExecNonQuery2("UPDATE projects SET name = ?, info = ?, date = ?, folderlist = ?, imagelist = ?, version = version+1 WHERE id = ?", Common.ArrayToList(new Object[]{_projectname, _projectinfo, _datenow, _folderlistbase64, _imagelistbase64, parent._openedprojectid}));
						break;
					case 33:
						this.state = 34;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "Could not find the project.", "Error");
						break;
					case 34:
						this.state = 37;
						break;
					case 36:
						this.state = 37;
						// Values are bound in the column order id, name, info, date, version,
						// folderlist, imagelist, so the projects table must have exactly these
						// seven columns in this order. A new project starts at version 1.
						parent._sql1.ExecNonQuery2("INSERT INTO projects VALUES (?, ?, ?, ?, ?, ?, ?)", Common.ArrayToList(new Object[]{_id, _projectname, _projectinfo, _datenow, _version, _folderlistbase64, _imagelistbase64}));
						B4XViewWrapper.XUI.MsgboxAsync(ba, "Project saved successfully.", "Save");
						break;
					case 37:
						this.state = 40;
						break;
					case 39:
						this.state = 40;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "Project name not valid. Name must be at least 4 characters.", "Error");
						break;
					case 40:
						this.state = 43;
						break;
					case 42:
						this.state = 43;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "Empty project can't be saved.", "Error");
						break;
					case 43:
						this.state = 131;
						break;
					case 45:
						this.state = 46;
						_dc = new DirectoryChooserWrapper();
						_dc.Initialize();
						// Starts in the last loaded folder when one is known, otherwise in the
						// application folder.
						_dc.setInitialDirectory(BA.ObjectToString((parent._lastdirsafe.length() > 0) ? parent._lastdirsafe : File.getDirApp()));
						_dir = _dc.Show(parent._mainform);
						break;
					case 46:
						this.state = 51;
						// An empty string means the chooser was cancelled, and the handler ends.
						if (_dir.length() == 0) {
							this.state = 48;
						}
						break;
					case 48:
						this.state = 51;
						return;
					case 51:
						this.state = 131;
						// Loads the chosen folder as a new sprite pack.
						_addspritesloadnow(_dir);
						break;
					case 53:
						this.state = 54;
						break;
					case 54:
						this.state = 57;
						// Deleting needs a real selection: no item, or the placeholder item, shows
						// an error and ends the handler.
						if (Common.NotInitialized(parent._selectedtreeitem) || parent._selectedtreeitem.getText().equals("No sprites loaded")) {
							this.state = 56;
						}
						break;
					case 56:
						this.state = 57;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "You need to select a sprite first.", "Error");
						return;
					case 57:
						this.state = 94;
						// A selected item whose parent is the tree root is a folder node; anything
						// deeper is a single sprite.
						if (parent._selectedtreeitem.getParent().getRoot()) {
							this.state = 59;
						} else {
							this.state = 77;
						}
						break;
					case 59:
						this.state = 60;
						_sf = B4XViewWrapper.XUI.Msgbox2Async(ba, "Delete whole sprite folder " + Common.SmartStringFormatter("", parent._selectedtreeitem.getText()) + "?", "Delete", "Yes", "Cancel", "", (Image) Common.Null);
						// Msgbox2Async returns a sender object; WaitFor on msgbox_result with that
						// sender resumes with the clicked button's code in result[0].
						Common.WaitFor("msgbox_result", ba, this, _sf);
						this.state = 135;
						return;
					case 135:
						this.state = 60;
						_result = (Integer) result[0];
						break;
					case 60:
						this.state = 75;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							this.state = 62;
						}
						break;
					case 62:
						this.state = 63;
						// The position is found by comparing the node text with the last path
						// segment of each stored folder, because folder nodes are labelled with
						// that segment only.
						_pos = -1;
						break;
					case 63:
						this.state = 70;
						step76 = 1;
						limit76 = parent._dirlist.getSize() - 1;
						_i = 0;
						this.state = 136;
						break;
					case 65:
						this.state = 66;
						_foldername = _getfoldername(BA.ObjectToString(parent._dirlist.Get(_i)));
						break;
					case 66:
						this.state = 69;
						if (_foldername.equals(parent._selectedtreeitem.getText())) {
							this.state = 68;
						}
						break;
					case 68:
						this.state = 69;
						_pos = _i;
						this.state = 70;
						break;
					case 69:
						this.state = 137;
						break;
					case 136:
						this.state = 70;
						if ((step76 > 0 && _i <= limit76) || (step76 < 0 && _i >= limit76)) {
							this.state = 65;
						}
						break;
					case 137:
						this.state = 136;
						_i = 0 + _i + step76;
						break;
					case 70:
						this.state = 71;
						// Removes the same index from both parallel lists and from the tree, which
						// keeps folder i, image list i and root child i together.
						parent._dirlist.RemoveAt(_pos);
						parent._sorteddirlist.RemoveAt(_pos);
						parent._spritetreeview.getRoot().getChildren().RemoveAt(_pos);
						break;
					case 71:
						this.state = 74;
						// When no folder nodes remain, the previews are cleared, the placeholder
						// comes back and the project id is dropped, so a later save creates a new
						// project.
						if (parent._spritetreeview.getRoot().getChildren().getSize() == 0) {
							this.state = 73;
						}
						break;
					case 73:
						this.state = 74;
						parent._animtimerlist.Clear();
						parent._spritecnv.ClearRect(parent._spritecnv.getTargetRect());
						parent._animcnv.ClearRect(parent._animcnv.getTargetRect());
						_loadtreeview("", (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
						parent._openedprojectid = "";
						break;
					case 74:
						this.state = 75;
						break;
					case 75:
						this.state = 94;
						break;
					case 77:
						this.state = 78;
						_sf = B4XViewWrapper.XUI.Msgbox2Async(ba, "Delete sprite " + Common.SmartStringFormatter("", parent._selectedtreeitem.getText()) + "?", "Delete", "Yes", "Cancel", "", (Image) Common.Null);
						Common.WaitFor("msgbox_result", ba, this, _sf);
						this.state = 138;
						return;
					case 138:
						this.state = 78;
						_result = (Integer) result[0];
						break;
					case 78:
						this.state = 93;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							this.state = 80;
						}
						break;
					case 80:
						this.state = 81;
						break;
					case 81:
						this.state = 92;
						step98 = 1;
						limit98 = parent._sorteddirlist.getSize() - 1;
						_i = 0;
						this.state = 139;
						break;
					case 83:
						this.state = 84;
						// Sprite delete: scans the image list of the folder whose name is the
						// selected node's parent text for the first name equal to the node's text.
						_l = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) parent._sorteddirlist.Get(_i));
						break;
					case 84:
						this.state = 91;
						step100 = 1;
						limit100 = _l.getSize() - 1;
						_j = 0;
						this.state = 141;
						break;
					case 86:
						this.state = 87;
						break;
					case 87:
						this.state = 90;
						if (_getfoldername(BA.ObjectToString(parent._dirlist.Get(_i))).equals(parent._selectedtreeitem.getParent().getText()) && _l.Get(_j).equals(parent._selectedtreeitem.getText())) {
							this.state = 89;
						}
						break;
					case 89:
						this.state = 90;
						// Removes that name from the list and the child at the same index from the
						// selected node's parent, then returns, which ends the handler after the
						// first match.
						_l.RemoveAt(_j);
						parent._selectedtreeitem.getParent().getChildren().RemoveAt(_j);
						return;
					case 90:
						this.state = 142;
						break;
					case 91:
						this.state = 140;
						break;
					case 139:
						this.state = 92;
						if ((step98 > 0 && _i <= limit98) || (step98 < 0 && _i >= limit98)) {
							this.state = 83;
						}
						break;
					case 140:
						this.state = 139;
						_i = 0 + _i + step98;
						break;
					case 141:
						this.state = 91;
						if ((step100 > 0 && _j <= limit100) || (step100 < 0 && _j >= limit100)) {
							this.state = 86;
						}
						break;
					case 142:
						this.state = 141;
						_j = 0 + _j + step100;
						break;
					case 92:
						this.state = 93;
						break;
					case 93:
						this.state = 94;
						break;
					case 94:
						this.state = 131;
						break;
					case 96:
						this.state = 131;
						// Tag 5 writes spritesheets for all loaded folders at once.
						_createspritesheetandjsonobject();
						break;
					case 98:
						this.state = 99;
						break;
					case 99:
						this.state = 104;
						// _updateavailable is set by the version check. When true, the panel opens
						// the application's web page in the system browser; otherwise it shows the
						// current version.
						if (parent._updateavailable) {
							this.state = 101;
						} else {
							this.state = 103;
						}
						break;
					case 101:
						this.state = 104;
						parent._fx.ShowExternalDocument(parent._appurl);
						break;
					case 103:
						this.state = 104;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "You are using the latest version." + Common.SmartStringFormatter("", "\n") + "For more info visit " + Common.SmartStringFormatter("", parent._appurl) + Common.SmartStringFormatter("", "\n") + Common.SmartStringFormatter("", "\n") + "Version:  v" + Common.SmartStringFormatter("", parent._appversion), "Update");
						break;
					case 104:
						this.state = 131;
						break;
					case 106:
						this.state = 107;
						// The close branch first pauses 100 ms, then asks for confirmation only
						// when folders are loaded.
						Common.Sleep(ba, this, 100);
						this.state = 143;
						return;
					case 143:
						this.state = 107;
						break;
					case 107:
						this.state = 116;
						if (parent._dirlist.getSize() > 0) {
							this.state = 109;
						} else {
							this.state = 115;
						}
						break;
					case 109:
						this.state = 110;
						_sf = B4XViewWrapper.XUI.Msgbox2Async(ba, "Are you sure you want to close the project?", "Warning", "Yes", "Cancel", "", (Image) Common.Null);
						Common.WaitFor("msgbox_result", ba, this, _sf);
						this.state = 144;
						return;
					case 144:
						this.state = 110;
						_result = (Integer) result[0];
						break;
					case 110:
						this.state = 113;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							this.state = 112;
						}
						break;
					case 112:
						this.state = 113;
						_closeproject();
						break;
					case 113:
						this.state = 116;
						break;
					case 115:
						this.state = 116;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "No project is loaded.", "Error");
						break;
					case 116:
						this.state = 131;
						break;
					case 118:
						this.state = 119;
						_fc = new FileChooserWrapper();
						_fc.Initialize();
						_fc.setInitialDirectory(BA.ObjectToString((parent._lastdirsafe.length() > 0) ? parent._lastdirsafe : File.getDirApp()));
						_fc.SetExtensionFilter("Image", Common.ArrayToList(new String[]{"*.jpg", "*.jpeg", "*.png", "*.bmp"}));
						_filename = _fc.ShowOpen(parent._mainform);
						break;
					case 119:
						this.state = 130;
						// Split sheet: an empty file name means the chooser was cancelled.
						if (_filename.length() > 0) {
							this.state = 121;
						}
						break;
					case 121:
						this.state = 122;
						Common.LogImpl("41769615", _filename, 0);
						_spsw = 0f;
						_spsh = 0f;
						_spbmp = B4XViewWrapper.XUI.LoadBitmap(_filename, "");
						_spsw = (float) _spbmp.getWidth();
						_spsh = (float) _spbmp.getHeight();
						break;
					case 122:
						this.state = 125;
						// A square image would hold exactly one frame under the rule below, and an
						// image taller than it is wide none, so both are refused.
						if (_spsw <= _spsh) {
							this.state = 124;
						}
						break;
					case 124:
						this.state = 125;
						B4XViewWrapper.XUI.MsgboxAsync(ba, "Error, invalid spritesheet selected.", "Error");
						return;
					case 125:
						this.state = 126;
						// frames are square: each frame is as wide as the sheet is high
						_cropw = _spsh;
						// Frames are squares as tall as the sheet, and the count is the width
						// divided by the height, rounded down. Example: a 640 x 64 sheet gives 10
						// frames cropped at x = 0, 64, ..., 576; a 650 x 64 sheet also gives 10,
						// and its last 10 px are ignored.
						_count = (int) ((double) _spsw / _spsh);
						_filedirpath = _getpathfromfilename(_filename);
						// For C:\art\walk.png the frames go into a new folder C:\art\walk next to
						// the sheet.
						_filedirname = _clearextension(_getfoldername(_filename));
						File.MakeDir(_filedirpath, _filedirname);
						break;
					case 126:
						this.state = 129;
						step150 = 1;
						limit150 = _count - 1;
						_i = 0;
						this.state = 145;
						break;
					case 128:
						this.state = 146;
						_singlebmp = _spbmp.Crop((int) (_i * _cropw), 0, (int) _cropw, (int) _spsh);
						// Each frame is saved as the folder name plus an index of at least two
						// digits, walk00.png, walk01.png and so on, so _numbersortstring can
						// restore their order later; from index 100 the number grows to three
						// digits.
						_out = File.OpenOutput(File.Combine(_filedirpath, _filedirname), _filedirname + Common.NumberFormat2(_i, 2, 0, 0, false) + ".png", false);
						_singlebmp.WriteToStream(_out.getObject(), 100, "PNG");
						_out.Close();
						break;
					case 145:
						this.state = 129;
						if ((step150 > 0 && _i <= limit150) || (step150 < 0 && _i >= limit150)) {
							this.state = 128;
						}
						break;
					case 146:
						this.state = 145;
						_i = 0 + _i + step150;
						break;
					case 129:
						this.state = 130;
						// After a 100 ms pause the new folder is loaded as a sprite pack;
						// _getfoldername accepts the trailing separator through its optional final
						// separator.
						Common.Sleep(ba, this, 100);
						this.state = 147;
						return;
					case 147:
						this.state = 130;
						_addspritesloadnow(File.Combine(_filedirpath, _filedirname) + java.io.File.separator);
						break;
					case 130:
						this.state = 131;
						break;
					case 131:
						// Ends the handler; any further resume call returns at case -1.
						this.state = -1;
						break;
				}
			}
		}
	}

	/**
	 * Has no body; the values of scxinput_input reach the waiting resumable sub through its result
	 * array.
	 */
	public static void _scxinput_input(String _pname, String _pinfo) throws Exception {
	}

	public static void _msgbox_result(int _result) throws Exception {
	}

	/**
	 * Highlights the hovered panel with a light grey fill, a 1 dip grey border and a hand cursor;
	 * errors are only logged.
	 */
	public static String _btnpnl_mouseentered(NodeWrapper.MouseEventWrapper _event) throws Exception {
		B4XViewWrapper _pnl = null;
		try {
			_pnl = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), Common.Sender(ba));
			if (Common.Initialized(_pnl)) {
				_pnl.SetColorAndBorder(B4XViewWrapper.XUI.Color_ARGB(255, 225, 225, 225), Common.DipToCurrent(1), B4XViewWrapper.XUI.Color_ARGB(255, 187, 187, 187), 0.0);
				PaneWrapper.ConcretePaneWrapper _pane = (PaneWrapper.ConcretePaneWrapper) AbsObjectWrapper.ConvertToWrapper(new PaneWrapper.ConcretePaneWrapper(), (Pane) _pnl.getObject());
				_pane.setMouseCursor(JFX.Cursors.HAND);
			}
		} catch (Exception e) {
			ba.setLastException(e);
			Common.LogImpl("42359304", BA.ObjectToString(Common.LastException(ba)), 0);
		}
		return "";
	}

	/**
	 * Resets every panel in _panellist, not only the one just left, to a transparent fill, zero
	 * border width and the default cursor. The catch block repeats the same reset and logs the
	 * error.
	 */
	public static String _btnpnl_mouseexited(NodeWrapper.MouseEventWrapper _event) throws Exception {
		B4XViewWrapper _pnl = null;
		PaneWrapper.ConcretePaneWrapper _pane = null;
		try {
			for (int _i = 0; _i < _panellist.getSize(); _i++) {
				_pnl = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _panellist.Get(_i));
				_pnl.SetColorAndBorder(B4XViewWrapper.XUI.Color_Transparent, 0.0, B4XViewWrapper.XUI.Color_ARGB(255, 187, 187, 187), 0.0);
				_pane = (PaneWrapper.ConcretePaneWrapper) AbsObjectWrapper.ConvertToWrapper(new PaneWrapper.ConcretePaneWrapper(), (Pane) _pnl.getObject());
				_pane.setMouseCursor(JFX.Cursors.DEFAULT);
			}
		} catch (Exception e) {
			ba.setLastException(e);
			for (int _i = 0; _i < _panellist.getSize(); _i++) {
				_pnl = (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), _panellist.Get(_i));
				_pnl.SetColorAndBorder(B4XViewWrapper.XUI.Color_Transparent, 0.0, B4XViewWrapper.XUI.Color_ARGB(255, 187, 187, 187), 0.0);
				_pane = (PaneWrapper.ConcretePaneWrapper) AbsObjectWrapper.ConvertToWrapper(new PaneWrapper.ConcretePaneWrapper(), (Pane) _pnl.getObject());
				_pane.setMouseCursor(JFX.Cursors.DEFAULT);
			}
			Common.LogImpl("42424843", BA.ObjectToString(Common.LastException(ba)), 0);
		}
		return "";
	}

	/**
	 * Starts the version check, which waits 1 s before calling _mysqlclass._getappversion.
	 */
	public static void _checkversion() throws Exception {
		ResumableSub_checkversion rsub = new ResumableSub_checkversion(null);
		rsub.resume(ba, null);
	}

	public static class ResumableSub_checkversion extends BA.ResumableSub {
		public ResumableSub_checkversion(main parent) {
			this.parent = parent;
		}

		main parent;
		Map _vmap = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				try {
					switch (state) {
						case -1:
							return;
						case 0:
							this.state = 1;
							break;
						case 1:
							this.state = 16;
							// catchState names the case to jump to when a step throws. The catch
							// below sends control there while it is non-zero and rethrows once it
							// has been reset to 0.
							this.catchState = 15;
							this.state = 3;
							break;
						case 3:
							this.state = 4;
							this.catchState = 15;
							Common.Sleep(ba, this, 1000);
							this.state = 17;
							return;
						case 17:
							this.state = 4;
							// Waits for the complete event tied to the value that _getappversion
							// returns; result[0] is then read as a map.
							Common.WaitFor("complete", ba, this, parent._mysqlclass._getappversion());
							this.state = 18;
							return;
						case 18:
							this.state = 4;
							_vmap = (Map) result[0];
							break;
						case 4:
							this.state = 13;
							// A map without a version key leaves the labels and _updateavailable
							// unchanged.
							if (_vmap.ContainsKey("version")) {
								this.state = 6;
							}
							break;
						case 6:
							this.state = 7;
							Common.LogImpl("4131077", BA.ObjectToString(_vmap.Get("version")), 0);
							break;
						case 7:
							this.state = 12;
							// Any difference from _appversion, newer or older, counts as an
							// update: two labels turn red and the update panel will open the web
							// page. A match turns them grey.
							if (!_vmap.Get("version").equals(parent._appversion)) {
								this.state = 9;
							} else {
								this.state = 11;
							}
							break;
						case 9:
							this.state = 12;
							parent._lbl14.setTextColor(B4XViewWrapper.XUI.Color_ARGB(255, 255, 95, 80));
							parent._lbl7.setTextColor(B4XViewWrapper.XUI.Color_ARGB(255, 255, 95, 80));
							parent._updateavailable = true;
							break;
						case 11:
							this.state = 12;
							parent._lbl14.setTextColor(B4XViewWrapper.XUI.Color_ARGB(255, 98, 98, 98));
							parent._lbl7.setTextColor(B4XViewWrapper.XUI.Color_ARGB(255, 98, 98, 98));
							parent._updateavailable = false;
							Common.LogImpl("4131086", "same version", 0);
							break;
						case 12:
							this.state = 13;
							break;
						case 13:
							this.state = 16;
							break;
						case 15:
							this.state = 16;
							this.catchState = 0;
							Common.LogImpl("4131090", BA.ObjectToString(Common.LastException(ba)), 0);
							break;
						case 16:
							this.state = -1;
							this.catchState = 0;
							break;
					}
				} catch (Exception e) {
					if (this.catchState == 0) {
						throw e;
					}
					this.state = this.catchState;
					ba.setLastException(e);
				}
			}
		}
	}

	/**
	 * Has no body; results of complete reach the waiting resumable subs through their result
	 * arrays.
	 */
	public static void _complete(Map _result) throws Exception {
	}

	/**
	 * Removes each image extension text wherever it appears, in any case, e.g. walk.png becomes
	 * walk and WALK.PNG becomes WALK.
	 */
	public static String _clearextension(String _foldername) throws Exception {
		return _foldername.replaceAll("(?i)\\.(png|jpg|jpeg|bmp)", "");
	}

	/**
	 * Hides the project list panel by sending it behind the other views and moving it 1.5
	 * root-pane widths to the right.
	 */
	public static String _closeopendialog() throws Exception {
		_projectloadpnl.SendToBack();
		_projectloadpnl.setLeft(_mainform.getRootPane().getWidth() * 1.5);
		return "";
	}

	/**
	 * Resets to an empty workspace: both parallel lists, the tree, the animation frames and both
	 * canvases are cleared, and then the placeholder node is added back. Clearing the tree first
	 * leaves the placeholder as its only child, which is what _removefirsttreeitemifneeded checks
	 * for.
	 */
	public static String _closeproject() throws Exception {
		_dirlist.Clear();
		_sorteddirlist.Clear();
		_spritetreeview.getRoot().getChildren().Clear();
		_animtimerlist.Clear();
		_spritecnv.ClearRect(_spritecnv.getTargetRect());
		_animcnv.ClearRect(_animcnv.getTargetRect());
		_loadtreeview("", (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) Common.Null));
		_openedprojectid = "";
		_spritetreeview.ClearSelection();
		return "";
	}

	/**
	 * Draws every frame of a folder side by side across the sprite canvas, in equal-width slots
	 * with a 5 dip margin at each side.
	 */
	public static String _createspriteanddraw(String _folder, List _sprites) throws Exception {
		float _starttop = 0f;
		float _targetwidth = 0f;
		float _targetheight = 0f;
		B4XViewWrapper.B4XBitmapWrapper _bitm = null;
		_spritecnv.ClearRect(_spritecnv.getTargetRect());
		_starttop = Common.DipToCurrent(10);
		// all frames side by side across the canvas width
		_targetwidth = (float) ((double) (_spritecnv.getTargetRect().getWidth() - _starttop) / _sprites.getSize());
		for (int _index = 0; _index <= _sprites.getSize() - 1; _index++) {
			_bitm = B4XViewWrapper.XUI.LoadBitmap(_folder, BA.ObjectToString(_sprites.Get(_index)));
			// Slot height is the slot width times the image's height-to-width ratio, centred
			// vertically. Example: a canvas 610 px wide with a 10 px margin and 6 frames gives 100
			// px slots at x = 5, 105, ..., 505.
			_targetheight = _targetwidth * (float) (_bitm.getHeight() / _bitm.getWidth());
			_spritecnv.DrawBitmap(_bitm.getObject(), _getrect((float) (_starttop / 2.0 + _index * _targetwidth), (float) (_spritecnv.getTargetRect().getHeight() / 2.0 - _targetheight / 2.0), _targetwidth, _targetheight));
		}
		_spritecnv.Invalidate();
		return "";
	}

	/**
	 * Exports each loaded folder. It renders the frames into an off-screen panel and writes
	 * foldername.png and foldername.txt to the folder in the save-path field; after all folders it
	 * may open that folder and play a sound, then shows a toast and reports the export remotely.
	 * With no folders it warns; with lists of unequal size it does nothing.
	 */
	public static String _createspritesheetandjsonobject() throws Exception {
		Map _m = null;
		String _resizetext = "";
		float _imgszvalue = 0f;
		int _qualityvalue = 0;
		String _folder = "";
		List _images = null;
		B4XViewWrapper.B4XBitmapWrapper _firstbmp = null;
		B4XViewWrapper _panel = null;
		float _ratio = 0f;
		float _frameh = 0f;
		float _framew = 0f;
		B4XCanvas _sheetcnv = null;
		String _foldername = "";
		List _spritelist = null;
		File.OutputStreamWrapper _out = null;
		JSONParser.JSONGenerator _jg = null;
		if (_dirlist.getSize() == 0) {
			B4XViewWrapper.XUI.MsgboxAsync(ba, "No sprites added.", "Warning");
			return "";
		}
		if (_dirlist.getSize() == _sorteddirlist.getSize()) {
			for (int _index = 0; _index <= _dirlist.getSize() - 1; _index++) {
				_m = new Map();
				_m.Initialize();
				// The resize combo text without its percent sign becomes the quality passed to the
				// PNG writer: 75% gives 75, and a non-numeric text keeps 100.
				_resizetext = BA.ObjectToString(_resizecombo.getItems().Get(_resizecombo.getSelectedIndex())).replace("%", "");
				// The selected text of the size combo is the maximum frame height in pixels, from
				// 512 down to 16.
				_imgszvalue = (float) BA.ObjectToNumber(_imgsize.getItems().Get(_imgsize.getSelectedIndex()));
				_qualityvalue = 100;
				if (Common.IsNumber(_resizetext)) {
					_qualityvalue = (int) Double.parseDouble(_resizetext);
				}
				_folder = BA.ObjectToString(_dirlist.Get(_index));
				_images = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _sorteddirlist.Get(_index));
				// a folder whose sprites were all deleted has no sheet to write
				if (_images.getSize() == 0) {
					continue;
				}
				_firstbmp = B4XViewWrapper.XUI.LoadBitmap(_folder, BA.ObjectToString(_images.Get(0)));
				_panel = B4XViewWrapper.XUI.CreatePanel(ba, "");
				_panel.setColor(B4XViewWrapper.XUI.Color_Transparent);
				// frame size follows the first image, capped by the chosen size
				_ratio = (float) (_firstbmp.getWidth() / _firstbmp.getHeight());
				// Frame size comes from the folder's first image: the height is that image's
				// height capped at the chosen size, and the width keeps its ratio. Example: a
				// first image of 200 x 100 with size 64 gives 128 x 64 frames, and 8 images give a
				// 1024 x 64 sheet; any cap of 100 or more keeps 200 x 100.
				_frameh = (float) Common.Min(_imgszvalue, _firstbmp.getHeight());
				_framew = _frameh * _ratio;
				_panel.setWidth(_framew * _images.getSize());
				_panel.setHeight(_frameh);
				_sheetcnv = new B4XCanvas();
				_sheetcnv.Initialize(ba, _panel);
				_sheetcnv.ClearRect(_sheetcnv.getTargetRect());
				_foldername = _getfoldername(_folder);
				_spritelist = new List();
				_spritelist.Initialize();
				if (_drawgridcheck.getChecked()) {
					// With the grid option on, the left and top edges get a 1 dip line in the
					// chosen grid colour before the frames are drawn.
					_sheetcnv.DrawLine(0f, 0f, Common.DipToCurrent(1), _sheetcnv.getTargetRect().getHeight(), _gridclr.getColor(), Common.DipToCurrent(1));
					_sheetcnv.DrawLine(0f, 0f, _sheetcnv.getTargetRect().getWidth(), 0f, _gridclr.getColor(), Common.DipToCurrent(1));
				}
				for (int _i = 0; _i <= _images.getSize() - 1; _i++) {
					_sheetcnv.DrawBitmap(B4XViewWrapper.XUI.LoadBitmapResize(_folder, BA.ObjectToString(_images.Get(_i)), (int) _framew, (int) _frameh, true).getObject(), _getrect(_i * _framew, 0f, _framew, _frameh));
					// Each frame is loaded already resized to the frame box, and its rectangle is
					// recorded: frame 3 of 128 x 64 frames sits at left 384, top 0.
					_spritelist.Add(Common.createMap(new Object[]{"pos", _i, "left", _i * _framew, "top", 0, "width", _framew, "height", _frameh}).getObject());
					if (_drawgridcheck.getChecked()) {
						// Vertical grid line at the right edge of each frame; a bottom line after
						// the loop closes the grid.
						_sheetcnv.DrawLine(_i * _framew + _framew, 0f, _i * _framew + _framew, _frameh, _gridclr.getColor(), Common.DipToCurrent(1));
					}
				}
				if (_drawgridcheck.getChecked()) {
					_sheetcnv.DrawLine(0f, _sheetcnv.getTargetRect().getHeight() - Common.DipToCurrent(1), _sheetcnv.getTargetRect().getWidth(), _sheetcnv.getTargetRect().getHeight() - Common.DipToCurrent(1), _gridclr.getColor(), Common.DipToCurrent(1));
				}
				_sheetcnv.Invalidate();
				// Both files go to the path in the save-path field and are named after the last
				// segment of the folder path, so two folders with the same final name write to the
				// same files.
				_out = File.OpenOutput(_pathtf.getText(), _foldername + ".png", false);
				_sheetcnv.CreateBitmap().WriteToStream(_out.getObject(), _qualityvalue, "PNG");
				_out.Close();
				// The temporary panel is emptied and detached once its bitmap has been written.
				_panel.RemoveAllViews();
				_panel.RemoveViewFromParent();
				// The description holds a settings array with one map (image file name, the
				// frame-interval text from the slider label, and the frame count) plus the sprites
				// list of rectangles, and is written as indented JSON.
				_m.Put("settings", new Object[]{Common.createMap(new Object[]{"filename", _foldername + ".png", "frames", _framesamount.getText(), "spritesize", _images.getSize()}).getObject()});
				_m.Put("sprites", _spritelist.getObject());
				_jg = new JSONParser.JSONGenerator();
				_jg.Initialize(_m);
				File.WriteString(_pathtf.getText(), _foldername + ".txt", _jg.ToPrettyString(0));
			}
			// These steps run once after all folders, not once per folder.
			if (_openfolder.getChecked()) {
				new AWTRobot().SystemOpenExternalFile(_pathtf.getText());
			}
			if (_playsoundcheck.getChecked()) {
				_playsound("complete");
			}
			_bc._show("Spritesheet created successfully!");
			_spriteupdateuser();
		}
		return "";
	}

	/**
	 * Each small change handler like this stores one control's new value under its settings key
	 * through _updateandsavesettings.
	 */
	public static String _drawgridcheck_checkedchange(boolean _newvalue) throws Exception {
		_updateandsavesettings("drawgridcheck", _newvalue);
		return "";
	}

	/**
	 * Draws one sprite centred horizontally at the top of the sprite canvas with a 5 dip top
	 * margin. It neither clears nor invalidates the canvas; _spritetreeview_selecteditemchanged
	 * does both around this call.
	 */
	public static String _drawsinglesprite(String _folderpath, String _filen) throws Exception {
		B4XViewWrapper.B4XBitmapWrapper _sbmp = null;
		float _itmw = 0f;
		float _itmh = 0f;
		float _start = 0f;
		_sbmp = B4XViewWrapper.XUI.LoadBitmap(_folderpath, _filen);
		// An image taller than the canvas height minus 10 dip is scaled down to that height with
		// its ratio kept, and a smaller one keeps its own size. Example: at 1 px per dip, a 300 x
		// 600 image on a 410 px tall canvas is drawn 200 x 400.
		_start = Common.DipToCurrent(10);
		// shrink to fit the canvas height, never enlarge
		if (_sbmp.getHeight() > _spritecnv.getTargetRect().getHeight() - _start) {
			_itmh = _spritecnv.getTargetRect().getHeight() - _start;
			_itmw = (float) (_sbmp.getWidth() / _sbmp.getHeight() * _itmh);
		} else {
			_itmh = (float) _sbmp.getHeight();
			_itmw = (float) (_sbmp.getWidth() / _sbmp.getHeight() * _itmh);
		}
		_spritecnv.DrawBitmap(_sbmp.getObject(), _getrect((float) (_spritecnv.getTargetRect().getWidth() / 2.0 - _itmw / 2.0), (float) (_start / 2.0), _itmw, _itmh));
		return "";
	}

	/**
	 * Reacts to slider moves: the label and the timer follow at once, and saving waits half a
	 * second.
	 */
	public static void _framesslider_valuechange(double _value) throws Exception {
		ResumableSub_framesslider_ValueChange rsub = new ResumableSub_framesslider_ValueChange(null, _value);
		rsub.resume(ba, null);
	}

	public static class ResumableSub_framesslider_ValueChange extends BA.ResumableSub {
		public ResumableSub_framesslider_ValueChange(main parent, double _value) {
			this.parent = parent;
			this._value = _value;
		}

		main parent;
		double _value;
		int _lastvalue = 0;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						this.state = 1;
						// The value is floored; it is the animation timer interval in
						// milliseconds, and the label shows the same number.
						parent._framesamount.setText(BA.NumberToString(Common.Floor(_value)));
						parent._animtimer.setInterval((long) Common.Floor(_value));
						_lastvalue = (int) Common.Floor(_value);
						Common.Sleep(ba, this, 500);
						this.state = 7;
						return;
					case 7:
						this.state = 1;
						break;
					case 1:
						this.state = 6;
						// After the 500 ms pause, the floored value recorded before it is compared
						// with this run's value; when they match, the setting is saved under
						// framesslider.
						if (_lastvalue != Common.Floor(_value)) {
							this.state = 3;
						}
						break;
					case 3:
						this.state = 6;
						return;
					case 6:
						this.state = -1;
						_updateandsavesettings("framesslider", Common.Floor(_value));
						break;
				}
			}
		}
	}

	// last segment of a path separated by / or \
	public static String _getfoldername(String _folderpath) throws Exception {
		Regex.MatcherWrapper _matcher = null;
		// Matches the text after the last / or \ that is followed by other characters, ignoring
		// one trailing separator. Examples: C:\art\walk\ and /art/walk/ give walk, and
		// /art/walk.png gives walk.png; a path without separators gives an empty string.
		_matcher = Regex.Matcher(".*[\\\\/]([^\\\\/]+)[\\\\/]?", _folderpath);
		if (_matcher.Find()) {
			return _matcher.Group(1);
		}
		return "";
	}

	// everything up to and including the last / or \
	public static String _getpathfromfilename(String _filename) throws Exception {
		Regex.MatcherWrapper _matcher = null;
		// Greedy match up to the last / or \ that is followed by a non-empty file name:
		// C:\art\walk.png gives C:\art\, /art/walk.png gives /art/. No match gives "".
		_matcher = Regex.Matcher(".*[\\\\/](?=[^\\\\/]+$)", _filename);
		if (_matcher.Find()) {
			return _matcher.Group(0);
		}
		return "";
	}

	public static B4XCanvas.B4XRect _getrect(float _left, float _top, float _width, float _height) throws Exception {
		B4XCanvas.B4XRect _r = null;
		_r = new B4XCanvas.B4XRect();
		// Converts position and size to corner coordinates: left 10, top 5, width 20, height 30
		// give the rectangle from 10,5 to 30,35.
		_r.Initialize(_left, _top, _left + _width, _top + _height);
		return _r;
	}

	/**
	 * Lets the user pick the grid colour in a dialog; the new colour is applied and saved only
	 * when OK is chosen.
	 */
	public static void _gridclr_mouseclicked(NodeWrapper.MouseEventWrapper _event) throws Exception {
		ResumableSub_gridclr_MouseClicked rsub = new ResumableSub_gridclr_MouseClicked(null, _event);
		rsub.resume(ba, null);
	}

	public static class ResumableSub_gridclr_MouseClicked extends BA.ResumableSub {
		public ResumableSub_gridclr_MouseClicked(main parent, NodeWrapper.MouseEventWrapper _event) {
			this.parent = parent;
			this._event = _event;
		}

		main parent;
		NodeWrapper.MouseEventWrapper _event;
		b4xdialog _dialog = null;
		b4xcolortemplate _colortemplate = null;
		Common.ResumableSubWrapper _rs = null;
		B4XViewWrapper _ok = null;
		B4XViewWrapper _cancel = null;
		int _result = 0;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						this.state = 1;
						_dialog = new b4xdialog();
						_colortemplate = new b4xcolortemplate();
						_colortemplate._initialize(ba);
						_colortemplate._setselectedcolor(parent._gridclr.getColor());
						_dialog._initialize(ba, (B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), parent._mainform.getRootPane().getObject()));
						_dialog._title = "Select Color";
						_rs = _dialog._showtemplate(_colortemplate, "OK", "", "CANCEL");
						_ok = _dialog._getbutton(B4XViewWrapper.XUI.DialogResponse_Positive);
						_cancel = _dialog._getbutton(B4XViewWrapper.XUI.DialogResponse_Cancel);
						// cancel on the left half, OK on the right half
						_cancel.SetLayoutAnimated(0, Common.DipToCurrent(2), _cancel.getTop(), _cancel.getParent().getWidth() / 2.0 - Common.DipToCurrent(4), _cancel.getHeight());
						// Places Cancel on the left half and OK on the right half of the button
						// bar, each 4 dip narrower than half and 2 dip in from its edge, with no
						// animation.
						_ok.SetLayoutAnimated(0, _ok.getParent().getWidth() / 2.0 + Common.DipToCurrent(2), _ok.getTop(), _ok.getParent().getWidth() / 2.0 - Common.DipToCurrent(4), _ok.getHeight());
						// Waits for the dialog's complete result; result[0] holds the dialog
						// response code.
						Common.WaitFor("complete", ba, this, _rs);
						this.state = 5;
						return;
					case 5:
						this.state = 1;
						_result = (Integer) result[0];
						break;
					case 1:
						this.state = 4;
						if (_result == B4XViewWrapper.XUI.DialogResponse_Positive) {
							this.state = 3;
						}
						break;
					case 3:
						this.state = 4;
						parent._gridclr.setColor(_colortemplate._getselectedcolor());
						_updateandsavesettings("gridcolor", _colortemplate._getselectedcolor());
						break;
					case 4:
						this.state = -1;
						break;
				}
			}
		}
	}

	public static String _imgsize_selectedindexchanged(int _index, Object _value) throws Exception {
		_updateandsavesettings("imgsize", _index);
		return "";
	}

	public static String _initsql() throws Exception {
		_sql1 = new SQL();
		_sql1.InitializeSQLite(File.getDirApp(), "data.db", false);
		_sql1.ExecQuerySingleResult("PRAGMA journal_mode = wal");
		return "";
	}

	public static String _loadcombos() throws Exception {
		// Items must exist before _loadsettings selects the saved indexes, and those indexes refer
		// to these positions, e.g. imgsize index 2 is 128.
		_resizecombo.getItems().AddAll(Common.ArrayToList(new String[]{"100%", "85%", "75%", "65%", "50%", "35%", "25%", "15%"}));
		_imgsize.getItems().AddAll(Common.ArrayToList(new String[]{"512", "256", "128", "64", "32", "16"}));
		return "";
	}

	/**
	 * Lets the user choose the export folder; cancelling leaves both the field and the settings
	 * unchanged.
	 */
	public static String _loadpath_mouseclicked(NodeWrapper.MouseEventWrapper _event) throws Exception {
		DirectoryChooserWrapper _dc = null;
		String _dir = "";
		_dc = new DirectoryChooserWrapper();
		_dc.Initialize();
		_dc.setInitialDirectory(BA.ObjectToString((_pathtf.getText().length() > 0) ? _pathtf.getText() : File.getDirApp()));
		_dir = _dc.Show(_mainform);
		if (_dir.length() == 0) {
			return "";
		}
		_pathtf.setText(_dir);
		_updateandsavesettings("savefilelocation", _dir);
		return "";
	}

	public static String _loadsettings() throws Exception {
		SQL.ResultSetWrapper _cursor = null;
		String _settings64 = "";
		String _encrypt = "";
		_cursor = _sql1.ExecQuery("SELECT set64 FROM settings WHERE id = 1");
		while (_cursor.NextRow()) {
			_settings64 = _cursor.GetString("set64");
		}
		_cursor.Close();
		// When the stored text fails codejs's base64 check, the defaults below are used instead of
		// the saved map.
		if (codejs._isvalidbase64(_settings64)) {
			_settingsmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) codejs._base64toobject(_settings64));
		} else {
			// Defaults: the export and load folders are the application folder, opening the folder
			// and the sound are on, the grid is off with a dark grey colour, resize is 100%, size
			// index 2 (128), and the frame interval is 60 ms. Keys are case-sensitive, e.g.
			// playSoundcheck.
			_settingsmap = Common.createMap(new Object[]{"savefilelocation", File.getDirApp(), "openfolder", true, "playSoundcheck", true, "drawgridcheck", false, "gridcolor", B4XViewWrapper.XUI.Color_ARGB(255, 91, 91, 91), "resizecombo", 0, "imgsize", 2, "framesslider", 60, "loadsprite", File.getDirApp()});
		}
		_pathtf.setText(BA.ObjectToString(_settingsmap.Get("savefilelocation")));
		_openfolder.setChecked(BA.ObjectToBoolean(_settingsmap.Get("openfolder")));
		_playsoundcheck.setChecked(BA.ObjectToBoolean(_settingsmap.Get("playSoundcheck")));
		_drawgridcheck.setChecked(BA.ObjectToBoolean(_settingsmap.Get("drawgridcheck")));
		_gridclr.setColor((int) BA.ObjectToNumber(_settingsmap.Get("gridcolor")));
		// Restored indexes and the slider value set up the controls before _appstart creates the
		// timer.
		_resizecombo.setSelectedIndex((int) BA.ObjectToNumber(_settingsmap.Get("resizecombo")));
		_imgsize.setSelectedIndex((int) BA.ObjectToNumber(_settingsmap.Get("imgsize")));
		_framesslider.setValue((int) BA.ObjectToNumber(_settingsmap.Get("framesslider")));
		_updateslidervalue((int) _framesslider.getValue());
		// A saved load folder that no longer exists falls back to the application folder.
		_lastdirsafe = BA.ObjectToString(_settingsmap.Get("loadsprite"));
		if (!File.IsDirectory(_lastdirsafe, "")) {
			_lastdirsafe = File.getDirApp();
		}
		_versionlbl.setText("   Sprite Maker v" + _appversion);
		// The user id persists in us.dat. An existing file is read back with _decrypttextsimple
		// and key text 10; otherwise a new 8-character id is generated, encoded with
		// _encrypttextsimple and written.
		if (File.Exists(File.getDirApp(), "us.dat")) {
			_userid = codejs._decrypttextsimple(File.ReadString(File.getDirApp(), "us.dat"), BA.NumberToString(10));
			Common.LogImpl("4589854", _userid, 0);
		} else {
			_userid = codejs._randomstring(8, false, false, true);
			_encrypt = codejs._encrypttextsimple(_userid, BA.NumberToString(10));
			File.WriteString(File.getDirApp(), "us.dat", _encrypt);
			Common.LogImpl("4589859", _encrypt, 0);
		}
		return "";
	}

	/**
	 * Adds one folder node with an 18 dip folder icon and one child per image with a 12 dip
	 * thumbnail. A null list adds the No sprites loaded placeholder instead, and an empty
	 * initialized list adds nothing. Any failure logs, warns and resets the workspace through
	 * _closeproject.
	 */
	public static String _loadtreeview(String _folder, List _sprites) throws Exception {
		TreeViewWrapper.ConcreteTreeItemWrapper _tiparent = null;
		String _spritefilename = "";
		B4XViewWrapper.B4XBitmapWrapper _itemicon = null;
		TreeViewWrapper.ConcreteTreeItemWrapper _ti = null;
		try {
			if (Common.Initialized(_sprites)) {
				// The placeholder is removed before the first real folder is added.
				_removefirsttreeitemifneeded();
				if (_sprites.getSize() > 0) {
					_tiparent = new TreeViewWrapper.ConcreteTreeItemWrapper();
					_tiparent.Initialize(ba, "tiparent", _getfoldername(_folder));
					_tiparent.setImage(B4XViewWrapper.XUI.LoadBitmapResize(File.getDirAssets(), "openf.png", Common.DipToCurrent(18), Common.DipToCurrent(18), true).getObject());
					for (int _i = 0; _i <= _sprites.getSize() - 1; _i++) {
						_spritefilename = BA.ObjectToString(_sprites.Get(_i));
						_itemicon = B4XViewWrapper.XUI.LoadBitmapResize(_folder, _spritefilename, Common.DipToCurrent(12), Common.DipToCurrent(12), true);
						_ti = new TreeViewWrapper.ConcreteTreeItemWrapper();
						_ti.Initialize(ba, "ti", _spritefilename);
						_ti.setImage(_itemicon.getObject());
						_tiparent.getChildren().Add(_ti.getObject());
					}
					_spritetreeview.getRoot().getChildren().Add(_tiparent.getObject());
				}
			} else {
				_ti = new TreeViewWrapper.ConcreteTreeItemWrapper();
				_ti.Initialize(ba, "", "No sprites loaded");
				_spritetreeview.getRoot().getChildren().Add(_ti.getObject());
			}
		} catch (Exception e) {
			ba.setLastException(e);
			Common.LogImpl("4786456", BA.ObjectToString(Common.LastException(ba)), 0);
			B4XViewWrapper.XUI.MsgboxAsync(ba, "Error, something went wrong, try to run as Administrator!", "Error");
			_closeproject();
		}
		return "";
	}

	/**
	 * Builds the tree the same way as _loadtreeview and is used while restoring a project; on
	 * failure it only logs and warns, so the loaded lists stay in place.
	 */
	public static String _loadtreeviewfrominsideimages(String _folder, List _sprites) throws Exception {
		TreeViewWrapper.ConcreteTreeItemWrapper _tiparent = null;
		String _spritefilename = "";
		B4XViewWrapper.B4XBitmapWrapper _itemicon = null;
		TreeViewWrapper.ConcreteTreeItemWrapper _ti = null;
		try {
			if (Common.Initialized(_sprites)) {
				_removefirsttreeitemifneeded();
				if (_sprites.getSize() > 0) {
					_tiparent = new TreeViewWrapper.ConcreteTreeItemWrapper();
					_tiparent.Initialize(ba, "tiparent", _getfoldername(_folder));
					_tiparent.setImage(B4XViewWrapper.XUI.LoadBitmapResize(File.getDirAssets(), "openf.png", Common.DipToCurrent(18), Common.DipToCurrent(18), true).getObject());
					for (int _i = 0; _i <= _sprites.getSize() - 1; _i++) {
						_spritefilename = BA.ObjectToString(_sprites.Get(_i));
						_itemicon = B4XViewWrapper.XUI.LoadBitmapResize(_folder, _spritefilename, Common.DipToCurrent(12), Common.DipToCurrent(12), true);
						_ti = new TreeViewWrapper.ConcreteTreeItemWrapper();
						_ti.Initialize(ba, "ti", _spritefilename);
						_ti.setImage(_itemicon.getObject());
						_tiparent.getChildren().Add(_ti.getObject());
					}
					_spritetreeview.getRoot().getChildren().Add(_tiparent.getObject());
				}
			} else {
				_ti = new TreeViewWrapper.ConcreteTreeItemWrapper();
				_ti.Initialize(ba, "", "No sprites loaded");
				_spritetreeview.getRoot().getChildren().Add(_ti.getObject());
			}
		} catch (Exception e) {
			ba.setLastException(e);
			Common.LogImpl("41507352", BA.ObjectToString(Common.LastException(ba)), 0);
			B4XViewWrapper.XUI.MsgboxAsync(ba, "Error, something went wrong!", "Error");
		}
		return "";
	}

	/**
	 * Saves the window position to pos.txt for _setposition on the next start; the event is not
	 * consumed, so the window still closes.
	 */
	public static String _mainform_closerequest(NodeWrapper.ConcreteEventWrapper _event) throws Exception {
		File.WriteMap(File.getDirApp(), "pos.txt", Common.createMap(new Object[]{"left", _mainform.getWindowLeft(), "top", _mainform.getWindowTop()}));
		return "";
	}

	// Sorts names by the first number in each; returns the input unchanged if any name has no number.
	public static List _numbersortstring(List _strings) throws Exception {
		// Example: run10.png, run2.png and run1.png give the numbers 10, 2 and 1, sorted to 1, 2,
		// 10, so the result is run1.png, run2.png, run10.png. Only the first run of digits counts,
		// so walk2_v3 sorts as 2.
		List _numbers = null;
		List _sorted = null;
		Regex.MatcherWrapper _matcher = null;
		int _matchindex = 0;
		_numbers = new List();
		_sorted = new List();
		_numbers.Initialize();
		_sorted.Initialize();
		for (int _index = 0; _index <= _strings.getSize() - 1; _index++) {
			_matcher = Regex.Matcher("\\d+", BA.ObjectToString(_strings.Get(_index)));
			if (_matcher.Find()) {
				_numbers.Add((int) Double.parseDouble(_matcher.getMatch()));
			}
		}
		// Sorting happens only when every name produced a number; otherwise the input list is
		// returned as it is.
		if (_numbers.getSize() == _strings.getSize()) {
			_numbers.Sort(true);
			for (int _a = 0; _a <= _numbers.getSize() - 1; _a++) {
				_matchindex = 0;
				// For each sorted number the first name with that number not yet taken is used, so
				// names sharing a number keep the order in which they were listed.
				for (int _b = 0; _b <= _strings.getSize() - 1; _b++) {
					_matcher = Regex.Matcher("\\d+", BA.ObjectToString(_strings.Get(_b)));
					if (_matcher.Find() && (int) Double.parseDouble(_matcher.getMatch()) == (int) BA.ObjectToNumber(_numbers.Get(_a)) && _sorted.IndexOf(_strings.Get(_b)) == -1) {
						_matchindex = _b;
						break;
					}
				}
				_sorted.Add(_strings.Get(_matchindex));
			}
			return _sorted;
		}
		return _strings;
	}

	public static String _openfolder_checkedchange(boolean _newvalue) throws Exception {
		_updateandsavesettings("openfolder", _newvalue);
		return "";
	}

	/**
	 * Closes the dialog and consumes the click so that it does not reach the views under the
	 * panel.
	 */
	public static String _openprojectcancel_mouseclicked(NodeWrapper.MouseEventWrapper _event) throws Exception {
		_closeopendialog();
		_event.Consume();
		return "";
	}

	/**
	 * Plays name.mp3 from the assets folder, creating a new player on each call.
	 */
	public static String _playsound(String _name) throws Exception {
		MediaPlayerWrapper _mp = null;
		_mp = new MediaPlayerWrapper();
		_mp.Initialize(ba, "", B4XViewWrapper.XUI.FileUri(File.getDirAssets(), _name + ".mp3"));
		_mp.setCycleCount(0);
		_mp.Play();
		return "";
	}

	public static String _playsoundcheck_checkedchange(boolean _newvalue) throws Exception {
		_updateandsavesettings("playSoundcheck", _newvalue);
		return "";
	}

	/**
	 * Sets up each module's globals in a fixed order, once per process; a checked exception is
	 * rethrown unchecked, so the catch in start ends the program.
	 */
	public static void initializeProcessGlobals() {
		if (!processGlobalsRun) {
			processGlobalsRun = true;
			try {
				dateutils._process_globals();
				cssutils._process_globals();
				_process_globals();
				codejs._process_globals();
				httputils2service._process_globals();
				b4xcollections._process_globals();
				xuiviewsutils._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Gives every global a fresh value. The view wrappers start empty and are usable only after
	 * _appstart has loaded the layout; the remote-service fields are plain strings kept here.
	 */
	public static String _process_globals() throws Exception {
		_appversion = "0.01";
		_appurl = "https://spritemaker.example";
		_fx = new JFX();
		_mainform = new Form();
		_animtimer = new Timer();
		_userid = "";
		_xui = new B4XViewWrapper.XUI();
		_sql1 = new SQL();
		_btnpnl1 = new B4XViewWrapper();
		_btnpnl2 = new B4XViewWrapper();
		_btnpnl3 = new B4XViewWrapper();
		_btnpnl4 = new B4XViewWrapper();
		_btnpnl6 = new B4XViewWrapper();
		_btnpnl7 = new B4XViewWrapper();
		_btnpnl8 = new B4XViewWrapper();
		_btnpnl9 = new B4XViewWrapper();
		_lbl7 = new B4XViewWrapper();
		_lbl14 = new B4XViewWrapper();
		_playsoundcheck = new B4XViewWrapper();
		_versionlbl = new B4XViewWrapper();
		_openfolder = new B4XViewWrapper();
		_pathtf = new B4XViewWrapper();
		_multilinecheck = new B4XViewWrapper();
		_gridclr = new B4XViewWrapper();
		_rightpnl = new B4XViewWrapper();
		_drawgridcheck = new B4XViewWrapper();
		_framesamount = new B4XViewWrapper();
		_animpnl = new B4XViewWrapper();
		_spritepnl = new B4XViewWrapper();
		_resizecombo = new ComboBoxWrapper();
		_imgsize = new ComboBoxWrapper();
		_maxrowcombo = new ComboBoxWrapper();
		_selectedtreeitem = new TreeViewWrapper.ConcreteTreeItemWrapper();
		_spritetreeview = new TreeViewWrapper();
		_dirlist = new List();
		_sorteddirlist = new List();
		_panellist = new List();
		_animtimerlist = new List();
		_lastdirsafe = "";
		_framesslider = new SliderWrapper();
		_spritecnv = new B4XCanvas();
		_animcnv = new B4XCanvas();
		_framescount = 0;
		_updateavailable = false;
		_bc = new bctoast();
		_settingsmap = new Map();
		_openedprojectid = "";
		_mysqlclass = new mysql();
		_emailaddress = "contact@spritemaker.example";
		_domain = "http://www.spritemaker.example/";
		_phpfile = "spmakerphp.php";
		_comstr = "?action=";
		_versiontable = "settings";
		_getversions = "getversions";
		_usertable = "users";
		_userappstarupdate = "userappstarupdate";
		_userspritecreate = "userspritecreateupdate";
		_uploaduser = "uploaduser";
		_projectloadlistview = new customlistview();
		_projectloadpnl = new B4XViewWrapper();
		return "";
	}

	/**
	 * Loads a saved project: hides the list, clears the workspace, copies the stored folder and
	 * image lists into the parallel lists, keeps the id for later updates, rebuilds one tree node
	 * per folder and selects the first. Any failure resets the workspace again and explains that
	 * the sprite files must still be where they were.
	 */
	public static String _projectloadlistview_itemclick(int _index, Object _value) throws Exception {
		Map _m = null;
		try {
			_closeopendialog();
			_closeproject();
			_m = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (java.util.Map) _value);
			_dirlist.AddAll((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _m.Get("folderlist")));
			_sorteddirlist.AddAll((List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _m.Get("imagelist")));
			_openedprojectid = BA.ObjectToString(_m.Get("id"));
			for (int _i = 0; _i <= _dirlist.getSize() - 1; _i++) {
				_loadtreeviewfrominsideimages(BA.ObjectToString(_dirlist.Get(_i)), (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _sorteddirlist.Get(_i)));
			}
			_selectfirsttreeitemfromtreeview();
		} catch (Exception e) {
			ba.setLastException(e);
			_closeproject();
			B4XViewWrapper.XUI.MsgboxAsync(ba, "Error, the project could not be loaded. Make sure you have not moved the sprites from their original location. The project will not load if you have removed the files.", "Error");
			Common.LogImpl("41441808", BA.ObjectToString(Common.LastException(ba)), 0);
		}
		return "";
	}

	/**
	 * Consumes clicks on the project panel so that they do not reach the views behind it.
	 */
	public static String _projectloadpnl_mouseclicked(NodeWrapper.MouseEventWrapper _event) throws Exception {
		_event.Consume();
		return "";
	}

	/**
	 * Rebuilds the whole tree from the parallel lists in their current order.
	 */
	public static String _reloadsprites() throws Exception {
		String _folderpath = "";
		_spritetreeview.getRoot().getChildren().Clear();
		for (int _i = 0; _i <= _dirlist.getSize() - 1; _i++) {
			_folderpath = BA.ObjectToString(_dirlist.Get(_i));
			_loadtreeview(_folderpath, (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _sorteddirlist.Get(_i)));
		}
		return "";
	}

	/**
	 * Clears the tree only when its single root child is the placeholder, so real folders are not
	 * removed here.
	 */
	public static String _removefirsttreeitemifneeded() throws Exception {
		TreeViewWrapper.ConcreteTreeItemWrapper _ti = null;
		if (_spritetreeview.getRoot().getChildren().getSize() == 1) {
			_ti = (TreeViewWrapper.ConcreteTreeItemWrapper) AbsObjectWrapper.ConvertToWrapper(new TreeViewWrapper.ConcreteTreeItemWrapper(), (TreeItem) _spritetreeview.getRoot().getChildren().Get(0));
			if (_ti.getText().equals("No sprites loaded")) {
				_spritetreeview.getRoot().getChildren().Clear();
			}
		}
		return "";
	}

	public static String _resizecombo_selectedindexchanged(int _index, Object _value) throws Exception {
		_updateandsavesettings("resizecombo", _index);
		return "";
	}

	public static String _selectfirsttreeitemfromtreeview() throws Exception {
		JavaObject _jo = null;
		TreeViewWrapper.ConcreteTreeItemWrapper _firstitem = null;
		try {
			_jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _spritetreeview.getObject());
			_firstitem = (TreeViewWrapper.ConcreteTreeItemWrapper) AbsObjectWrapper.ConvertToWrapper(new TreeViewWrapper.ConcreteTreeItemWrapper(), (TreeItem) _spritetreeview.getRoot().getChildren().Get(0));
			// Selects through the JavaFX TreeView selection model by a reflective call; an empty
			// tree throws on Get(0), and the error is only logged.
			_jo.RunMethodJO("getSelectionModel", (Object[]) Common.Null).RunMethod("select", new Object[]{_firstitem.getObject()});
		} catch (Exception e) {
			ba.setLastException(e);
			Common.LogImpl("42097158", BA.ObjectToString(Common.LastException(ba)), 0);
		}
		return "";
	}

	/**
	 * Same as the method above but selects the last root child, which after _addspritesloadnow is
	 * the folder just added.
	 */
	public static String _selecttreeitemfromtreeview() throws Exception {
		JavaObject _jo = null;
		TreeViewWrapper.ConcreteTreeItemWrapper _lastitem = null;
		try {
			_jo = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _spritetreeview.getObject());
			_lastitem = (TreeViewWrapper.ConcreteTreeItemWrapper) AbsObjectWrapper.ConvertToWrapper(new TreeViewWrapper.ConcreteTreeItemWrapper(), (TreeItem) _spritetreeview.getRoot().getChildren().Get(_spritetreeview.getRoot().getChildren().getSize() - 1));
			_jo.RunMethodJO("getSelectionModel", (Object[]) Common.Null).RunMethod("select", new Object[]{_lastitem.getObject()});
		} catch (Exception e) {
			ba.setLastException(e);
			Common.LogImpl("42031622", BA.ObjectToString(Common.LastException(ba)), 0);
		}
		return "";
	}

	/**
	 * Applies each saved coordinate only when its key is present.
	 */
	public static String _setposition() throws Exception {
		Map _m = null;
		if (File.Exists(File.getDirApp(), "pos.txt")) {
			_m = File.ReadMap(File.getDirApp(), "pos.txt");
			if (_m.ContainsKey("left")) {
				_mainform.setWindowLeft(BA.ObjectToNumber(_m.Get("left")));
			}
			if (_m.ContainsKey("top")) {
				_mainform.setWindowTop(BA.ObjectToNumber(_m.Get("top")));
			}
		}
		return "";
	}

	/**
	 * Switches the slider range between a maximum of 100 and one of 1000.
	 */
	public static String _sliderextend_checkedchange(boolean _newvalue) throws Exception {
		if (_newvalue) {
			_framesslider.setMaxValue(1000.0);
		} else {
			_framesslider.setMaxValue(100.0);
		}
		return "";
	}

	/**
	 * Updates the previews for a new selection: a folder node draws all its frames and starts the
	 * animation, and a sprite node draws that image alone and stops the animation.
	 */
	public static String _spritetreeview_selecteditemchanged(TreeViewWrapper.ConcreteTreeItemWrapper _item) throws Exception {
		int _index = 0;
		String _foldername = "";
		_selectedtreeitem = _item;
		// Returns early when nothing is selected, after storing that state so the delete action
		// sees it.
		if (Common.NotInitialized(_selectedtreeitem)) {
			return "";
		}
		// a folder node: show the whole strip and animate it
		if (_selectedtreeitem.getParent().equals(_spritetreeview.getRoot())) {
			// Finds the folder by comparing the node text with the last path segment of each
			// stored path; the placeholder matches none, so nothing is drawn.
			_index = -1;
			for (int _i = 0; _i <= _dirlist.getSize() - 1; _i++) {
				_foldername = _getfoldername(BA.ObjectToString(_dirlist.Get(_i)));
				if (_selectedtreeitem.getText().equals(_foldername)) {
					_index = _i;
					break;
				}
			}
			if (_index > -1) {
				_createspriteanddraw(BA.ObjectToString(_dirlist.Get(_index)), (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _sorteddirlist.Get(_index)));
				_startanimation(BA.ObjectToString(_dirlist.Get(_index)), (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _sorteddirlist.Get(_index)));
			}
			return "";
		}
		_spritecnv.ClearRect(_spritecnv.getTargetRect());
		// a single sprite node
		if (_selectedtreeitem.getParent().getParent().equals(_spritetreeview.getRoot())) {
			_index = -1;
			for (int _i = 0; _i <= _dirlist.getSize() - 1; _i++) {
				_foldername = _getfoldername(BA.ObjectToString(_dirlist.Get(_i)));
				if (_selectedtreeitem.getParent().getText().equals(_foldername)) {
					_index = _i;
					break;
				}
			}
			if (_index > -1) {
				_drawsinglesprite(BA.ObjectToString(_dirlist.Get(_index)), _selectedtreeitem.getText());
			}
		}
		_spritecnv.Invalidate();
		// Emptying the frame list makes timer ticks draw nothing until another folder is selected.
		_animtimerlist.Clear();
		_animcnv.ClearRect(_animcnv.getTargetRect());
		_animcnv.Invalidate();
		return "";
	}

	/**
	 * Reports a finished export through _mysqlclass after a 1 s pause; the boolean result and any
	 * error are only logged.
	 */
	public static void _spriteupdateuser() throws Exception {
		ResumableSub_spriteUpdateUser rsub = new ResumableSub_spriteUpdateUser(null);
		rsub.resume(ba, null);
	}

	public static class ResumableSub_spriteUpdateUser extends BA.ResumableSub {
		public ResumableSub_spriteUpdateUser(main parent) {
			this.parent = parent;
		}

		main parent;
		boolean _success = false;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				try {
					switch (state) {
						case -1:
							return;
						case 0:
							this.state = 1;
							break;
						case 1:
							this.state = 6;
							this.catchState = 5;
							this.state = 3;
							break;
						case 3:
							this.state = 6;
							this.catchState = 5;
							Common.Sleep(ba, this, 1000);
							this.state = 7;
							return;
						case 7:
							this.state = 6;
							Common.WaitFor("complete", ba, this, parent._mysqlclass._userspritecreate(parent._userid));
							this.state = 8;
							return;
						case 8:
							this.state = 6;
							_success = (Boolean) result[0];
							Common.LogImpl("4262148", BA.ObjectToString(_success), 0);
							break;
						case 5:
							this.state = 6;
							this.catchState = 0;
							Common.LogImpl("4262150", BA.ObjectToString(Common.LastException(ba)), 0);
							break;
						case 6:
							this.state = -1;
							this.catchState = 0;
							break;
					}
				} catch (Exception e) {
					if (this.catchState == 0) {
						throw e;
					}
					this.state = this.catchState;
					ba.setLastException(e);
				}
			}
		}
	}

	/**
	 * Loads each image of the folder at full size into _animtimerlist and restarts the counter;
	 * the timer then cycles through them.
	 */
	public static String _startanimation(String _folder, List _sprites) throws Exception {
		_framescount = 0;
		_animtimerlist.Clear();
		for (int _i = 0; _i <= _sprites.getSize() - 1; _i++) {
			_animtimerlist.Add(B4XViewWrapper.XUI.LoadBitmap(_folder, BA.ObjectToString(_sprites.Get(_i))).getObject());
		}
		return "";
	}

	/**
	 * Stores one value, serializes the whole settings map to base64 and writes it to row 1 with
	 * UPDATE, which changes nothing when that row does not exist. Example: choosing the third size
	 * item stores imgsize = 2.
	 */
	public static String _updateandsavesettings(String _id, Object _obj) throws Exception {
		String _s64 = "";
		_settingsmap.Put(_id, _obj);
		_s64 = codejs._objecttobase64(_settingsmap.getObject());
		_sql1.ExecNonQuery2("UPDATE settings SET set64 = ? WHERE id = 1", Common.ArrayToList(new Object[]{_s64}));
		return "";
	}

	/**
	 * Sets the slider and shows its value in the label; _loadsettings calls it with the saved
	 * interval.
	 */
	public static String _updateslidervalue(int _value) throws Exception {
		_framesslider.setValue(_value);
		_framesamount.setText(BA.NumberToString(_framesslider.getValue()));
		return "";
	}

	/**
	 * Runs two remote calls in sequence, user upload and then app-start update, each after a 1 s
	 * pause; results and errors are only logged.
	 */
	public static void _uploaduserandappstartupdate() throws Exception {
		ResumableSub_uploadUserandAppStartUpdate rsub = new ResumableSub_uploadUserandAppStartUpdate(null);
		rsub.resume(ba, null);
	}

	public static class ResumableSub_uploadUserandAppStartUpdate extends BA.ResumableSub {
		public ResumableSub_uploadUserandAppStartUpdate(main parent) {
			this.parent = parent;
		}

		main parent;
		boolean _success = false;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				try {
					switch (state) {
						case -1:
							return;
						case 0:
							this.state = 1;
							break;
						case 1:
							this.state = 6;
							this.catchState = 5;
							this.state = 3;
							break;
						case 3:
							this.state = 6;
							this.catchState = 5;
							Common.Sleep(ba, this, 1000);
							this.state = 7;
							return;
						case 7:
							this.state = 6;
							Common.WaitFor("complete", ba, this, parent._mysqlclass._userupload(parent._userid));
							this.state = 8;
							return;
						case 8:
							this.state = 6;
							_success = (Boolean) result[0];
							Common.LogImpl("4196612", BA.ObjectToString(_success), 0);
							Common.Sleep(ba, this, 1000);
							this.state = 9;
							return;
						case 9:
							this.state = 6;
							Common.WaitFor("complete", ba, this, parent._mysqlclass._userappstart(parent._userid));
							this.state = 10;
							return;
						case 10:
							this.state = 6;
							_success = (Boolean) result[0];
							Common.LogImpl("4196615", BA.ObjectToString(_success), 0);
							break;
						case 5:
							this.state = 6;
							this.catchState = 0;
							Common.LogImpl("4196617", BA.ObjectToString(Common.LastException(ba)), 0);
							break;
						case 6:
							this.state = -1;
							this.catchState = 0;
							break;
					}
				} catch (Exception e) {
					if (this.catchState == 0) {
						throw e;
					}
					this.state = this.catchState;
					ba.setLastException(e);
				}
			}
		}
	}
}
