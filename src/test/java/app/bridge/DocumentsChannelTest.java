/*
 * Drives the documents channel of MainActivity under Robolectric and checks its import, reopen,
 * export and open-document calls against real files. Each test builds folders inside a temporary
 * picked folder that ExamplePicker serves, then sends a call through RecordedReply. It answers the
 * picker intent the activity starts with a document URI for a path under that folder, and reads
 * the copied files back from the app's files directory or from the picked folder. The shared BOOK
 * manifest points at artwork from six different sections, so an import that misses any section
 * fails the artwork check.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.dravivik.studio.MainActivity;
import com.dravivik.studio.RecordedReply;
import com.dravivik.studio.example.ExamplePicker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric runs the real activity on the JVM, and its shadow captures the intents the activity
 * starts and can deliver results back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsChannelTest {
    /** Panel, layer, brush tip, mask, continuity reference and editorial snapshot artwork. */
    static final String BOOK = ("{'pages':[{'panels':[{'image':{'path':'art/p1.png'}}]}],"
            + "'studioLayers':{'ink':{'nodes':[{'content':{'image':{'path':'layers/l1.png'},"
            + "'paint':[{'brush':{'tipImage':'brushes/tip.png'}}]},'mask':{'image':'masks/m1.png'}}]}},"
            + "'studioContinuity':{'entities':[{'versions':[{'image':'refs/hero.png'}]}]},"
            + "'studioEditorial':{'versions':[{'snapshot':{'pages':[{'panels':[{'image':{'path':'art/old.png'}}]}]}}]}}")
            .replace('\'', '"');
    /**
     * Holds the six paths BOOK references, in the order they appear in it; BOOK itself is written
     * with single quotes and converted to double-quoted JSON before any test compares against it.
     */
    static final String[] ARTWORK = {"art/p1.png", "layers/l1.png", "brushes/tip.png", "masks/m1.png", "refs/hero.png", "art/old.png"};

    /**
     * Each test gets a fresh temporary folder, so the picked folder and everything under it are
     * gone between tests.
     */
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Kept so the last test can drive pause, stop and destroy on the same activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Root that ExamplePicker serves; picker answers name paths relative to it.
     */
    File picked;

    @Before
    public void setUp() throws Exception {
        // The picked folder is served before the activity is built, so every picker answer in a
        // test resolves under that test's own folder.
        picked = temp.newFolder("picked");
        ExamplePicker.serve(picked);
        // setup() moves the activity through create, start and resume, so it can start picker
        // intents as soon as a call arrives.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    static File write(File file, String text) throws Exception {
        // Creates missing parent folders first, so callers can write nested paths such as
        // art/p1.png in one step; the file is returned so it can be passed straight on.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        // Decodes as UTF-8, matching how write encodes, so a written string reads back equal.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A folder under the picked one holding BOOK as manifest and all of its artwork. */
    File project(String name, String manifest) throws Exception {
        File folder = new File(picked, name);
        write(new File(folder, manifest), BOOK);
        // Each artwork file holds its own relative path as text, so after a copy read(new
        // File(root, art)) must equal art.
        for (String art : ARTWORK) write(new File(folder, art), art);
        return folder;
    }

    /** Sends method, answers its picker with path under the picked folder and waits for the reply. */
    RecordedReply pick(String method, Map<String, Object> arguments, String path) throws Exception {
        // Sending the call makes the activity start its picker, which the next line picks up.
        RecordedReply reply = RecordedReply.send(activity, "documents", method, arguments);
        // Takes the intent the activity started for a result, i.e. the picker request built for
        // this method.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result data carries the URI the picker would return for path, with read and write
        // URI grant flags.
        Intent data = new Intent().setData(ExamplePicker.answer(picker, path))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Delivering RESULT_OK with that data closes the picker and lets the activity carry out
        // the import or export.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        return reply.await();
    }

    File imports() {
        // Imported projects go in MangaStudio/imports under the app's files directory; tests check
        // both where each import root lands and that failed imports leave this folder empty.
        return new File(activity.getFilesDir(), "MangaStudio/imports");
    }

    @Test
    public void importProjectCopiesManifestArtworkAndTeamChange() throws Exception {
        // team-change.json sits beside the manifest and is expected to be copied as well, not just
        // the manifest and its artwork.
        write(new File(project("book", "book.json"), "team-change.json"), "{}");
        RecordedReply reply = pick("importProject", null, "book");
        // The reply value is the path of the new import root as a string.
        File root = new File((String) reply.value);
        // The root must be a direct child of the imports folder.
        assertEquals(imports(), root.getParentFile());
        assertEquals(BOOK, read(new File(root, "book.json")));
        assertEquals("{}", read(new File(root, "team-change.json")));
        for (String art : ARTWORK) assertEquals(art, read(new File(root, art)));
    }

    @Test
    public void importProjectRejectsBadFoldersAndLeavesNoPartialImport() throws Exception {
        // none: artwork but no manifest at all.
        write(new File(picked, "none/art/p1.png"), "x");
        // two: a full project, and the next line adds side.book.json beside its book.json, so two
        // manifests compete.
        project("two", "book.json");
        write(new File(picked, "two/side.book.json"), "{}");
        // missing: a full project with refs/hero.png deleted after writing.
        new File(project("missing", "book.json"), "refs/hero.png").delete();
        // parent: art/../../x.png starts inside art but its .. segments climb out of the project.
        write(new File(picked, "parent/book.json"), "{'pages':[{'panels':[{'image':{'path':'art/../../x.png'}}]}]}");
        // shadow: an artwork path whose file is itself named book.json, and the next line creates
        // that file so only the name check can stop it.
        write(new File(picked, "shadow/book.json"), "{'pages':[{'panels':[{'image':{'path':'x/book.json'}}]}]}");
        write(new File(picked, "shadow/x/book.json"), "{}");
        // Each row pairs the folder to pick with the message expected after the DOCUMENT error
        // code.
        String[][] cases = {
                {"none", "Choose a folder containing one book.json or .book.json file and its artwork"},
                {"two", "Choose a folder containing one book.json or .book.json file and its artwork"},
                {"missing", "Missing artwork: refs/hero.png"},
                {"parent", "Artwork must use project-relative paths"},
                {"shadow", "Artwork cannot replace the project manifest"}};
        for (String[] c : cases) {
            RecordedReply reply = pick("importProject", null, c[0]);
            // Passing the folder name as the assertion message shows which case failed.
            assertEquals(c[0], "error DOCUMENT: " + c[1], reply.toString());
            // list() returns null when the imports folder was never created, counted here as
            // empty; any entry at all would be a leftover partial import.
            String[] left = imports().list();
            assertEquals(c[0], 0, left == null ? 0 : left.length);
        }
    }

    @Test
    public void importProjectFolderPicksManifestByNameAndKeepsItInTheUri() throws Exception {
        // The real manifest is mine.book.json, and the next line puts a decoy book.json holding {}
        // beside it, so bookName must be what selects the manifest.
        project("book", "mine.book.json");
        write(new File(picked, "book/book.json"), "{}");
        Map<?, ?> value = (Map<?, ?>) pick("importProjectFolder", Map.of("bookName", "mine.book.json"), "book").value;
        // Whatever the source manifest was called, the imported copy is stored as book.json in the
        // root.
        assertEquals(BOOK, read(new File((String) value.get("root"), "book.json")));
        Uri uri = Uri.parse((String) value.get("uri"));
        // The reply URI keeps the chosen manifest name in its fragment; the reopen test below
        // relies on this to pick the same manifest again.
        assertEquals("mine.book.json", uri.getFragment());
        // Document ids from ExamplePicker start with the served folder's own name, so the tree id
        // for book is picked/book.
        assertEquals("picked/book", DocumentsContract.getTreeDocumentId(uri));
    }

    @Test
    public void importProjectFileCopiesTheManifestAndAsksForItsFolder() throws Exception {
        project("book", "mine.book.json");
        // Here the picker answers with the manifest file itself rather than with a folder.
        Map<?, ?> value = (Map<?, ?>) pick("importProjectFile", null, "book/mine.book.json").value;
        assertEquals(BOOK, read(new File((String) value.get("root"), "book.json")));
        // The expected URI is rebuilt by answering a plain ACTION_OPEN_DOCUMENT intent for the
        // same path, so the reply must be exactly the URI the file picker gave.
        assertEquals(ExamplePicker.answer(new Intent(Intent.ACTION_OPEN_DOCUMENT), "book/mine.book.json").toString(), value.get("uri"));
        assertEquals("mine.book.json", value.get("name"));
        // needsFolder true is how the reply asks the caller to choose the project's folder next.
        assertEquals(true, value.get("needsFolder"));
    }

    @Test
    public void reopenProjectImportsTheSavedFolderOrFileAgain() throws Exception {
        project("book", "mine.book.json");
        // The decoy book.json again checks that reopening follows the manifest name kept in the
        // saved URI rather than defaulting to book.json.
        write(new File(picked, "book/book.json"), "{}");
        String folderUri = (String) ((Map<?, ?>) pick("importProjectFolder", Map.of("bookName", "mine.book.json"), "book").value).get("uri");
        String fileUri = (String) ((Map<?, ?>) pick("importProjectFile", null, "book/mine.book.json").value).get("uri");
        // reopenProject starts no picker: it works from the saved URI alone, so the reply is
        // awaited without answering any intent.
        String root = (String) RecordedReply.send(activity, "documents", "reopenProject", Map.of("uri", folderUri)).await().value;
        assertEquals(BOOK, read(new File(root, "book.json")));
        for (String art : ARTWORK) assertEquals(art, read(new File(root, art)));
        Map<?, ?> file = (Map<?, ?>) RecordedReply.send(activity, "documents", "reopenProject", Map.of("uri", fileUri)).await().value;
        // A saved file URI replies with a map whose root entry is itself a map holding the root
        // path, one level deeper than the folder case.
        assertEquals(BOOK, read(new File((String) ((Map<?, ?>) file.get("root")).get("root"), "book.json")));
    }

    @Test
    public void reopenProjectReportsAMissingOrGoneLocation() throws Exception {
        // Null arguments mean there is no saved URI at all.
        assertEquals("error DOCUMENT: Saved folder is missing",
                RecordedReply.send(activity, "documents", "reopenProject", null).await().toString());
        // A tree URI for a folder that was never created, with a manifest name in its fragment, so
        // the saved location cannot be read.
        String gone = ExamplePicker.answer(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), "gone").buildUpon().fragment("book.json").build().toString();
        RecordedReply reply = RecordedReply.send(activity, "documents", "reopenProject", Map.of("uri", gone)).await();
        assertEquals("DOCUMENT", reply.code);
        // Only the fixed prefix is checked; the rest of the message is left free.
        assertTrue(reply.message, reply.message.startsWith("Could not reopen the saved location. Choose it again with Open. "));
    }

    @Test
    public void exportProjectCopiesTheFolderIntoANewMangaFolder() throws Exception {
        // The source is a project folder under MangaStudio/projects in the app's files directory.
        File source = new File(activity.getFilesDir(), "MangaStudio/projects/one");
        write(new File(source, "book.json"), BOOK);
        write(new File(source, "art/p1.png"), "png");
        // Creates the destination folder so the picker can answer with it.
        new File(picked, "out").mkdirs();
        Uri uri = Uri.parse((String) pick("exportProject", Map.of("source", source.getPath()), "out").value);
        File[] made = new File(picked, "out").listFiles();
        // Exactly one new child appears in out, named with the Manga- prefix and a suffix the test
        // leaves unchecked.
        assertEquals(1, made.length);
        assertTrue(made[0].getName().startsWith("Manga-"));
        // The reply URI points at that new folder, not at the chosen out folder.
        assertEquals("picked/out/" + made[0].getName(), DocumentsContract.getDocumentId(uri));
        assertEquals(BOOK, read(new File(made[0], "book.json")));
        assertEquals("png", read(new File(made[0], "art/p1.png")));
    }

    @Test
    public void exportFailuresReplyDocumentAndRemoveTheNewFolder() throws Exception {
        new File(picked, "out").mkdirs();
        // gone is never written, so the source folder does not exist.
        String missing = new File(activity.getFilesDir(), "MangaStudio/projects/gone").getPath();
        assertEquals("error DOCUMENT: Project folder is missing",
                pick("exportProject", Map.of("source", missing), "out").toString());
        // The destination is empty after the failure, so any folder the export created was
        // removed.
        assertEquals(0, new File(picked, "out").list().length);
        // A file in the cache directory, outside the managed storage under the files directory.
        File outside = write(new File(activity.getCacheDir(), "manga.pdf"), "pdf");
        assertEquals("error DOCUMENT: Source must be managed app data",
                pick("exportFile", Map.of("source", outside.getPath()), "manga.pdf").toString());
    }

    @Test
    public void exportFileCopiesIntoTheCreatedDocumentAndOnlyTheReceiptRepliesItsUri() throws Exception {
        File source = write(new File(activity.getFilesDir(), "exports/manga.pdf"), "pdf");
        // source, display name and MIME type for the document the picker creates.
        Map<String, Object> arguments = Map.of("source", source.getPath(), "name", "manga.pdf", "mime", "application/pdf");
        RecordedReply receipt = pick("exportFileWithReceipt", arguments, "manga.pdf");
        // The receipt variant replies with the created document's URI, rebuilt by answering a
        // plain ACTION_CREATE_DOCUMENT for the same name.
        assertEquals(ExamplePicker.answer(new Intent(Intent.ACTION_CREATE_DOCUMENT), "manga.pdf").toString(), receipt.value);
        assertEquals("pdf", read(new File(picked, "manga.pdf")));
        RecordedReply plain = pick("exportFile", arguments, "plain.pdf");
        // The plain variant still copies the file but replies with null.
        assertEquals("success: null", plain.toString());
        assertEquals("pdf", read(new File(picked, "plain.pdf")));
    }

    @Test
    public void openDocumentViewsOnlyContentGifs() throws Exception {
        // A content URI from the picker for a .gif path; the only call here expected to start a
        // viewer.
        String gif = ExamplePicker.answer(new Intent(Intent.ACTION_OPEN_DOCUMENT), "preview.gif").toString();
        // No picker is involved, so the reply is read straight after send.
        assertEquals("success: null", RecordedReply.send(activity, "documents", "openDocument", Map.of("uri", gif)).toString());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/gif", view.getType());
        assertEquals(gif, view.getData().toString());
        // The viewer must be granted read access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Every failure shares this prefix, followed by the specific reason.
        String prefix = "error DOCUMENT: No app could open the saved GIF. ";
        assertEquals(prefix + "Select a saved document first",
                RecordedReply.send(activity, "documents", "openDocument", Map.of("uri", "file:///sdcard/a.gif")).toString());
        assertEquals(prefix + "Unsupported document preview",
                RecordedReply.send(activity, "documents", "openDocument", Map.of("uri", gif, "mime", "image/png")).toString());
        assertEquals(prefix + "Saved document is missing",
                RecordedReply.send(activity, "documents", "openDocument", null).toString());
        // None of the failing calls started any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openPickerMakesCallsBusyUntilCancelledOrClosed() throws Exception {
        // importProject opens a picker, and no result is delivered yet.
        RecordedReply first = RecordedReply.send(activity, "documents", "importProject", null);
        // While that picker is pending, another documents call is refused with BUSY rather than
        // queued.
        assertEquals("error BUSY: Finish the open file dialog first",
                RecordedReply.send(activity, "documents", "openDocument", null).toString());
        // Cancelling the picker ends the import with a null success rather than an error.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("success: null", first.await().toString());
        // A new call is accepted once the first picker is closed.
        RecordedReply second = RecordedReply.send(activity, "documents", "exportProject", null);
        // kind still null means no reply has arrived while this call's picker is open.
        assertNull(second.kind);
        activity.finish();
        controller.pause().stop().destroy();
        // Destroying the activity answers the pending call with CLOSED.
        assertEquals("error CLOSED: The document activity closed", second.toString());
        // The first call got exactly one reply; closing the activity did not answer it a second
        // time.
        assertEquals(1, first.replies);
    }
}
