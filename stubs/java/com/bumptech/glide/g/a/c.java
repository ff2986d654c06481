package com.bumptech.glide.g.a;

import com.bumptech.glide.request.animation.GlideAnimation;

/** Stand-in for the app's short-named Glide animation type: holds Glide 3.7.0's GlideAnimation. */
public class c {

    public final GlideAnimation<?> animation;

    public c(GlideAnimation<?> animation) {
        this.animation = animation;
    }
}
