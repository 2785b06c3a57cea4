/*
 * The client of the program's web service (the name is historical: the service keeps its data in
 * MySQL). Each call builds the address from main's _domain, _phpfile, _comstr and action fields,
 * reads the answer off the FX thread, parses its JSON and completes on the FX thread: the version
 * call with the answer's Map, the user calls with its success flag. A failed call completes with an
 * empty Map or false and logs the error.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.collections.JSONParser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import javafx.application.Platform;

public class mysql {
	private BA ba;

	public String _initialize(BA _ba) throws Exception {
		ba = _ba;
		return "";
	}

	public Common.ResumableSubWrapper _getappversion() throws Exception {
		return _call(main._getversions + "&table=" + main._versiontable, false);
	}

	public Common.ResumableSubWrapper _userupload(String _userid) throws Exception {
		return _useraction(main._uploaduser, _userid);
	}

	public Common.ResumableSubWrapper _userappstart(String _userid) throws Exception {
		return _useraction(main._userappstarupdate, _userid);
	}

	public Common.ResumableSubWrapper _userspritecreate(String _userid) throws Exception {
		return _useraction(main._userspritecreate, _userid);
	}

	private Common.ResumableSubWrapper _useraction(String _action, String _userid) throws Exception {
		return _call(_action + "&table=" + main._usertable + "&userid=" + URLEncoder.encode(_userid, StandardCharsets.UTF_8), true);
	}

	private Common.ResumableSubWrapper _call(String _query, boolean _successonly) throws Exception {
		ResumableSub_call rsub = new ResumableSub_call(this, main._domain + main._phpfile + main._comstr + _query, _successonly);
		rsub.resume(ba, null);
		return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
	}

	public static class ResumableSub_call extends BA.ResumableSub {
		public ResumableSub_call(mysql parent, String _url, boolean _successonly) {
			this.parent = parent;
			this._url = _url;
			this._successonly = _successonly;
		}

		mysql parent;
		String _url;
		boolean _successonly;
		Map _m = null;

		@Override
		public void resume(BA ba, Object[] result) throws Exception {
			while (true) {
				switch (state) {
					case -1:
						return;
					case 0:
						this.state = 1;
						// Resumes with the answer's text, or with an empty text when the call failed.
						_download(ba, this, _url);
						return;
					case 1:
						this.state = -1;
						_m = new Map();
						_m.Initialize();
						try {
							JSONParser _parser = new JSONParser();
							_parser.Initialize((String) result[0]);
							_m = _parser.NextObject();
						} catch (Exception e) {
							Common.LogImpl("mysql", _url + ": " + e, 0);
						}
						if (_m.getObject() == null) {
							_m.Initialize();
						}
						if (_successonly) {
							Common.ReturnFromResumableSub(this, _m.ContainsKey("success") && BA.ObjectToBoolean(_m.Get("success")));
						} else {
							Common.ReturnFromResumableSub(this, _m);
						}
						break;
				}
			}
		}
	}

	/**
	 * Reads the page on a new thread and resumes the sub on the FX thread with its text.
	 */
	private static void _download(final BA ba, final BA.ResumableSub _rsub, final String _url) {
		new Thread(() -> {
			String _text = "";
			try {
				HttpURLConnection _con = (HttpURLConnection) new URL(_url).openConnection();
				_con.setConnectTimeout(10000);
				_con.setReadTimeout(10000);
				try (InputStream _in = _con.getInputStream()) {
					_text = new String(_in.readAllBytes(), StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				Common.LogImpl("mysql", _url + ": " + e, 0);
			}
			final String _page = _text;
			Platform.runLater(() -> {
				try {
					_rsub.resume(ba, new Object[]{_page});
				} catch (Exception e) {
					BA.printException(e, true);
				}
			});
		}).start();
	}
}
