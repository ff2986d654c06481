package b.b.b.b;

import org.xutils.common.util.MD5;

/** Stand-in for the app's short-named MD5 helper: hands on to xUtils 3's MD5. */
public final class g {
    /** MD5 of the text, lower-case hex. */
    public static String a(String text) {
        return MD5.md5(text);
    }
}
