package com.dravivik.studio;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArWritingOriginTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void tagPngAddsCheckedTextChunkBeforeEnd() throws Exception {
        File file = dir.newFile("page.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] before = Files.readAllBytes(file.toPath());
        ArWritingOrigin.INSTANCE.tagPng(file);
        byte[] after = Files.readAllBytes(file.toPath());

        int start = before.length - 12;
        ByteBuffer chunk = ByteBuffer.wrap(after, start, after.length - start);
        int length = chunk.getInt();
        byte[] typeAndData = new byte[4 + length];
        chunk.get(typeAndData);
        CRC32 crc = new CRC32();
        crc.update(typeAndData);
        assertEquals((int) crc.getValue(), chunk.getInt());
        String text = new String(typeAndData, "UTF-8");
        assertTrue(text, text.startsWith("tEXtKathaka-Origin\u0000DRAVIVIK-ORIGIN/1:"));
        assertEquals(after.length, chunk.position() + 12);
        assertArrayEquals(Arrays.copyOfRange(before, start, before.length), Arrays.copyOfRange(after, after.length - 12, after.length));

        Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
        assertEquals(8, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(3, 3));
    }

    @Test
    public void tagPngRejectsShortOrUnendedFiles() throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), new byte[19]);
        assertThrows(IllegalArgumentException.class, () -> ArWritingOrigin.INSTANCE.tagPng(file));
        Files.write(file.toPath(), new byte[40]);
        assertThrows(IllegalArgumentException.class, () -> ArWritingOrigin.INSTANCE.tagPng(file));
        assertEquals(40, file.length());
    }
}
