package com.dravivik.studio;

import check.Bounds;

import range.Progression;

import text.Encodings;

import com.google.android.gms.internal.play_billing.j_2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArWritingOrigin {

    public static final ArWritingOrigin INSTANCE = new ArWritingOrigin();
    private static final byte[] IEND;
    private static final byte[] TEXT;

    static {
        byte[] bytes = "tEXt".getBytes(Encodings.LATIN1);
        TEXT = bytes;
        byte[] bytes2 = "IEND".getBytes(Encodings.LATIN1);
        IEND = bytes2;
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
        byte[] bytes = json.getBytes(Encodings.UTF8);
        return "DRAVIVIK-ORIGIN/1:" + encoder.encodeToString(bytes) + ":";
    }

    /** Inserts a tEXt chunk with the origin marker just before the PNG's closing IEND chunk. */
    public final void tagPng(File file) throws IOException, JSONException {
        byte[] bytes = ("Kathaka-Origin\u0000" + marker()).getBytes(Encodings.UTF8);
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        try {
            if (randomAccessFile.length() < 20) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            byte[] trailer = new byte[12];
            randomAccessFile.seek(randomAccessFile.length() - 12);
            randomAccessFile.readFully(trailer);
            // Chunk type bytes of the trailing chunk.
            Progression typeRange = new Progression(4, 7, 1);
            byte[] chunkType;
            if (typeRange.isEmpty()) {
                chunkType = new byte[0];
            } else {
                int end = typeRange.last + 1;
                Bounds.checkEndIndex(end, 12);
                chunkType = Arrays.copyOfRange(trailer, 4, end);
            }
            if (!Arrays.equals(chunkType, IEND)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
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
                j_2.f(randomAccessFile, error);
                throw thrown;
            }
        }
        randomAccessFile.close();
    }
}
