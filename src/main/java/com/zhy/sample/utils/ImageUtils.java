package com.zhy.sample.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import b.b.f_2;

import com.zhy.sample.R;

public class ImageUtils {

    public static void loadAvatar(ImageView imageView, String url) {
        b.b.g.g displayOptions = new b.b.g.g.a_2()
                .a(b.b.b.b.a_2.a(140.0F), b.b.b.b.a_2.a(140.0F))
                .a(b.b.b.b.a_2.a(70.0F))
                .a(true)
                .b(ImageView.ScaleType.CENTER_CROP)
                .h(true)
                .c(R.mipmap.mrtx_pic)
                .b(R.mipmap.mrtx_pic)
                .b();



        f_2.e().a(imageView, url, displayOptions);

    }

    public static void loadImage(ImageView imageView, String url, int defaultImgRes) {
        b.b.g.g displayOptions = new b.b.g.g.a_2()
                .a(b.b.b.b.a_2.a(65.0F))
                .a(true)
                .b(ImageView.ScaleType.CENTER_CROP)
                .b(defaultImgRes)
                .h(true)
                .b();



        f_2.e().a(imageView, url, displayOptions);
    }

    public static void loadRoundedImage(ImageView imageView, String mURL, int defaultImgRes) {

        b.b.g.g displayOptions = new b.b.g.g.a_2()
                .a(b.b.b.b.a_2.a(120.0F), b.b.b.b.a_2.a(120.0F))
                .a(b.b.b.b.a_2.a(5.0F))
                .a(true)
                .b(ImageView.ScaleType.CENTER_CROP)
                .h(true)
                .c(defaultImgRes)
                .b();
        f_2.e().a(imageView, mURL, displayOptions);


    }

    public static void loadRoundedImageWithCorners(ImageView imageView, String mURL, int defaultImgRes, int errorImgRes) {

        b.b.g.g displayOptions = new b.b.g.g.a_2()
                .a(b.b.b.b.a_2.a(120.0F), b.b.b.b.a_2.a(120.0F))
                .a(b.b.b.b.a_2.a(5.0F))
                .a(true)
                .b(ImageView.ScaleType.CENTER_CROP)
                .b(defaultImgRes)
                .h(true)
                .c(errorImgRes)
                .b();
        f_2.e().a(imageView, mURL, displayOptions);


    }

    public static Bitmap toCircleBitmap(Bitmap bitmap, int pixels) {

        Paint paint = new Paint();
        Bitmap retBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(retBitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        paint.setColor(color);
        int r = Math.min(bitmap.getWidth(), bitmap.getHeight());
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, r / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return retBitmap;
    }
}
