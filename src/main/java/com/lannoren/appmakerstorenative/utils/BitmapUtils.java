/*
 * Turns drawables into bitmaps and decodes image files at a reduced size. drawableToBitmap reuses
 * a BitmapDrawable's own bitmap and otherwise paints the drawable onto a new ARGB_8888 canvas.
 * resizeAndCrop first reads only the image bounds, then decodes with a power-of-two sample size,
 * and finally scales and centre-crops to the exact target.
 */
package com.lannoren.appmakerstorenative.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The result may be the drawable's own bitmap object, so recycling it would also break the
     * drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as colour drawables, report -1, and clamping to 1
        // stops createBitmap from throwing on a size of zero or less.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the image file scaled to cover width x height and cropped to it around its centre;
     * null when the file cannot be decoded.
     */
    public static Bitmap resizeAndCrop(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decodes at the smallest power-of-two step that still covers the target size.
        int sampleSize = 1;
        // Example: a 4000x3000 file for 500x500 doubles to 2 and then to 4, and stops at 8 because
        // 3000/8 = 375 < 500, so it decodes at 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        // The larger ratio makes the scaled image cover both sides. For 1000x750 to 500x500 the
        // scale is max(0.5, 0.667), so a 750x750 crop from x = 125 is scaled to 500x500.
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2, (source.getHeight() - cropHeight) / 2,
                cropWidth, cropHeight, matrix, true);
    }
}
