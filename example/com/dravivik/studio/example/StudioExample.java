/*
 * The start: launches MainActivity under Robolectric and plays the Flutter side over its three
 * method channels. Arguments: a JSON file of calls and, optionally, a folder that is copied into
 * the app's files folder and, as a second copy, served as the system's document storage for
 * picker answers.
 *
 * A call is {"channel": "photo" | "device" | "documents", "method": ..., "arguments": {...}};
 * in any string, {files} and {cache} stand for the app's private folders. Optional keys prepare a
 * call or answer what it starts: "photo" {path, width, height} makes a photo first (JPEG unless
 * the path ends in .png), "apk" makes an update APK first (ExampleApks), "pick" answers the picker
 * the call opens with a path under the served folder (null cancels). {"destroy": true} finishes
 * and destroys the activity. Each call prints its reply and every activity the app started.
 */
package com.dravivik.studio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.dravivik.studio.MainActivity;
import com.dravivik.studio.RecordedReply;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class StudioExample {
    public static void main(String[] args) {
        System.setProperty("studio.example.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(StudioExample.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        String[] args = System.getProperty("studio.example.args", "example/calls.json").split("\n");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        if (args.length > 1 && !args[1].isEmpty()) {
            File folder = new File(args[1]).getCanonicalFile();
            copyTree(folder.toPath(), new File(activity.getFilesDir(), folder.getName()).toPath());
            Path served = Files.createTempDirectory("documents").resolve(folder.getName());
            copyTree(folder.toPath(), served);
            ExamplePicker.serve(served.toFile());
        }
        String text = new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8)
                .replace("{files}", activity.getFilesDir().getPath())
                .replace("{cache}", activity.getCacheDir().getPath());
        JSONArray calls = new JSONArray(text);
        for (int index = 0; index < calls.length(); index += 1) {
            JSONObject call = calls.getJSONObject(index);
            if (call.optBoolean("destroy")) {
                activity.finish();
                controller.pause().stop().destroy();
                System.out.println("destroy -> activity destroyed");
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StudioApp")) System.out.println("  log: " + item.msg + " (" + item.throwable + ")");
                continue;
            }
            if (call.has("photo")) makePhoto(call.getJSONObject("photo"));
            if (call.has("apk")) ExampleApks.make(activity, call.getJSONObject("apk"));
            String channel = call.getString("channel");
            String method = call.getString("method");
            RecordedReply reply = RecordedReply.send(activity, channel, method, toMap(call.optJSONObject("arguments")));
            if (call.has("pick")) {
                Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
                if (call.isNull("pick")) {
                    shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
                } else {
                    Uri picked = ExamplePicker.answer(picker, call.getString("pick"));
                    Intent data = new Intent().setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
                }
            }
            reply.await();
            System.out.println(channel + "." + method + " -> " + reply);
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + started.getAction() + " data=" + started.getData()
                        + " type=" + started.getType() + " flags=" + started.getFlags());
            }
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws Exception {
        if (object == null) return null;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.isNull(key) ? null : object.get(key));
        }
        return map;
    }

    private static void makePhoto(JSONObject spec) throws Exception {
        Bitmap photo = Bitmap.createBitmap(spec.getInt("width"), spec.getInt("height"), Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        new Canvas(photo).drawColor(0x802060C0);
        File file = new File(spec.getString("path"));
        file.getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(file)) {
            photo.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, output);
        }
        photo.recycle();
    }

    private static void copyTree(Path source, Path target) throws Exception {
        try (java.util.stream.Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(copy);
                else Files.copy(path, copy);
            }
        }
    }
}
