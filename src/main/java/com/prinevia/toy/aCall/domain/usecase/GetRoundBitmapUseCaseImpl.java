/*
 * Makes a square ARGB_8888 copy sized by the shorter edge: an anti-aliased circle is painted
 * first, then the input is drawn over it with SRC_IN, which keeps only the pixels inside the
 * circle.
 */
package com.prinevia.toy.aCall.domain.usecase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Cuts the largest centred circle out of the bitmap; outside it the copy is transparent.
 */
public class GetRoundBitmapUseCaseImpl implements GetRoundBitmapUseCase {
    @Override
    public Bitmap convert(Bitmap in) {
        int size = Math.min(in.getWidth(), in.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A 40x20 input gives size 20 and is drawn at x -10, y 0, which crops 10 pixels from each
        // side.
        canvas.drawBitmap(in, (size - in.getWidth()) / 2f, (size - in.getHeight()) / 2f, paint);
        return out;
    }
}
