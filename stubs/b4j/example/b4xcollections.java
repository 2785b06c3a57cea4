// Stand-in for the B4X library module b4xcollections: the program only sets up its process globals.
package b4j.example;

public class b4xcollections {
	public static String _process_globals() throws Exception {
		return "";
	}
}
