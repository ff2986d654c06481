/*
 * Loads remote images into ImageViews through the xUtils image loader and masks a local bitmap to
 * a circle. Each load method builds its own ImageOptions for size, corner radius, center-crop and
 * placeholder drawables, with dp values converted to pixels by DensityUtil.dip2px. The load
 * methods differ only in those options, and all of them enable the memory cache.
 */
package com.zhy.sample.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import com.zhy.sample.R;

public class ImageUtils {

    public static void loadAvatar(ImageView imageView, String url) {
        // A 140dp square with a 70dp radius (half the side) draws the avatar as a full circle. The
        // mrtx_pic drawable shows both while loading and on failure.
        ImageOptions displayOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(140.0F), DensityUtil.dip2px(140.0F))
                .setRadius(DensityUtil.dip2px(70.0F))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true)
                .setFailureDrawableId(R.mipmap.mrtx_pic)
                .setLoadingDrawableId(R.mipmap.mrtx_pic)
                .build();



        x.image().bind(imageView, url, displayOptions);

    }

    public static void loadImage(ImageView imageView, String url, int defaultImgRes) {
        // No size or failure drawable is set here; defaultImgRes is used only as the loading
        // drawable.
        ImageOptions displayOptions = new ImageOptions.Builder()
                .setRadius(DensityUtil.dip2px(65.0F))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(defaultImgRes)
                .setUseMemCache(true)
                .build();



        x.image().bind(imageView, url, displayOptions);
    }

    public static void loadRoundedImage(ImageView imageView, String mURL, int defaultImgRes) {

        // A 120dp square with 5dp rounded corners. Here defaultImgRes is the failure drawable, not
        // the loading one.
        ImageOptions displayOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120.0F), DensityUtil.dip2px(120.0F))
                .setRadius(DensityUtil.dip2px(5.0F))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setUseMemCache(true)
                .setFailureDrawableId(defaultImgRes)
                .build();
        x.image().bind(imageView, mURL, displayOptions);


    }

    public static void loadRoundedImageWithCorners(ImageView imageView, String mURL, int defaultImgRes, int errorImgRes) {

        // Same 120dp, 5dp-corner options as loadRoundedImage, plus separate drawables for the
        // loading and error states.
        ImageOptions displayOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120.0F), DensityUtil.dip2px(120.0F))
                .setRadius(DensityUtil.dip2px(5.0F))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(defaultImgRes)
                .setUseMemCache(true)
                .setFailureDrawableId(errorImgRes)
                .build();
        x.image().bind(imageView, mURL, displayOptions);


    }

    public static Bitmap toCircleBitmap(Bitmap bitmap, int pixels) {

        Paint paint = new Paint();
        // The result is a new bitmap the size of the input, so the input bitmap itself is not
        // modified.
        Bitmap retBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so pixels outside the circle stay
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        paint.setColor(color);
        // The diameter is the shorter side. A 200x100 bitmap gets a circle of radius 50 centred at
        // (100,50).
        int r = Math.min(bitmap.getWidth(), bitmap.getHeight());
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, r / 2, paint);
        // SRC_IN keeps source pixels only where the circle was drawn. The grey fill therefore
        // never shows; only its coverage acts as the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return retBitmap;
    }
}
