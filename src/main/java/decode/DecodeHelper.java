package decode;

public class DecodeHelper extends ResponseFrame {
    public static int seed2 = 1;
    public static int cursor;

    static {
        initTable2();
        int con = seed2 + 83;
        cursor = con % 128;
        if (!(con % 2 == 0)) {
            throw null;
        }
    }

    // Hands a fresh 4124-char buffer to the shared decoder.
    public static void initTable2() {
        androidx.fragment.app.d_2.g("",
                "ISO-8859-1", new char[4124], 0, 4124);
    }
}
