package b.b.g;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;

/** Stand-in for the app's short-named image options and their builder: xUtils 3's ImageOptions. */
public class g {

    public final ImageOptions options;

    g(ImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final ImageOptions.Builder builder = new ImageOptions.Builder();

        /** Size in px. */
        public a_2 a(int width, int height) {
            builder.setSize(width, height);
            return this;
        }

        /** Corner radius in px. */
        public a_2 a(int radius) {
            builder.setRadius(radius);
            return this;
        }

        /** Crop to the size. */
        public a_2 a(boolean crop) {
            builder.setCrop(crop);
            return this;
        }

        public a_2 b(ImageView.ScaleType scaleType) {
            builder.setImageScaleType(scaleType);
            return this;
        }

        /** Keep loaded pictures in the memory cache. */
        public a_2 h(boolean useMemCache) {
            builder.setUseMemCache(useMemCache);
            return this;
        }

        /** The picture shown while loading. */
        public a_2 b(int loadingDrawableId) {
            builder.setLoadingDrawableId(loadingDrawableId);
            return this;
        }

        /** The picture shown when loading fails. */
        public a_2 c(int failureDrawableId) {
            builder.setFailureDrawableId(failureDrawableId);
            return this;
        }

        public g b() {
            return new g(builder.build());
        }
    }
}
