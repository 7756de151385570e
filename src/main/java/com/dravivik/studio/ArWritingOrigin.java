package com.dravivik.studio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;

public final class ArWritingOrigin {

    public static final ArWritingOrigin INSTANCE = new ArWritingOrigin();
    private static final byte[] IEND;
    private static final byte[] TEXT;

    static {
        TEXT = "tEXt".getBytes(Charsets.ISO_8859_1);
        IEND = "IEND".getBytes(Charsets.ISO_8859_1);
    }

    private ArWritingOrigin() {
    }

    public final String marker() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("schema", 1);
        object.put("appId", "com.dravivik.studio");
        object.put("application", "Dravivik Studio");
        object.put("role", "saved-or-exported-by");
        object.put("savedAt", System.currentTimeMillis() / 1000);
        Base64.Encoder encoder = Base64.getEncoder();
        String json = object.toString();
        byte[] bytes = json.getBytes(Charsets.UTF_8);
        return "DRAVIVIK-ORIGIN/1:" + encoder.encodeToString(bytes) + ":";
    }

    /** Inserts a tEXt chunk with the origin marker just before the PNG's closing IEND chunk. */
    public final void tagPng(File file) throws IOException, JSONException {
        byte[] bytes = ("Kathaka-Origin\u0000" + marker()).getBytes(Charsets.UTF_8);
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        try {
            if (randomAccessFile.length() < 20) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            byte[] trailer = new byte[12];
            randomAccessFile.seek(randomAccessFile.length() - 12);
            randomAccessFile.readFully(trailer);
            // Chunk type bytes of the trailing chunk.
            IntRange typeRange = new IntRange(4, 7);
            byte[] chunkType;
            if (typeRange.isEmpty()) {
                chunkType = new byte[0];
            } else {
                int end = typeRange.getLast() + 1;
                ArraysKt.copyOfRangeToIndexCheck(end, 12);
                chunkType = Arrays.copyOfRange(trailer, 4, end);
            }
            if (!Arrays.equals(chunkType, IEND)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            randomAccessFile.seek(randomAccessFile.length() - 12);
            randomAccessFile.writeInt(bytes.length);
            randomAccessFile.write(TEXT);
            randomAccessFile.write(bytes);
            CRC32 crc32 = new CRC32();
            crc32.update(TEXT);
            crc32.update(bytes);
            randomAccessFile.writeInt((int) crc32.getValue());
            randomAccessFile.write(trailer);
            randomAccessFile.getFD().sync();
        } catch (Throwable error) {
            try {
                throw error;
            } catch (Throwable thrown) {
                CloseableKt.closeFinally(randomAccessFile, error);
                throw thrown;
            }
        }
        randomAccessFile.close();
    }
}
