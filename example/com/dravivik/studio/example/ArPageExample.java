/*
 * The library's example: loads an AR writing page saved by ArInkDocument.save, optionally lays a
 * photo under it (its paper faded away when the page asks for that), renders the page, writes it
 * as a PNG and tags the PNG with the origin marker.
 *
 * Arguments: page.json [photo or "" for none] [out.png, default target/<page name>.png].
 * Robolectric is the Android host here, so main runs the one @Test method through JUnit.
 */
package com.dravivik.studio.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravivik.studio.ArInkDocument;
import com.dravivik.studio.ArWritingOrigin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArPageExample {
    private static final String ARGS = "arpage.args";
    private static final String SEPARATOR = "\u001f";

    public static void main(String[] args) {
        if (args.length == 0 || args[0].isEmpty()) {
            System.err.println("usage: ArPageExample page.json [photo] [out.png]");
            System.exit(2);
        }
        System.setProperty(ARGS, String.join(SEPARATOR, args));
        Result result = JUnitCore.runClasses(ArPageExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty(ARGS, "").split(SEPARATOR, -1);
        File page = new File(args[0]);
        String photoPath = args.length > 1 ? args[1].trim() : "";
        String outPath = args.length > 2 ? args[2].trim() : "";
        ArInkDocument document = ArInkDocument.Companion.load(page);

        Bitmap photo = null;
        if (!photoPath.isEmpty()) {
            photo = BitmapFactory.decodeFile(photoPath);
            if (photo == null) throw new IllegalArgumentException("Not a readable image: " + photoPath);
            if (document.getRemovePaper()) photo = ArInkDocument.Companion.removeWhitePaper(photo);
        }
        Bitmap rendered = document.render(photo, null, null);

        File out = outPath.isEmpty()
                ? new File("target", page.getName().replaceFirst("\\.json$", "") + ".png")
                : new File(outPath);
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!rendered.compress(Bitmap.CompressFormat.PNG, 100, stream)) throw new IllegalStateException("PNG encoding failed");
        }
        ArWritingOrigin.INSTANCE.tagPng(out);

        System.out.println("page " + page + ": " + document.getStrokes().size() + " strokes, text \"" + document.getText() + "\"");
        System.out.println(photo == null ? "no photo" : "photo " + photoPath + (document.getRemovePaper() ? " (paper removed)" : ""));
        System.out.println("rendered " + rendered.getWidth() + "x" + rendered.getHeight() + ", wrote " + out.getAbsolutePath()
                + " (" + out.length() + " bytes, origin-tagged)");
    }
}
