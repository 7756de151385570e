/*
 * Exercises TaskRunnable, whose run does the work chosen by an integer kind, on the video, audio
 * and encoder kinds that need Android classes under Robolectric. Kind 7 handles a surface request
 * for a VideoRecorder and builds its encoder config, kind 8 cancels a surface listener, kind 10
 * registers audio recording callbacks, kind 18 stops or flushes an encoder core, and kind 20
 * reports a codec error through an executor. Each test builds the holder objects directly, sets
 * their public fields to the state under test, runs one task and reads the fields back.
 */
package app.media.task;

import static org.junit.Assert.*;

import android.media.*;
import android.util.Range;
import android.util.Size;
import androidx.camera.video.internal.compat.quirk.*;
import app.audio.AudioStreamHolder;
import app.audio.AudioStreamHolder.AudioStream;
import app.camera.core.SurfaceRequest;
import app.encoder.*;
import app.executor.SequentialExecutor;
import app.quirk.DeviceQuirks;
import app.recorder.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableAndroidTest {
    /**
     * Platform HLG dataspace, used both as a request's dynamic range and as the expected encoder
     * dataspace.
     */
    private static final int HLG = android.hardware.DataSpace.DATASPACE_BT2020_HLG;
    /**
     * The encoder factory returns a core with no codec, and both executors run tasks inline, so
     * kind 7 finishes inside run().
     */
    private final VideoRecorder recorder = new VideoRecorder((executor, config) -> new EncoderCore("e", null, null), Runnable::run, Runnable::run);

    private static void run(Object a, Object b, Object c, int kind) {
        new TaskRunnable(a, b, c, kind).run();
    }

    private VideoEncoderConfig kind7(SurfaceRequest request) {
        // Sets an 8,000,000 bitrate media spec before each run; the recorder's config is returned
        // afterwards, so callers always see the latest one.
        recorder.mediaSpec.set(new MediaSpec(8_000_000));
        new TaskRunnable(new VideoSessionHolder(recorder), request, Timebase.UPTIME, 7).run();
        return recorder.videoEncoderConfig;
    }

    private static SurfaceRequest request(int dynamicRange) {
        // 1280x720 with a 15 to 30 fps range; the upper bound 30 is the frame rate the config is
        // expected to take.
        return new SurfaceRequest(new Size(1280, 720), dynamicRange, new Range<>(15, 30));
    }

    @Test
    public void kind7IgnoresServicedOrHeldRequest() {
        VideoEncoderSession old = recorder.videoEncoderSession;
        SurfaceRequest same = request(0);
        // same is the request the current session already holds.
        old.surfaceRequest = same;
        SurfaceRequest serviced = request(0);
        // Completing its surface holder future marks serviced as already answered, so kind 7
        // leaves it alone.
        serviced.surfaceHolder.future.complete(null);
        kind7(serviced);
        // Runs the held request in states 1 and 3; stepping by two skips state 2.
        for (old.state = 1; old.state <= 3; old.state += 2) kind7(same);
        // None of those runs replaced the session.
        assertSame(old, recorder.videoEncoderSession);
        old.state = 3;
        // With a persistent recording in progress, the same held request in state 3 is no longer
        // ignored, and a new session replaces the old one.
        recorder.persistentRecordingInProgress = true;
        kind7(same);
        assertNotSame(old, recorder.videoEncoderSession);
    }

    @Test
    public void kind7ConfiguresNewSession() {
        // An HEVC profile of 2; the SDR requests below keep profile -1, while the HLG request
        // takes 2.
        recorder.encoderProfiles.put(MediaFormat.MIMETYPE_VIDEO_HEVC, 2);
        SurfaceRequest sdr = request(0);
        VideoEncoderConfig config = kind7(sdr);
        VideoEncoderSession session = recorder.videoEncoderSession;
        // A fresh session ends in state 1, with profile -1 and dataspace 0 for SDR, and holds the
        // request.
        assertEquals(List.of(1, -1, 0, sdr), List.of(session.state, config.profile, config.dataSpace, session.surfaceRequest));
        assertTrue(session.encoder != null && session.encoder == recorder.videoEncoder);
        // Repeating the same request keeps the same session.
        kind7(sdr);
        assertSame(session, recorder.videoEncoderSession);
        // The quirk alone, with dataSpaceQuirkEnabled still false, leaves the SDR dataspace at 0.
        DeviceQuirks.quirks.put(MediaCodecDefaultDataSpaceQuirk.class, new MediaCodecDefaultDataSpaceQuirk());
        assertEquals(0, kind7(request(0)).dataSpace);
        recorder.dataSpaceQuirkEnabled = true;
        // An HLG request takes profile 2 and the HLG dataspace.
        assertEquals(List.of(2, HLG), List.of(kind7(request(HLG)).profile, recorder.videoEncoderConfig.dataSpace));
        config = kind7(request(0));
        // With the quirk present and enabled, SDR gets QUIRK_FALLBACK; bitrate comes from the
        // media spec and frame rate from the range's upper end.
        assertEquals(List.of(DataSpace.QUIRK_FALLBACK, 8_000_000, 30), List.of(config.dataSpace, config.bitrate, config.frameRate));
        // Clearing the static quirk map restores dataspace 0 even though dataSpaceQuirkEnabled
        // stays true.
        DeviceQuirks.quirks.clear();
        assertEquals(0, kind7(request(0)).dataSpace);
    }

    @Test
    public void kind8CancelsOnMainThreadOnly() throws Exception {
        var cancelled = new AtomicBoolean();
        var handle = new SurfaceUpdateHandle();
        var listener = new SurfaceCancelListener() {};
        handle.registry.listeners.add(listener);
        // The listener sits in both the registry and the pending list so its removal from each can
        // be checked.
        handle.pendingListeners.add(listener);
        var task = new TaskRunnable(cancelled, handle, listener, 8);
        // Run on a pool thread the task throws; the IllegalStateException arrives as the cause of
        // the completion exception.
        assertTrue(CompletableFuture.runAsync(task).handle((v, e) -> e).get().getCause() instanceof IllegalStateException);
        // Robolectric's test thread is the main looper thread, so the same task succeeds here.
        task.run();
        // A successful run sets cancelled and empties both lists.
        assertTrue(cancelled.get() && handle.registry.listeners.isEmpty() && handle.pendingListeners.isEmpty());
    }

    @Test
    public void kind10ReRegistersOrRefuses() {
        // Robolectric shadows AudioRecord, so a mono 16-bit 44100 Hz MIC record can be built
        // without hardware.
        var record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        var stream = new AudioStream(record);
        var holder = new AudioStreamHolder(stream);
        var callback = new AudioCallbackHolder();
        var executor = new SequentialExecutor(Runnable::run);
        var task = new TaskRunnable(holder, callback, executor, 10);
        task.run();
        Object registered = stream.recordingCallback;
        task.run();
        // After a second run the stream keeps the first recording callback and stores the callback
        // and executor passed in.
        assertEquals(Arrays.asList(registered, callback, executor), List.of(stream.recordingCallback, stream.callback, stream.callbackExecutor));
        // With the callback unregistered, a started stream makes the task throw, and so does a
        // released one.
        record.unregisterAudioRecordingCallback(stream.recordingCallback);
        stream.started.set(true);
        assertThrows(IllegalStateException.class, task::run);
        stream.started.set(false);
        stream.released.set(true);
        assertThrows(IllegalStateException.class, task::run);
    }

    private static String kind18(String tag, Object input, int state, Consumer<EncoderCore> queue) throws Exception {
        // Robolectric supplies the AVC codec; tag b sets stopInsteadOfFlush and tag c sets
        // codecStopPending, the others set neither.
        var core = new EncoderCore(tag, MediaCodec.createEncoderByType("video/avc"), input);
        core.state = state;
        core.stopInsteadOfFlush = tag.equals("b");
        core.codecStopPending = tag.equals("c");
        // The third argument is a runnable that hands the core to queue.
        run(core, new ArrayList<>(), (Runnable) () -> queue.accept(core), 18);
        // Result is the first log under the tag past its first 12 characters, then codecFlushed,
        // codecStopPending and the final state.
        return ShadowLog.getLogsForTag(tag).get(0).msg.substring(12) + core.codecFlushed + core.codecStopPending + core.state;
    }

    @Test
    public void kind18StopOrFlushThenReleaseOrRestart() throws Exception {
        Consumer<EncoderCore> none = core -> {};
        var surface = new SurfaceInput();
        // Expected: a flushes and stays in 5; b logs stop, is flushed and stays in 6; c, with a
        // stop pending in state 3, stops unflushed, clears the flag and ends in 1; d, whose input
        // is not a surface and whose queue sets state 7, stops unflushed and ends in 8.
        assertEquals(List.of("flush()truefalse5", "stop()truefalse6",
                "stop()falsefalse1", "stop()falsefalse8"),
                List.of(kind18("a", surface, 5, none), kind18("b", surface, 6, none), kind18("c", surface, 3, none),
                        kind18("d", 0, 5, core -> core.state = 7)));
        // With this quirk present, a surface-input core in state 1 logs stop, is not flushed and
        // stays in state 1.
        DeviceQuirks.quirks.put(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class, 0);
        assertEquals("stop()falsefalse1", kind18("f", surface, 1, none));
        // The quirk map is static, so clearing it keeps the quirk out of other tests.
        DeviceQuirks.quirks.clear();
    }

    @Test
    public void kind20PostsErrorUnlessReleased() {
        var core = new EncoderCore("g", null, null);
        List<Object> errors = new ArrayList<>();
        // An executor that refuses every task, used only for state 9.
        Executor rejecting = task -> { throw new RejectedExecutionException(); };
        for (core.state = 7; core.state <= 9; core.state++) {
            // States 7 and 8 use an inline executor, state 9 the rejecting one.
            run(new EncoderReleaser(core), core.state == 9 ? rejecting : (Executor) Runnable::run, (CodecErrorHandler) errors::add, 20);
        }
        // Exactly one error reaches the handler across the three states.
        assertEquals(1, errors.size());
        // The rejected post is logged under tag g rather than thrown.
        assertEquals("Unable to post to the supplied executor.", ShadowLog.getLogsForTag("g").get(0).msg);
    }
}
