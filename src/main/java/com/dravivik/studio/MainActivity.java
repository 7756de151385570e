/*
 * Imports book projects picked through the system document UI into app-private storage and exports
 * project folders back out, using a JSON manifest to decide which artwork files must be copied.
 * Picker results arrive in onActivityResult, which takes URI permissions and hands the work to a
 * single background executor. Imports copy the manifest first, then walk it with the
 * collect*References methods to find every referenced path. Each path is checked by
 * parseArtworkPath and then located in the picked folder one segment at a time through
 * listDocuments. All copies go through copyStream, which enforces size caps and turns full-disk
 * failures into a readable message.
 */
package com.dravivik.studio;

import app.media.task.TaskRunnable;

import app.bridge.BridgeCallHandler;
import app.bridge.PendingPicker;
import app.bridge.PreviewBars;
import app.bridge.BookFileOrder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import engine.Engine;

import host.HostActivity;

import ui.FocusTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivity extends HostActivity {
    /**
     * Static and shared by every activity instance, so each new instance takes the next value.
     * This keeps session ids distinct within the process.
     */
    public static final AtomicLong sessionCounter = new AtomicLong(1L);

    /**
     * Assigned once per instance from sessionCounter and passed to the native close call when
     * sessions are cleaned up.
     */
    public final long sessionId = sessionCounter.getAndIncrement();

    /**
     * Copies in 64 KiB chunks until read returns a negative count and leaves both streams open for
     * the caller to close. The running total is checked before each write, so the chunk that
     * crosses maxBytes is never written. With a 12 MiB cap, 192 full chunks fit exactly and a
     * 193rd chunk throws. Passing Long.MAX_VALUE removes the cap in practice.
     */
    public static void copyStream(InputStream input, OutputStream output, long maxBytes) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        while (true) {
            int count = input.read(buffer);
            if (count < 0) return;
            total += count;
            if (total > maxBytes) throw new IllegalArgumentException("Document exceeds the prototype's size limit");
            try { output.write(buffer, 0, count); }
            catch (IOException e) {
                // Walk the cause chain looking for a full-disk error.
                Throwable cause = e;
                // The loop tests the exception itself first and then each cause in turn. It stops
                // when the chain ends in null.
                for (;;) {
                    if (cause instanceof ErrnoException && ((ErrnoException) cause).errno == OsConstants.ENOSPC) {
                        throw new IOException("Not enough free space on the selected drive. Free space and retry. Your local saved work is preserved.", e);
                    }
                    if (cause == null) break;
                    cause = cause.getCause();
                }
                // Checked when no ErrnoException with ENOSPC appears in the chain, in case the
                // error code only shows up in the message text. Any other failure is rethrown
                // unchanged.
                String message = e.getMessage();
                if (message != null && StringsKt.contains(message, "ENOSPC", false))
                    throw new IOException("Not enough free space on the selected drive. Free space and retry. Your local saved work is preserved.", e);
                throw e;
            }
        }
    }

    private native void closeNativeSessions(long sessionId);

    /**
     * Adds every file path the project manifest refers to into output. The LinkedHashSet drops
     * duplicates and keeps them in discovery order. Depth 0 is the top-level book. Anchor books
     * and editorial snapshots are read at depth + 1, so only one level of nesting is accepted: a
     * snapshot inside a snapshot reaches depth 2 and throws. Each collection has a size cap that
     * throws IllegalArgumentException. Required keys such as "pages" and "path" throw
     * JSONException when they are missing.
     */
    public static void collectFileReferences(LinkedHashSet<String> output, JSONObject project, int depth) throws JSONException {
        if (depth > 1) throw new IllegalArgumentException("Nested editorial versions are unsupported");
        JSONArray pages = project.getJSONArray("pages");
        if (pages.length() > 200) throw new IllegalArgumentException("Prototype supports up to 200 pages");
        for (int pageIndex = 0; pageIndex < pages.length(); pageIndex += 1) {
            JSONArray panels = pages.getJSONObject(pageIndex).getJSONArray("panels");
            for (int panelIndex = 0; panelIndex < panels.length(); panelIndex += 1) {
                JSONObject image = panels.getJSONObject(panelIndex).optJSONObject("image");
                if (image != null) output.add(image.getString("path"));
            }
        }
        JSONObject motion = project.optJSONObject("studioMotion");
        JSONArray motionAudio = motion == null ? null : motion.optJSONArray("audio");
        if (motionAudio != null) {
            if (motionAudio.length() > 4) throw new IllegalArgumentException("Motion supports up to four audio tracks");
            for (int index = 0; index < motionAudio.length(); index += 1) {
                output.add(motionAudio.getJSONObject(index).getString("path"));
            }
        }
        JSONObject continuity = project.optJSONObject("studioContinuity");
        JSONArray continuityEntities = continuity == null ? null : continuity.optJSONArray("entities");
        if (continuityEntities != null) {
            if (continuityEntities.length() > 100) throw new IllegalArgumentException("Continuity library exceeds 100 references");
            for (int entityIndex = 0; entityIndex < continuityEntities.length(); entityIndex += 1) {
                JSONArray versions = continuityEntities.getJSONObject(entityIndex).getJSONArray("versions");
                if (versions.length() > 50) throw new IllegalArgumentException("Reference exceeds 50 versions");
                for (int versionIndex = 0; versionIndex < versions.length(); versionIndex += 1) {
                    JSONObject version = versions.getJSONObject(versionIndex);
                    // A version or variant may hold a JSON null image, and that case is skipped
                    // instead of being read as a string.
                    if (!version.isNull("image")) output.add(version.getString("image"));
                    JSONArray variants = version.optJSONArray("variants");
                    if (variants != null) for (int variantIndex = 0; variantIndex < variants.length(); variantIndex += 1) {
                        JSONObject variant = variants.getJSONObject(variantIndex);
                        if (!variant.isNull("image")) output.add(variant.getString("image"));
                    }
                }
            }
        }
        JSONObject assets = project.optJSONObject("studioAssets");
        if (assets != null) {
            if (assets.length() > 500) throw new IllegalArgumentException("Asset registry exceeds 500 items");
            Iterator<String> keys = assets.keys();
            while (keys.hasNext()) output.add(assets.getJSONObject(keys.next()).getString("path"));
        }
        JSONObject workspace = project.optJSONObject("studioWorkspace");
        JSONArray workspaceCards = workspace == null ? null : workspace.optJSONArray("cards");
        if (workspaceCards != null) {
            if (workspaceCards.length() > 48) throw new IllegalArgumentException("Reference board exceeds 48 cards");
            for (int index = 0; index < workspaceCards.length(); index += 1) {
                output.add(workspaceCards.getJSONObject(index).getString("image"));
            }
        }
        JSONObject layers = project.optJSONObject("studioLayers");
        if (layers != null) {
            // Created once per call, so every layer set of this project counts against one shared
            // 4096-layer limit. A nested book gets its own counter.
            Ref.IntRef budget = new Ref.IntRef();
            Iterator<String> keys = layers.keys();
            while (keys.hasNext()) {
                JSONObject layerSet = layers.getJSONObject(keys.next());
                collectLayerReferences(budget, output, layerSet.getJSONArray("nodes"), 1);
                JSONObject quickMask = layerSet.optJSONObject("quickMask");
                if (quickMask != null) collectMaskReferences(output, quickMask, 0);
                JSONArray channels = layerSet.optJSONArray("channels");
                if (channels != null) for (int index = 0; index < channels.length(); index += 1) {
                    collectMaskReferences(output, channels.getJSONObject(index).getJSONObject("mask"), 0);
                }
            }
        }
        JSONObject team = project.optJSONObject("studioTeam");
        // The team section itself is optional, but when it exists its "anchor" and the anchor's
        // "book" are required and throw if missing.
        JSONObject anchor = team == null ? null : team.getJSONObject("anchor");
        JSONObject anchorBook = anchor == null ? null : anchor.getJSONObject("book");
        if (anchorBook != null) collectFileReferences(output, anchorBook, depth + 1);
        JSONObject editorial = project.optJSONObject("studioEditorial");
        JSONArray versions = editorial == null ? null : editorial.optJSONArray("versions");
        if (versions != null) {
            if (versions.length() > 12) throw new IllegalArgumentException("Editorial history exceeds 12 named versions");
            for (int index = 0; index < versions.length(); index += 1) {
                collectFileReferences(output, versions.getJSONObject(index).getJSONObject("snapshot"), depth + 1);
            }
        }
    }

    /**
     * Walks a layer tree. It collects content image paths, mask images and brush tip images, and
     * recurses into "children". The top-level call passes depth 1, so groups may nest eight levels
     * before the check throws. The budget is incremented before it is compared, so the layer that
     * pushes the count past 4096 is the one that fails.
     */
    public static void collectLayerReferences(Ref.IntRef budget, LinkedHashSet<String> output, JSONArray layers, int depth) throws JSONException {
        if (depth > 8) throw new IllegalArgumentException("Layer groups exceed eight levels");
        for (int index = 0; index < layers.length(); index += 1) {
            budget.element += 1;
            if (budget.element > 4096) throw new IllegalArgumentException("Layer count exceeds 4096");
            JSONObject layer = layers.getJSONObject(index); JSONObject image = layer.optJSONObject("content") == null ? null : layer.optJSONObject("content").optJSONObject("image");
            if (image != null) output.add(image.getString("path")); JSONObject mask = layer.optJSONObject("mask");
            if (mask != null) collectMaskReferences(output, mask, 0); JSONArray paint = layer.optJSONObject("content") == null ? null : layer.optJSONObject("content").optJSONArray("paint");
            if (paint != null) for (int strokeIndex = 0; strokeIndex < paint.length(); strokeIndex += 1) {
                JSONObject brush = paint.getJSONObject(strokeIndex).optJSONObject("brush");
                if (brush != null && !brush.isNull("tipImage")) output.add(brush.getString("tipImage"));
            }
            JSONArray children = layer.optJSONArray("children");
            if (children != null) collectLayerReferences(budget, output, children, depth + 1);
        }
    }

    /**
     * Collects the mask's own image and then recurses through each "combine" entry's nested mask.
     * Starting from depth 0, up to 17 levels are accepted before the call throws.
     */
    public static void collectMaskReferences(LinkedHashSet<String> output, JSONObject mask, int depth) throws JSONException {
        if (depth > 16) throw new IllegalArgumentException("Invalid nested mask");
        if (!mask.isNull("image")) output.add(mask.getString("image")); JSONArray combine = mask.optJSONArray("combine");
        if (combine == null) return; for (int index = 0; index < combine.length(); index += 1)
            collectMaskReferences(output, combine.getJSONObject(index).getJSONObject("mask"), depth + 1);
    }

    /**
     * Splits a manifest path into segments after turning backslashes into slashes, and drops empty
     * and "." segments. For example, "art\p1/./img.png" becomes [art, p1, img.png]. Any ".."
     * segment or a segment containing a colon, such as "C:", is rejected. An empty path yields no
     * segments and fails the count check, as does a path with more than 20 segments.
     */
    public static ArrayList<String> parseArtworkPath(String value) {
        ArrayList<String> segments = new ArrayList<>();
        for (String segment : StringsKt.split(StringsKt.replace(value, '\\', '/', false), new char[]{'/'}, false, 0))
            if (segment.length() > 0 && !segment.equals(".")) segments.add(segment);
        // A path whose first character passes this test is rejected outright. Other paths go on to
        // the per-segment checks.
        if (value.length() <= 0 || !CharsKt.equals(value.charAt(0), '/', false)) {
            for (String segment : segments) if ("..".equals(segment) || segment.indexOf(':', 0) >= 0) throw new IllegalArgumentException("Artwork must use project-relative paths");
        } else throw new IllegalArgumentException("Artwork must use project-relative paths");
        if (segments.isEmpty() || segments.size() > 20) throw new IllegalArgumentException("Invalid artwork path");
        return segments;
    }

    /**
     * Lists the direct children of a tree document as pairs of display name and document URI,
     * querying columns 0 (id) and 1 (name). A null cursor gives an empty list. A folder with more
     * than 10,000 entries throws once the list grows past that size.
     */
    public final ArrayList<Pair<String, Uri>> listDocuments(Uri tree) throws IOException {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getDocumentId(tree));
        ArrayList<Pair<String, Uri>> result = new ArrayList<>(); Cursor cursor = getContentResolver().query(children, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
        if (cursor == null) return result; try { while (cursor.moveToNext()) {
            String name = cursor.getString(1); Uri document = DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0));
            result.add(new Pair<>(name, document)); if (result.size() > 10_000) throw new IllegalArgumentException("Folder contains too many files");
        }} catch (Throwable error) { CloseableKt.closeFinally(cursor, error); throw error; }
        cursor.close(); return result;
    }

    /**
     * Loads the native library before calling closeNativeSessions with this instance's sessionId.
     * If the library or method cannot be linked, the error is logged rather than thrown.
     */
    public final void cleanupNativeSessions(Engine flutterEngine) {
        try {
            System.loadLibrary("manga_studio_engine");
            closeNativeSessions(sessionId);
        } catch (UnsatisfiedLinkError error) {
            Log.e("StudioApp", "Native session cleanup unavailable", error);
        }
    }

    /**
     * Registers the photo (mode 1), device (mode 0) and documents (mode 2) handlers on the engine
     * that the host hands over on create.
     */
    @Override
    public void configureFlutterEngine(Engine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.register("com.dravivik.studio/photo", new BridgeCallHandler(this, 1));
        flutterEngine.register("com.dravivik.studio/device", new BridgeCallHandler(this, 0));
        flutterEngine.register("com.dravivik.studio/documents", new BridgeCallHandler(this, 2));
    }

    /**
     * Compared in onActivityResult so that results from other requests are ignored.
     */
    public final int requestCode = 7021;
    /**
     * A single thread runs all picker work in the order it was queued. It is shut down only when
     * the activity is finishing.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public PendingPicker pendingResult;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Recreates a local folder tree under a document URI. Each directory is created as a document
     * directory and filled by a recursive call. Children are sorted with BookFileOrder on a copy
     * of the listing first, so creation order is fixed. Files ending in .json get a JSON MIME type
     * and all others are typed as octet-stream. Nothing is size-capped here.
     */
    public final void copyFolderToDocuments(File source, Uri parent) throws IOException {
        File[] files = source.listFiles();
        if (files == null) throw new IllegalStateException("Project folder is missing");
        BookFileOrder order = new BookFileOrder();
        if (files.length != 0) {
            files = Arrays.copyOf(files, files.length);
            ArraysKt.sortWith(files, order);
        }
        for (File child : ArraysKt.asList(files)) {
            String mime = child.isDirectory() ? "vnd.android.document/directory"
                    : (StringsKt.substringAfterLast(child.getName(), '.', "").equals("json") ? "application/json" : "application/octet-stream");
            Uri target = DocumentsContract.createDocument(getContentResolver(), parent, mime, child.getName());
            if (target == null) throw new IllegalStateException("Could not create " + child.getName());
            if (child.isDirectory()) copyFolderToDocuments(child, target);
            else try (FileInputStream input = new FileInputStream(child);
                      OutputStream output = getContentResolver().openOutputStream(target, "w")) {
                Intrinsics.checkNotNull(output);
                copyStream(input, output, Long.MAX_VALUE);
            }
        }
    }

    /**
     * Imports a picked folder that holds exactly one manifest. The manifest is either the child
     * named rootName or, if rootName is null, a name ending in "book.json". The manifest is copied
     * to a timestamped folder under the app files directory as book.json. Each referenced artwork
     * path is then copied into the same relative location. An optional team-change.json is copied
     * last. Any exception deletes the partial import folder before it is rethrown.
     */
    public final String importBookFolder(Uri tree, String rootName) throws IOException, JSONException {
        Uri root = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree));
        List<Pair<String, Uri>> children = listDocuments(root);
        ArrayList<Pair<String, Uri>> matches = new ArrayList<>();
        for (Pair<String, Uri> child : children) {
            if (rootName != null ? Intrinsics.areEqual(child.getFirst(), rootName) : (StringsKt.endsWith(child.getFirst(), "book.json", false) || StringsKt.endsWith(child.getFirst(), ".book.json", true))) matches.add(child);
        }
        if (matches.size() != 1) throw new IllegalArgumentException("Choose a folder containing one book.json or .book.json file and its artwork");
        File destination = new File(getFilesDir(), "MangaStudio/imports/" + System.currentTimeMillis());
        destination.mkdirs();
        try {
            File target = new File(destination, "book.json");
            try (InputStream input = getContentResolver().openInputStream(CollectionsKt.first(matches).getSecond())) {
                Intrinsics.checkNotNull(input);
                try (FileOutputStream output = new FileOutputStream(target)) {
                    copyStream(input, output, Long.MAX_VALUE);
                }
            }
            JSONObject project = new JSONObject(FilesKt.readText(target, Charsets.UTF_8)); LinkedHashSet<String> references = new LinkedHashSet<>();
            collectFileReferences(references, project, 0); for (String reference : references) {
                ArrayList<String> relativeParts = parseArtworkPath(reference);
                // Stops an artwork path such as "book.json" or "x/book.json" from overwriting or
                // shadowing the manifest that was copied into the same folder.
                if (StringsKt.endsWith(CollectionsKt.joinToString(relativeParts, "/", "", "", -1, "...", null), "book.json", false)) throw new IllegalArgumentException("Artwork cannot replace the project manifest");
                Uri source = root;
                for (String part : relativeParts) {
                    // Resolves one path segment by listing the current folder and matching the
                    // display name exactly. A path of n segments therefore costs n folder queries.
                    Pair<String, Uri> next = null; for (Pair<String, Uri> value : listDocuments(source))
                        if (Intrinsics.areEqual(value.getFirst(), part)) { next = value; break; }
                    source = next == null ? null : next.getSecond(); if (source == null) throw new IllegalStateException("Missing artwork: " + reference);
                }
                File output = new File(destination, CollectionsKt.joinToString(relativeParts, "/", "", "", -1, "...", null)); File parent = output.getParentFile();
                Intrinsics.checkNotNull(parent); parent.mkdirs(); try (InputStream input = getContentResolver().openInputStream(source)) {
                    Intrinsics.checkNotNull(input);
                    try (FileOutputStream copy = new FileOutputStream(output)) {
                        copyStream(input, copy, Long.MAX_VALUE);
                    }
                }
            }
            ArrayList<Pair<String, Uri>> contributionChanges = new ArrayList<>(); for (Pair<String, Uri> child : listDocuments(root))
                if (Intrinsics.areEqual(child.getFirst(), "team-change.json")) contributionChanges.add(child);
            if (contributionChanges.size() > 1) throw new IllegalArgumentException("Duplicate contribution manifests");
            if (!contributionChanges.isEmpty()) try (InputStream input = getContentResolver().openInputStream(CollectionsKt.first(contributionChanges).getSecond())) {
                Intrinsics.checkNotNull(input);
                try (FileOutputStream output = new FileOutputStream(new File(destination, "team-change.json"))) {
                    // Capped at 12 MiB, unlike the manifest and artwork copies.
                    copyStream(input, output, 12L * 1024L * 1024L);
                }
            }
            return destination.getPath();
        } catch (Exception error) {
            FilesKt.deleteRecursively(destination);
            throw error;
        }
    }

    /**
     * Copies a single picked manifest into a new folder with a random UUID name and reports
     * whether it references any files. When needsFolder is true, the artwork still has to be
     * supplied through a folder import. The display name falls back to "book.json" when the
     * provider gives none. mkdirs returning false is treated as failure, and any later exception
     * removes the folder.
     */
    public final Map<String, Object> prepareImport(Uri uri) throws IOException, JSONException {
        String name = null;
        try (Cursor cursor = getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME},
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        if (name == null) name = "book.json";
        File destination = new File(getFilesDir(), "MangaStudio/imports/" + UUID.randomUUID());
        if (!destination.mkdirs()) {
            throw new IllegalArgumentException("Could not create import folder. Check free space on this device.");
        }
        File target = new File(destination, "book.json");
        try {
            try (InputStream input = getContentResolver().openInputStream(uri)) {
                Intrinsics.checkNotNull(input);
                try (FileOutputStream output = new FileOutputStream(target)) {
                    copyStream(input, output, Long.MAX_VALUE);
                }
            }
            JSONObject project = new JSONObject(FilesKt.readText(target, Charsets.UTF_8));
            LinkedHashSet<String> references = new LinkedHashSet<>();
            collectFileReferences(references, project, 0);
            return MapsKt.mapOf(
                    new Pair("root", destination.getPath()),
                    new Pair("uri", uri.toString()),
                    new Pair("name", name),
                    new Pair("needsFolder", !references.isEmpty())
            );
        } catch (Exception error) {
            FilesKt.deleteRecursively(destination);
            throw error;
        }
    }

    /**
     * Canonicalizing resolves ".." and symbolic links before the check. Path.startsWith compares
     * whole components, so a sibling such as "files2" does not pass as inside "files".
     */
    public final File resolveManagedFile(String path) throws IOException {
        if (path == null) throw new IllegalStateException("No source selected");
        File file = new File(path).getCanonicalFile();
        java.nio.file.Path managedRoot = getFilesDir().getCanonicalFile().toPath();
        if (!file.toPath().startsWith(managedRoot)) {
            throw new IllegalArgumentException("Source must be managed app data");
        }
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles this activity's picker request while a picker is waiting for a result.
        if (requestCode != this.requestCode || pendingResult == null) return;
        PendingPicker picker = pendingResult;
        Uri uri = resultCode == Activity.RESULT_OK && data != null
                ? data.getData()
                : null;
        if (
                uri == null
        ) {
            // Cleared before replying so that a cancelled or empty pick is answered exactly once
            // with null.
            pendingResult = null;
            picker.result.success(null);
            return;
        }
        // Keeps only the read and write grants the picker returned. A SecurityException from
        // persisting them is ignored, and the import then relies on the grant that came with the
        // result.
        int flags = (data != null ? data.getFlags() : 0)
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            getContentResolver().takePersistableUriPermission(uri, flags);
        } catch (SecurityException ignored) {
            // Continue without a persistable grant.
        }
        // Runs the import off the main thread. pendingResult is not cleared here.
        executor.execute(
                new TaskRunnable(picker, this, uri, 12)
        );
    }

    @Override
    public void onDestroy() {
        // Only a finishing activity fails the waiting picker with "CLOSED" and shuts down the
        // executor. After shutdown, tasks already queued still run but no new ones are accepted. A
        // destroy for a configuration change leaves both in place.
        if (isFinishing()) {
            PendingPicker picker = pendingResult;
            if (picker != null)
                picker.result.error("CLOSED", "The document activity closed", null);
            pendingResult = null;
            executor.shutdown();
        }
        super.onDestroy();
    }

    public PreviewBars previewBars;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window regains focus while previewBars is set, the FocusTask is posted to the
        // decor view so that it runs on the main thread after the current focus callback returns.
        if (hasFocus && previewBars != null) {
            getWindow().getDecorView().post(
                    new FocusTask(
                            this,
                            15
                    )
            );
        }
    }
}
