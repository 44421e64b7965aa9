package app.decode;

public class CharTable {
	// Runs the table setup once, when the class is loaded.
	static {
		initTable();
	}
	static void initTable() {
		androidx.fragment.app.d_2.g("",
				"ISO-8859-1", new char[2593], 0, 2593);
	}
}
