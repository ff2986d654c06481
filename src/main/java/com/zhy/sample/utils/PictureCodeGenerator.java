/*
 * Draws a new 120×48 image on a white background for each createBitmap call. It places four
 * characters picked at random from a fixed set, then four random 2-pixel lines over them. Each
 * character gets its own random color and random fake-bold. One lazily built, synchronized
 * singleton owns the Random that every draw uses.
 */
package com.zhy.sample.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 类名: PictureCodeGenerator
 * 作用：生成图片验证码，每次调用createBitmap都画出新的4位随机码
 */
public class PictureCodeGenerator {

    /**
     * The set has 55 characters and leaves out 0, 1, I, O, i, l and o.
     */
    private static final String chars = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
    private static final int width = 120, height = 48, codeLength = 4, lineCount = 4;
    private static PictureCodeGenerator instance;

    private final Random random = new Random();

    public static synchronized PictureCodeGenerator getInstance() {
        if (instance == null)
            instance = new PictureCodeGenerator();
        return instance;
    }

    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.6f);
        for (int i = 0; i < codeLength; i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            char c = chars.charAt(random.nextInt(chars.length()));
            // Integer math places the glyphs at x = 10 + i*100/4, which gives 10, 35, 60 and 85.
            // The baseline is 33.6 of the 48-pixel height, and the text size is 28.8.
            canvas.drawText(String.valueOf(c), 10 + i * (width - 20) / codeLength, height * 0.7f, paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < lineCount; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    private int randomColor() {
        // Each channel stays between 0 and 199, so no stroke is pure white against the background.
        return Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200));
    }
}
