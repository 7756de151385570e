/*
 * Drives MainActivity's "device" channel through RecordedReply and checks what each call did to
 * the window's system bars, the shortcut manager and the activities the app started. Every test
 * gets a fresh activity from start, and send blocks in await until the reply arrives. Bar
 * visibility is read only after the main looper has run its posted work. The installUpdate tests
 * build real APKs with ExampleApks under the app's updates folder before asking for the install.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Looper;
import android.view.WindowInsetsController;

import com.dravivik.studio.MainActivity;
import com.dravivik.studio.RecordedReply;
import com.dravivik.studio.example.ExampleApks;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {
    private MainActivity activity;
    private File updates;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        updates = new File(activity.getFilesDir(), "MangaStudio/updates");
    }

    private RecordedReply send(String method, Map<String, Object> arguments) throws Exception {
        return RecordedReply.send(activity, "device", method, arguments).await();
    }

    private WindowInsetsController bars() {
        return activity.getWindow().getInsetsController();
    }

    private boolean visible(int type) {
        // Runs posted work, such as a FocusTask posted to the decor view, so the root insets
        // reflect it before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView().getRootWindowInsets().isVisible(type);
    }

    @Test
    public void previewFullscreenHidesTheBarsAndExitShowsThem() throws Exception {
        assertEquals("success: null", send("enterPreviewFullscreen", null).toString());
        // Type 1 is the status bars, 2 the navigation bars and 4 the caption bar.
        assertFalse(visible(1) || visible(2) || visible(4));
        // 2 is BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE; after exit, 1 is BEHAVIOR_DEFAULT.
        assertEquals(2, bars().getSystemBarsBehavior());

        assertEquals("success: null", send("exitPreviewFullscreen", null).toString());
        assertTrue(visible(1) && visible(2));
        assertEquals(1, bars().getSystemBarsBehavior());
    }

    @Test
    public void previewKeepsTheFirstSnapshotAndRehidesOnFocus() throws Exception {
        // Sets a non-default starting state (navigation hidden, behavior 0, which is
        // BEHAVIOR_SHOW_BARS_BY_SWIPE) so the restore on exit can be told apart from plain
        // defaults.
        bars().hide(2);
        bars().setSystemBarsBehavior(0);
        assertFalse(visible(2));
        send("enterPreviewFullscreen", null);
        // The second enter must not overwrite the state saved by the first.
        send("enterPreviewFullscreen", null);
        bars().show(3);
        assertTrue(visible(1) && visible(2));
        // Regaining focus while in preview hides the bars that show(3) brought back.
        activity.onWindowFocusChanged(true);
        assertFalse(visible(1) || visible(2));

        send("exitPreviewFullscreen", null);
        assertTrue(visible(1));
        // Exit restores the first snapshot: status shown, navigation still hidden, behavior 0.
        assertFalse(visible(2));
        assertEquals(0, bars().getSystemBarsBehavior());
        bars().hide(1);
        // A second exit still succeeds but restores nothing, so the status bar hidden just before
        // stays hidden.
        assertEquals("success: null", send("exitPreviewFullscreen", null).toString());
        assertFalse(visible(1));
        bars().show(3);
        // Outside preview, focus changes leave the bars as they are.
        activity.onWindowFocusChanged(true);
        assertTrue(visible(1) && visible(2));
    }

    @Test
    public void hardwareInfoRepliesThisDevicesValuesLater() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 6 GiB, that is 6442450944 bytes, which the reply must carry as totalMemory.
        memory.totalMem = 6L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        RecordedReply reply = RecordedReply.send(activity, "device", "hardwareInfo", null);
        // No reply yet, because the facts are gathered off the main thread and only posted back;
        // await lets that delivery run.
        assertNull(reply.kind);
        Map<?, ?> info = (Map<?, ?>) reply.await().value;
        assertEquals(Map.of("manufacturer", Build.MANUFACTURER, "model", Build.MODEL, "sdk", 35,
                "totalMemory", 6L << 30, "processors", Runtime.getRuntime().availableProcessors()), info);
    }

    @Test
    public void pinHomeShortcutPinsAShortcutThatOpensTheApp() throws Exception {
        assertEquals("success: true", send("pinHomeShortcut", null).toString());
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()), pinned.get(0).getShortLabel());
        assertEquals(MainActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void pinHomeShortcutReportsAnUnsupportedOrRefusingLauncher() throws Exception {
        ShortcutManager launcher = activity.getSystemService(ShortcutManager.class);
        // The first call pins the "home" shortcut, so that it exists and can be disabled.
        send("pinHomeShortcut", null);
        launcher.disableShortcuts(List.of("home"));
        // Once "home" is disabled, the launcher refuses the request and the channel answers with
        // error code LAUNCHER.
        assertEquals("LAUNCHER", send("pinHomeShortcut", null).code);
        shadowOf(launcher).setIsRequestPinShortcutSupported(false);
        // A launcher that cannot pin at all gives a plain false, not an error.
        assertEquals("success: false", send("pinHomeShortcut", null).toString());
    }

    /** Makes the APK at path (relative to the updates folder) from spec and asks to install it. */
    private RecordedReply install(String path, String spec) throws Exception {
        // The spec's own path is replaced by one under the updates folder; ExampleApks
        // canonicalizes it, so "../update.apk" lands outside that folder.
        File apk = ExampleApks.make(activity, new JSONObject(spec).put("path", new File(updates, path).getPath()));
        return send("installUpdate", Map.of("path", apk.getPath()));
    }

    @Test
    public void installUpdateOpensTheInstallerOnTheProvidedApk() throws Exception {
        assertEquals("success: null", install("update.apk", "{}").toString());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The installer gets a content URI for the file under the updates authority, not a file
        // path.
        assertEquals("content://com.dravivik.studio.updates/updates/update.apk", view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void installUpdateRefusesEachFailedCheck() throws Exception {
        // One failing check per row: a path outside the folder, a subfolder, an upper-case
        // extension, another package, a version code that is not newer, and another signing key.
        String[][] cases = {
                {"../update.apk", "{}", "Choose a verified APK"},
                {"old/update.apk", "{}", "Choose a verified APK"},
                {"update.APK", "{}", "Choose a verified APK"},
                {"update.apk", "{package: 'com.example.other'}", "The update belongs to another app."},
                {"update.apk", "{versionCode: 1}", "The update is not newer than the installed app."},
                {"update.apk", "{signer: 'other'}", "The APK publisher does not match the installed Dravivik app."},
        };
        for (String[] check : cases) {
            RecordedReply reply = install(check[0], check[1]);
            assertEquals(check[0] + check[1], "UPDATE", reply.code);
            assertTrue(reply.message, reply.message.startsWith(check[2]));
            // A refused update must start no activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals("The verified update is missing.", send("installUpdate", Map.of()).message);

        // When the app may not request installs, it opens the unknown-sources settings for its own
        // package and nothing else.
        RecordedReply refused = install("update.apk", "{installs: false}");
        assertTrue(refused.message, refused.message.startsWith("Allow updates from Dravivik"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.dravivik.studio", settings.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
