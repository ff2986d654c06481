package b.b.e;

import org.xutils.ex.HttpException;

/** Stand-in for the app's short-named http error (an HTTP error status): xUtils 3's HttpException. */
public class d extends HttpException {
    public d(int code, String message) {
        super(code, message);
    }
}
