package b.b.f;

import org.xutils.http.RequestParams;

import java.io.File;

/** Stand-in for the app's short-named request parameters: xUtils 3's RequestParams. */
public class f_2 extends RequestParams {

    public f_2(String url) {
        super(url);
    }

    /** A form field of the body. */
    public void d(String name, String value) {
        addBodyParameter(name, value);
    }

    /** A header. */
    public void b(String name, String value) {
        addHeader(name, value);
    }

    /** A file part; the body goes as multipart. */
    public void a(String name, File file) {
        setMultipart(true);
        addBodyParameter(name, file);
    }
}
