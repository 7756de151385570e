/*
 * Plays the Dart side of a method channel for tests and the example: sends a call on one of
 * MainActivity's channels and records the one reply it gets, waiting on the main looper for
 * replies that come later from the executor.
 */
package com.dravivik.studio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

import reply.PhotoReplyChannel;

import request.PhotoRequest;

public final class RecordedReply implements PhotoReplyChannel {
    public volatile String kind;
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile int replies;

    /** Sends method on the channel com.dravivik.studio/{channel} of the activity's engine. */
    public static RecordedReply send(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        RecordedReply reply = new RecordedReply();
        activity.engine.send("com.dravivik.studio/" + channel, new PhotoRequest(method, arguments), reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        record("success", result, null, null);
    }

    @Override
    public void error(String code, String message, Object details) {
        record("error", details, code, message);
    }

    @Override
    public void notImplemented() {
        record("notImplemented", null, null, null);
    }

    private synchronized void record(String kind, Object value, String code, String message) {
        this.value = value;
        this.code = code;
        this.message = message;
        this.replies += 1;
        this.kind = kind;
    }

    /** Runs the main looper until the reply has come, for at most 20 seconds. */
    public RecordedReply await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (kind == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kind == null) Thread.sleep(5);
        }
        return this;
    }

    @Override
    public String toString() {
        if ("success".equals(kind)) return "success: " + value;
        if ("error".equals(kind)) return "error " + code + ": " + message;
        return kind == null ? "no reply" : "not implemented";
    }
}
