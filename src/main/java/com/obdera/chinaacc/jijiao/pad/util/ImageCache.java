/*
 * Turns an image returned in an Intent into a bitmap no larger than 100 by 100 pixels and keeps it
 * as a JPEG file in the image loader's cache directory. handleIntentImage takes the inline "data"
 * bitmap or decodes the Uri, then saves it under the key. loadBitmap reads the same file back.
 * setContext must be called on the singleton before decodeUri or any cache file lookup, since both
 * use the stored Context.
 */
package com.obdera.chinaacc.jijiao.pad.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCache {

    private Context context;

    private static final ImageCache instance = new ImageCache();

    /**
     * Bounds for decodeUri; when both are 0 the image is decoded at full size in RGB_565.
     */
    private int maxWidth = 100;
    private int maxHeight = 100;

    private ImageCache() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static ImageCache getInstance() {
        return instance;
    }

    public Bitmap handleIntentImage(String key, Intent data) {
        Bitmap bitmap = null;
        try {
            if (data != null) {
                Uri uri = data.getData();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // A "data" extra holding a bitmap takes precedence; the Uri is decoded only
                    // when that extra is missing.
                    bitmap = (Bitmap) extras.get("data");
                    if (bitmap == null && uri != null) {
                        bitmap = decodeUri(uri);
                    }
                } else if (uri != null) {
                    bitmap = decodeUri(uri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when decoding failed; saveBitmap ignores a null bitmap, so nothing is written
        // then.
        saveBitmap(key, bitmap);
        return bitmap;

    }

    public Bitmap decodeUri(Uri selectedImage) throws Exception {

        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap result;
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            result = BitmapFactory.decodeStream(
                    context.getContentResolver().openInputStream(selectedImage),
                    null, options);
        } else {
            // The first pass reads only the size, without allocating pixels, so the sample size
            // can be chosen before the real decode. The stream is opened again for each pass.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(
                    context.getContentResolver().openInputStream(selectedImage),
                    null, options);

            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;

            // Each dimension is fitted with the arguments swapped. For example, a 400x300 image
            // with 100x100 bounds gives desiredWidth 100 and desiredHeight 75.
            int desiredWidth = calculateTargetSize(maxWidth, maxHeight,
                    actualWidth, actualHeight);
            int desiredHeight = calculateTargetSize(maxHeight, maxWidth,
                    actualHeight, actualWidth);

            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(actualWidth,
                    actualHeight, desiredWidth, desiredHeight);

            Bitmap bmp = BitmapFactory.decodeStream(context.getContentResolver()
                            .openInputStream(selectedImage), null, options
            );

            // Sampling only divides by powers of two, so the result can still exceed the target.
            // It is then scaled to exactly desiredWidth by desiredHeight.
            if (bmp != null
                    && (bmp.getWidth() > desiredWidth || bmp.getHeight() > desiredHeight)) {
                result = Bitmap.createScaledBitmap(bmp, desiredWidth,
                        desiredHeight, true);
                bmp.recycle();
            } else {
                result = bmp;
            }

        }

        return result;
    }

    /**
     * Largest power of two that does not exceed the smaller of the two source/target ratios.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight,
                                          int dstWidth, int dstHeight) {

        final double widthRatio = (double) srcWidth / (double) dstWidth;
        final double heightRatio = (double) srcHeight / (double) dstHeight;

        // Example: 400x300 into 100x75 gives ratios 4 and 4, so n doubles 1, 2, 4 and stops
        // because 8 exceeds 4.
        double ratio = Math.min(widthRatio, heightRatio);

        float n = 1;
        while (n * 2 <= ratio) {
            n *= 2;
        }

        return (int) n;
    }

    /**
     * Fits the first dimension into the given bounds while keeping the aspect ratio.
     */
    public static int calculateTargetSize(int maxWidth, int maxHeight,
                                          int actualWidth, int actualHeight) {

        int result;

        // A bound of 0 means unbounded, and both 0 keeps the actual size. A 0 width bound scales
        // by the height bound: maxHeight 100 with actual height 300 and width 400 gives 133.
        if (maxWidth == 0 && maxHeight == 0) {
            result = actualWidth;
        } else if (maxWidth == 0) {
            result = (int) ((double) maxHeight / actualHeight * actualWidth);
        } else if (maxHeight == 0) {
            result = maxWidth;
        } else {
            double aspectRatio = (double) actualHeight / (double) actualWidth;
            result = maxWidth;

            // The width is cut only when the full width would push the height past its bound. For
            // 300x400 into 100x100, 100 times 1.333 is over 100, so the width becomes 75.
            if (maxWidth * aspectRatio > maxHeight) {
                result = (int) (maxHeight / aspectRatio);
            }
        }

        return result;
    }

    public void saveBitmap(String key, Bitmap bitmap) {
        try {
            if (bitmap != null) {
                File cacheFile = getCacheFile(key);
                FileOutputStream fout = new FileOutputStream(cacheFile);
                // Written as JPEG at quality 100 whatever the source format, matching the ".jpg"
                // name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap loadBitmap(String key) {
        File cacheFile = getCacheFile(key);
        if (cacheFile.exists()) {
            return BitmapFactory.decodeFile(cacheFile.toString());
        } else {
            return null;
        }
    }

    /**
     * A null key maps to "default.jpg". The ".jpg" suffix is added before the name goes through
     * the MD5 file-name generator.
     */
    public File getCacheFile(String key) {
        if (key != null) {
            key = key + ".jpg";
        } else {
            key = "default.jpg";
        }
        return new File(StorageUtils.getCacheDirectory(context), new Md5FileNameGenerator().generate(key));
    }


}
