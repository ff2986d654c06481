package com.bumptech.glide.g.b;

import com.bumptech.glide.g.a.c;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/** Stand-in for the app's short-named Glide target of a given size: Glide 3.7.0's SimpleTarget. */
public abstract class j<T> extends SimpleTarget<T> {

    public j(int width, int height) {
        super(width, height);
    }

    /** Receives the loaded resource. */
    public abstract void a(T resource, c animation);

    @Override
    public void onResourceReady(T resource, GlideAnimation<? super T> animation) {
        a(resource, new c(animation));
    }
}
