// Stand-in for the B4X library module httputils2service: the program only sets up its process globals.
package b4j.example;

public class httputils2service {
	public static String _process_globals() throws Exception {
		return "";
	}
}
