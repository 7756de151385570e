/*
 * Brings a picked photo into the app's staging folder at a size the editor can hold: the photo is
 * decoded with the smallest power-of-two sample size that keeps both sides within 4096 px and
 * written as a new PNG file.
 */
package com.dravivik.studio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LargePhotoImport {
    private static final int MAX_SIDE = 4096;

    private LargePhotoImport() {
    }

    /** Returns {path, width, height} of the PNG written into stage, which is made if absent. */
    public static Map<String, Object> prepare(File source, File stage) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IllegalArgumentException("The selected file is not a readable photo");
        }
        int sample = 1;
        while (ceilDiv(bounds.outWidth, sample) > MAX_SIDE || ceilDiv(bounds.outHeight, sample) > MAX_SIDE) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IllegalArgumentException("The selected file is not a readable photo");
        if (!stage.isDirectory() && !stage.mkdirs()) throw new IOException("Could not create the photo staging folder");
        File target = File.createTempFile("photo-", ".png", stage);
        try (FileOutputStream output = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) throw new IOException("Could not write the prepared photo");
        } catch (IOException error) {
            target.delete();
            throw error;
        }
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("path", target.getPath());
        photo.put("width", bitmap.getWidth());
        photo.put("height", bitmap.getHeight());
        bitmap.recycle();
        return photo;
    }

    private static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }
}
