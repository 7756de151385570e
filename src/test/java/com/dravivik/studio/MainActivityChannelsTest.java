/*
 * Drives MainActivity's method channels under Robolectric, with RecordedReply playing the Dart
 * side. Each test builds its own activity with start(), so session ids and started intents don't
 * carry over from another test. The tests cover runtimeOwner's session id, the device-id rule
 * openAccountPortal keeps, notImplemented for unknown methods, and the logged native cleanup
 * failure on destroy.
 */
package com.dravivik.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityChannelsTest {
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void runtimeOwnerRepliesEachActivitysSessionId() throws Exception {
        MainActivity first = start();
        MainActivity second = start();
        RecordedReply reply = RecordedReply.send(first, "device", "runtimeOwner", null);
        // The value is read without await, so this relies on runtimeOwner replying before send
        // returns.
        assertEquals(first.sessionId, reply.value);
        assertEquals(second.sessionId, RecordedReply.send(second, "device", "runtimeOwner", null).value);
        assertNotEquals(first.sessionId, second.sessionId);
    }

    @Test
    public void openAccountPortalAcceptsOnlyThirtyTwoLowercaseHexDigits() throws Exception {
        MainActivity activity = start();
        // 32 characters, all in 0-9 and a-f: the one form that is accepted.
        String id = "0123456789abcdef0123456789abcdef";
        RecordedReply opened = RecordedReply.send(activity, "device", "openAccountPortal", Collections.singletonMap("deviceId", id));
        assertEquals("success", opened.kind);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://portal.example/account?device=" + id, view.getDataString());
        // Each refused case breaks the rule once: an uppercase A, only 31 characters, or no
        // deviceId at all; each must answer error code DEVICE.
        for (Map<String, Object> arguments : List.<Map<String, Object>>of(
                Collections.singletonMap("deviceId", "0123456789Abcdef0123456789abcdef"),
                Collections.singletonMap("deviceId", id.substring(1)),
                Collections.emptyMap())) {
            RecordedReply refused = RecordedReply.send(activity, "device", "openAccountPortal", arguments);
            assertEquals(arguments.toString(), "DEVICE", refused.code);
        }
        // The accepted call's intent was already taken off by getNextStartedActivity, so null here
        // shows that none of the refusals started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownMethodsAreNotImplementedOnEveryChannel() throws Exception {
        MainActivity activity = start();
        for (String channel : new String[]{"photo", "device", "documents"}) {
            RecordedReply reply = RecordedReply.send(activity, channel, "noSuchMethod", null);
            assertEquals(channel, "notImplemented", reply.kind);
        }
        // pendingResult stays null, so an unknown method leaves no call waiting for a later
        // answer.
        assertEquals(null, activity.pendingResult);
    }

    @Test
    public void destroyRunsTheEngineCleanUpWhichLogsTheMissingLibrary() {
        // No native library is loaded in this JVM test, so the engine cleanup run on destroy hits
        // UnsatisfiedLinkError. The error is logged once under StudioApp with that throwable
        // attached, and the lifecycle still completes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StudioApp");
        assertEquals(1, logs.size());
        assertEquals("Native session cleanup unavailable", logs.get(0).msg);
        assertTrue(logs.get(0).throwable instanceof UnsatisfiedLinkError);
    }
}
