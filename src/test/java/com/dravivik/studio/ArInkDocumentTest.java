/*
 * Checks ArInkDocument, an editable AR writing page: committing, undoing and redoing strokes,
 * rendering a photo with text and strokes into a bitmap, saving and loading JSON, and fading white
 * paper out of a bitmap. NATIVE graphics mode makes Robolectric draw real pixels, which the render
 * and paper tests sample directly.
 */
package com.dravivik.studio;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import kotlin.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArInkDocumentTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    static ArInkStroke stroke(int color, float width, float... xy) {
        List<Pair<Float, Float>> points = new ArrayList<>();
        // xy holds alternating x and y values, so it must have an even count.
        for (int i = 0; i < xy.length; i += 2) points.add(new Pair<>(xy[i], xy[i + 1]));
        return new ArInkStroke(color, width, points);
    }

    @Test
    public void commitIgnoresEmptyStroke() {
        ArInkDocument doc = new ArInkDocument();
        // A stroke with no points is dropped rather than stored.
        doc.commit(stroke(Color.RED, 4f));
        assertTrue(doc.getStrokes().isEmpty());
    }

    @Test
    public void undoRedoAndCommitClearsRedo() {
        ArInkDocument doc = new ArInkDocument();
        ArInkStroke a = stroke(Color.RED, 4f, 0.1f, 0.1f), b = stroke(Color.BLUE, 4f, 0.2f, 0.2f);
        doc.commit(a);
        doc.commit(b);
        doc.undo();
        assertEquals(List.of(a), doc.getStrokes());
        doc.redo();
        assertEquals(List.of(a, b), doc.getStrokes());
        doc.undo();
        ArInkStroke c = stroke(Color.GREEN, 4f, 0.3f, 0.3f);
        // Committing after undo discards the undone b, so redo has nothing to restore.
        doc.commit(c);
        doc.redo();
        assertEquals(List.of(a, c), doc.getStrokes());
    }

    @Test
    public void renderDrawsPhotoTextAndStrokes() {
        ArInkDocument doc = new ArInkDocument();
        doc.setGlow(0f);
        doc.setColor(Color.GREEN);
        // 2000 characters of text, far more than fits, to check that text stays inside the margin.
        doc.setText("word ".repeat(400));
        doc.commit(stroke(Color.RED, 10f, 0.1f, 0.9f, 0.3f, 0.9f));
        doc.commit(stroke(Color.RED, 10f, 0.8f, 0.95f));
        Bitmap photo = Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap out = doc.render(photo, null, null);
        // A 2048x1024 photo still renders to 1024x768, so the output size does not follow the
        // photo's shape.
        assertEquals(List.of(1024, 768), List.of(out.getWidth(), out.getHeight()));
        // Row 100 stays transparent while row 400 shows the photo; scaled to 1024 wide, the photo
        // is 512 rows tall, which fits a band centred at rows 128 to 640.
        assertEquals(0, Color.alpha(out.getPixel(20, 100)));
        assertEquals(Color.BLUE, out.getPixel(20, 400));
        // The line from (0.1, 0.9) to (0.3, 0.9) maps to x 102.4 to 307.2 at y 691.2, and 205 is
        // about its middle.
        assertEquals(Color.RED, out.getPixel(205, 691));
        // The single point (0.8, 0.95) is drawn as a dot at about (819.2, 729.6).
        assertEquals(Color.RED, out.getPixel(819, 730));
        int inside = 0, outside = 0;
        for (int y = 0; y < 768; y += 2) {
            for (int x = 0; x < 1024; x += 2) {
                // Samples every other pixel; bright green can come only from the text, since the
                // photo and strokes have no green.
                if (Color.green(out.getPixel(x, y)) < 200) continue;
                if (x >= 50 && x < 974 && y >= 50 && y < 718) inside++; else outside++;
            }
        }
        // All sampled text lies inside a 50-pixel margin on every side.
        assertTrue(inside > 1000);
        assertEquals(0, outside);
    }

    @Test
    public void saveThenLoadKeepsEverything() throws Exception {
        // Arguments by the assertions below: text, colour, pen width, glow, width in metres,
        // distance in metres and removePaper.
        ArInkDocument doc = new ArInkDocument("Hi", Color.MAGENTA, 7.5f, 3f, 1.25f, 2.5f, true);
        doc.commit(stroke(Color.RED, 12f, 0.25f, 0.5f, 1f, 0f));
        // A half-alpha colour checks that alpha survives the round trip.
        doc.commit(stroke(0x80FF0000, 2f, 0.75f, 0.125f));
        File file = new File(dir.getRoot(), "sub/page.json");
        // sub does not exist yet, so save must create the parent folder.
        doc.save(file);
        ArInkDocument loaded = ArInkDocument.Companion.load(file);
        assertEquals("Hi", loaded.getText());
        assertEquals(Color.MAGENTA, loaded.getColor());
        assertEquals(7.5f, loaded.getPenWidth(), 0f);
        assertEquals(3f, loaded.getGlow(), 0f);
        assertEquals(1.25f, loaded.getWidthMetres(), 0f);
        assertEquals(2.5f, loaded.getDistanceMetres(), 0f);
        assertTrue(loaded.getRemovePaper());
        assertEquals(doc.getStrokes(), loaded.getStrokes());
        // The saved JSON carries an origin field with this fixed prefix.
        assertTrue(Files.readString(file.toPath()).contains("\"dravivikOrigin\":\"DRAVIVIK-ORIGIN/1:"));
    }

    @Test
    public void loadRejectsBadFiles() throws Exception {
        // A minimal valid file: the stroke omits a colour and has one point inside 0 to 1.
        String good = "{\"schema\":1,\"creator\":\"Quillmark\",\"kind\":\"ar-writing\",\"widthMetres\":0.2,\"glow\":24,"
                + "\"distanceMetres\":3,\"strokes\":[{\"width\":6,\"points\":[[0,1]]}]}";
        File file = dir.newFile();
        Files.writeString(file.toPath(), good);
        assertEquals(1, ArInkDocument.Companion.load(file).getStrokes().size());
        // Each pair swaps one part of the good file: a different creator, kind or schema, width
        // 0.1, glow 25, distance 0.3 or a point coordinate of 1.5; every variant must be refused.
        String[][] bad = {{"Quillmark", "Other"}, {"ar-writing", "page"}, {"\"schema\":1", "\"schema\":2"},
                {"0.2", "0.1"}, {"24", "25"}, {":3", ":0.3"}, {"[0,1]", "[0,1.5]"}};
        for (String[] change : bad) {
            Files.writeString(file.toPath(), good.replace(change[0], change[1]));
            // change[1] labels which variant failed.
            assertThrows(change[1], IllegalArgumentException.class, () -> ArInkDocument.Companion.load(file));
        }
    }

    @Test
    public void removeWhitePaperFadesNearWhite() {
        Bitmap source = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.WHITE);
        source.setPixel(1, 0, Color.rgb(246, 250, 255));
        source.setPixel(2, 0, Color.rgb(235, 255, 255));
        Bitmap out = ArInkDocument.Companion.removeWhitePaper(source);
        // Pure white becomes fully transparent.
        assertEquals(0, Color.alpha(out.getPixel(0, 0)));
        // (246, 250, 255) is partly faded to alpha 9 * 255 / 20, which is 114 in integer
        // arithmetic.
        assertEquals(9 * 255 / 20, Color.alpha(out.getPixel(1, 0)));
        // (235, 255, 255) is kept unchanged.
        assertEquals(Color.rgb(235, 255, 255), out.getPixel(2, 0));
        // The source keeps its white pixel, so the result is a separate bitmap.
        assertEquals(Color.WHITE, source.getPixel(0, 0));
    }
}
