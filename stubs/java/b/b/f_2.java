package b.b;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

/**
 * Stand-in for the app's short-named http and image manager: hands on to xUtils 3
 * (x.http(), x.app(), x.image()).
 */
public final class f_2 {

    private static final f_2 manager = new f_2();

    public static void init(Application app) {
        x.Ext.init(app);
    }

    /** The http manager. */
    public static f_2 d() {
        return manager;
    }

    /** The Application context. */
    public static Context b() {
        return x.app();
    }

    /** The image manager. */
    public static f_2 e() {
        return manager;
    }

    /** Sends the request as a POST; the callback runs on the main thread. */
    public b.b.b.a_2.c b(b.b.f.f_2 params, final b.b.b.a_2.e<String> callback) {
        final Callback.Cancelable cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.a(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    ex = new b.b.e.d(httpEx.getCode(), httpEx.getMessage());
                }
                callback.a(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.a(new b.b.b.a_2.d(cex.getMessage()));
            }

            @Override
            public void onFinished() {
                callback.a();
            }
        });
        return new b.b.b.a_2.c() {
            @Override
            public void b() {
                cancelable.cancel();
            }
        };
    }

    /** Loads the picture at url into the view with the given options. */
    public void a(ImageView view, String url, b.b.g.g options) {
        x.image().bind(view, url, options.options);
    }
}
