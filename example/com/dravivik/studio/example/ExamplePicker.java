/*
 * Plays the system pickers for the example runner and the tests: serves a local folder through the
 * document storage stand-in and answers a picker intent with the URI the system picker would
 * return for a path under that folder.
 */
package com.dravivik.studio.example;

import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Robolectric;

import storage.LocalDocumentsProvider;

public final class ExamplePicker {
    public static final String AUTHORITY = "com.dravivik.studio.example.documents";
    public static File served;

    /** Registers the document storage stand-in over folder under AUTHORITY. */
    public static void serve(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(LocalDocumentsProvider.class).create(info).get().root = folder;
        served = folder;
    }

    /** The URI the system picker would give for path (relative to the served folder). */
    public static Uri answer(Intent picker, String path) {
        String relative = path.replaceAll("^/+|/+$", "");
        String id = served.getName() + (relative.isEmpty() || relative.equals(".") ? "" : "/" + relative);
        switch (picker.getAction()) {
            case Intent.ACTION_OPEN_DOCUMENT_TREE:
                return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id);
            case Intent.ACTION_CREATE_DOCUMENT:
                File created = new File(served, relative);
                created.getParentFile().mkdirs();
                try {
                    created.createNewFile();
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
                return DocumentsContract.buildDocumentUri(AUTHORITY, id);
            default:
                return DocumentsContract.buildDocumentUri(AUTHORITY, id);
        }
    }
}
