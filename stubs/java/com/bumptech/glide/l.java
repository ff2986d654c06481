package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for the app's short-named Glide entry and its request chain: hands on to Glide 3.7.0
 * (Glide.with, load, placeholder, error, into, asBitmap).
 */
public class l {

    private final RequestManager manager;
    private DrawableRequestBuilder<?> request;
    private BitmapTypeRequest<?> bitmapRequest;

    private l(RequestManager manager) {
        this.manager = manager;
    }

    public static l a(Context context) {
        return new l(Glide.with(context));
    }

    public static l c(Context context) {
        return a(context);
    }

    /** The model: a URL String or a drawable resource Integer. */
    public l a(Object model) {
        request = manager.load(model);
        return this;
    }

    /** The placeholder picture. */
    public l d(int placeholderId) {
        request = request.placeholder(placeholderId);
        return this;
    }

    /** The picture shown when loading fails. */
    public l j(int errorId) {
        request = request.error(errorId);
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }

    /** Loads as a bitmap. */
    public l j() {
        bitmapRequest = ((DrawableTypeRequest<?>) request).asBitmap();
        return this;
    }

    public void b(com.bumptech.glide.g.b.j<Bitmap> target) {
        bitmapRequest.into(target);
    }
}
