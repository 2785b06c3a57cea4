// Stand-in for the B4J runtime's File: DirApp is the folder the program runs in, DirAssets the
// Files folder on the class path; text, maps (as properties) and output streams.
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

public class File {
	private static final String ASSETS = "AssetsDir";

	public static String getDirApp() {
		return System.getProperty("user.dir");
	}

	public static String getDirAssets() {
		return ASSETS;
	}

	public static String Combine(String dir, String fileName) {
		return new java.io.File(dir, fileName).getPath();
	}

	/** The URL of a file; for DirAssets, of the resource Files/name on the class path. */
	public static String getUri(String dir, String fileName) throws IOException {
		if (ASSETS.equals(dir)) {
			URL url = File.class.getResource("/Files/" + fileName);
			if (url == null) {
				throw new IOException("Asset not found: " + fileName);
			}
			return url.toString();
		}
		return new java.io.File(dir, fileName).toURI().toString();
	}

	public static InputStream OpenInputStream(String dir, String fileName) throws IOException {
		return ASSETS.equals(dir) ? new URL(getUri(dir, fileName)).openStream() : new FileInputStream(new java.io.File(dir, fileName));
	}

	/**
	 * For DirAssets this checks a folder named by the marker string under the working folder, not
	 * the class path, unlike B4J, which finds assets.
	 */
	public static boolean Exists(String dir, String fileName) {
		return new java.io.File(dir, fileName).exists();
	}

	public static boolean IsDirectory(String dir, String fileName) {
		return new java.io.File(dir, fileName).isDirectory();
	}

	/** The names of the files in the folder, or an empty list when it can't be read. */
	public static List ListFiles(String dir) {
		String[] names = new java.io.File(dir).list();
		List l = new List();
		l.Initialize();
		if (names != null) {
			l.getObject().addAll(Arrays.asList(names));
		}
		return l;
	}

	public static void MakeDir(String parent, String dir) {
		new java.io.File(parent, dir).mkdirs();
	}

	public static String ReadString(String dir, String fileName) throws IOException {
		try (InputStream in = OpenInputStream(dir, fileName)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void WriteString(String dir, String fileName, String text) throws IOException {
		Files.write(new java.io.File(dir, fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static Map ReadMap(String dir, String fileName) throws IOException {
		Properties p = new Properties();
		try (InputStream in = OpenInputStream(dir, fileName)) {
			p.load(in);
		}
		Map m = new Map();
		m.Initialize();
		m.getObject().putAll(p);
		return m;
	}

	public static void WriteMap(String dir, String fileName, Map map) throws IOException {
		Properties p = new Properties();
		for (Object key : map.getObject().keySet()) {
			p.setProperty(String.valueOf(key), String.valueOf(map.Get(key)));
		}
		try (OutputStream out = new FileOutputStream(new java.io.File(dir, fileName))) {
			p.store(out, null);
		}
	}

	public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
		return AbsObjectWrapper.ConvertToWrapper(new OutputStreamWrapper(), new FileOutputStream(new java.io.File(dir, fileName), append));
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
		public void Close() throws IOException {
			getObject().close();
		}
	}
}
