/*
 * Runs the photo channel's prepare call against a real activity. Native graphics mode is on, so
 * test bitmaps really encode and decode. prepare() packs source and stage (a File, a path string
 * or null) into the arguments and awaits the reply, which comes back later through the main
 * looper. The tests check the scaled size and where the file is written, then the PHOTO_IMPORT
 * error and message for each refused input.
 */
package com.dravivik.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoChannelTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static File photo(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(format, 90, output);
        }
        return file;
    }

    private RecordedReply prepare(Object source, Object stage) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        // Files go in as path strings; anything else, null included, is passed as given so a test
        // can leave an argument out.
        arguments.put("source", source instanceof File ? ((File) source).getPath() : source);
        arguments.put("stage", stage instanceof File ? ((File) stage).getPath() : stage);
        return RecordedReply.send(activity, "photo", "prepare", arguments).await();
    }

    @Test
    public void prepareShrinksLargePhotosByPowersOfTwoIntoTheStage() throws Exception {
        File stage = new File(activity.getFilesDir(), "stage");
        // The 5000 by 3000 source comes back halved to 2500 by 1500, one power-of-two step.
        Map<?, ?> large = (Map<?, ?>) prepare(photo(new File(activity.getCacheDir(), "big.jpg"), 5000, 3000, Bitmap.CompressFormat.JPEG), stage).value;
        assertEquals(2500, large.get("width"));
        assertEquals(1500, large.get("height"));
        File written = new File((String) large.get("path"));
        // The written file's parent must equal the stage in canonical form, so the reply path is
        // canonical even though stage was built from getFilesDir.
        assertEquals(stage.getCanonicalFile(), written.getParentFile());
        Bitmap decoded = BitmapFactory.decodeFile(written.getPath());
        assertEquals(1500, decoded.getHeight());

        File cache = activity.getCacheDir();
        // A 1200 by 800 PNG keeps its full size and keeps the .png extension; staging it in the
        // cache folder itself shows the cache is also an accepted stage.
        Map<?, ?> small = (Map<?, ?>) prepare(photo(new File(cache, "small.png"), 1200, 800, Bitmap.CompressFormat.PNG), cache).value;
        assertEquals(1200, small.get("width"));
        assertEquals(800, small.get("height"));
        assertTrue(((String) small.get("path")).endsWith(".png"));
    }

    @Test
    public void prepareRefusesMissingArgumentsForeignStagesAndNonImages() throws Exception {
        File source = photo(new File(activity.getCacheDir(), "p.png"), 10, 10, Bitmap.CompressFormat.PNG);
        File files = activity.getFilesDir();
        File notImage = new File(files, "note.txt");
        try (FileOutputStream output = new FileOutputStream(notImage)) {
            output.write("not a photo".getBytes());
        }
        // Each row gives the source, the stage and the expected message. ../x leaves the files
        // folder once canonicalised. files + "2" is a sibling folder that only shares the name
        // prefix, so both count as invalid stages. note.txt sits in an accepted stage, so its
        // refusal comes from decoding.
        Object[][] cases = {
                {null, files, "Select a photo first"},
                {source, null, "Missing photo staging folder"},
                {source, new File(files, "../x"), "Invalid photo staging folder"},
                {source, new File(files.getPath() + "2"), "Invalid photo staging folder"},
                {notImage, files, "The selected file is not a readable photo"},
        };
        for (Object[] row : cases) {
            RecordedReply reply = prepare(row[0], row[1]);
            // reply.toString() shows what actually came back when the code differs.
            assertEquals(reply.toString(), "PHOTO_IMPORT", reply.code);
            assertEquals(row[2], reply.message);
        }
    }
}
