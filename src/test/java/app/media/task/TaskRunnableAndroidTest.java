package app.media.task;

import static org.junit.Assert.*;

import android.media.*;
import android.util.Range;
import android.util.Size;
import androidx.camera.video.internal.compat.quirk.*;
import app.audio.AudioStreamHolder;
import app.camera.core.SurfaceRequest;
import app.encoder.*;
import app.executor.SequentialExecutor;
import app.quirk.DeviceQuirks;
import app.recorder.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableAndroidTest {
    private static final int HLG = android.hardware.DataSpace.DATASPACE_BT2020_HLG;
    private final VideoRecorder recorder = new VideoRecorder((executor, config) -> new EncoderCore("e", null, null), Runnable::run, Runnable::run);

    @After
    public void clearQuirks() {
        DeviceQuirks.quirks.clear();
    }

    private VideoEncoderConfig kind7(SurfaceRequest request) {
        recorder.mediaSpec.set(new MediaSpec(8_000_000));
        new TaskRunnable(new VideoSessionHolder(recorder), request, Timebase.UPTIME, 7).run();
        return recorder.videoEncoderConfig;
    }

    private static SurfaceRequest request(int dynamicRange) {
        return new SurfaceRequest(new Size(1280, 720), dynamicRange, new Range<>(15, 30));
    }

    @Test
    public void kind7IgnoresAServicedRequestOrOneItsSessionStillHolds() {
        VideoEncoderSession old = recorder.videoEncoderSession;
        SurfaceRequest same = request(0);
        old.surfaceRequest = same;
        SurfaceRequest serviced = request(0);
        serviced.surfaceHolder.future.complete(null);
        kind7(serviced);
        for (old.state = 1; old.state <= 3; old.state += 2) kind7(same);
        old.state = 5;
        assertThrows(IllegalStateException.class, () -> kind7(same));
        assertSame(old, recorder.videoEncoderSession);
        old.state = 3;
        recorder.persistentRecordingInProgress = true;
        kind7(same);
        assertNotSame(old, recorder.videoEncoderSession);
    }

    @Test
    public void kind7ConfiguresANewSessionWithItsConfigAndDataSpace() {
        recorder.encoderProfiles.put(MediaFormat.MIMETYPE_VIDEO_HEVC, 2);
        SurfaceRequest sdr = request(0);
        VideoEncoderConfig config = kind7(sdr);
        VideoEncoderSession session = recorder.videoEncoderSession;
        assertEquals(List.of(2, -1, 0), List.of(session.state, config.profile, config.dataSpace));
        assertSame(sdr, session.surfaceRequest);
        assertTrue(session.readyCompleter != null && session.releasedCompleter != null);
        assertSame(session.encoder, recorder.videoEncoder);
        assertNotNull(session.encoder);
        assertEquals(List.of(2, HLG), List.of(kind7(request(HLG)).profile, recorder.videoEncoderConfig.dataSpace));

        DeviceQuirks.quirks.put(MediaCodecDefaultDataSpaceQuirk.class, new MediaCodecDefaultDataSpaceQuirk());
        assertEquals(0, kind7(request(0)).dataSpace);
        assertEquals(HLG, kind7(request(HLG)).dataSpace);
        recorder.dataSpaceQuirkEnabled = true;
        config = kind7(request(0));
        assertEquals(List.of(DataSpace.QUIRK_FALLBACK, 8_000_000, 30), List.of(config.dataSpace, config.bitrate, config.frameRate));
        DeviceQuirks.quirks.clear();
        assertEquals(0, kind7(request(0)).dataSpace);
    }

    @Test
    public void kind8CancelsOnlyOnTheMainThread() throws Exception {
        AtomicBoolean cancelled = new AtomicBoolean();
        SurfaceUpdateHandle handle = new SurfaceUpdateHandle();
        SurfaceCancelListener listener = new SurfaceCancelListener() {};
        handle.registry.listeners.add(listener);
        handle.pendingListeners.add(listener);
        TaskRunnable task = new TaskRunnable(cancelled, handle, listener, 8);
        assertTrue(CompletableFuture.runAsync(task).handle((v, e) -> e).get().getCause() instanceof IllegalStateException);
        assertFalse(cancelled.get());
        task.run();
        assertTrue(cancelled.get() && handle.registry.listeners.isEmpty() && handle.pendingListeners.isEmpty());
    }

    @Test
    public void kind10ReRegistersTheRecordingCallbackAndRefusesAStartedOrReleasedStream() {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        AudioStreamHolder.AudioStream stream = new AudioStreamHolder.AudioStream(record);
        AudioStreamHolder holder = new AudioStreamHolder(stream);
        AudioCallbackHolder callback = new AudioCallbackHolder();
        SequentialExecutor executor = new SequentialExecutor(Runnable::run);
        TaskRunnable task = new TaskRunnable(holder, callback, executor, 10);
        task.run();
        Object registered = stream.recordingCallback;
        task.run();
        assertSame(registered, stream.recordingCallback);
        assertSame(callback, stream.callback);
        assertSame(executor, stream.callbackExecutor);
        record.unregisterAudioRecordingCallback(stream.recordingCallback);
        stream.started.set(true);
        assertThrows(IllegalStateException.class, task::run);
        stream.started.set(false);
        stream.released.set(true);
        assertThrows(IllegalStateException.class, task::run);
    }

    private static String kind18(String tag, Object input, int state, Consumer<EncoderCore> queue) throws Exception {
        EncoderCore core = new EncoderCore(tag, MediaCodec.createEncoderByType("video/avc"), input);
        core.state = state;
        core.stopInsteadOfFlush = tag.equals("b");
        core.codecStopPending = tag.equals("c");
        new TaskRunnable(core, new ArrayList<>(), (Runnable) () -> queue.accept(core), 18).run();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return (logs.isEmpty() ? "-" : logs.get(0).msg) + core.codecFlushed + core.codecStopPending + core.state;
    }

    @Test
    public void kind18StopsOrFlushesThenReleasesResetsOrRestarts() throws Exception {
        Consumer<EncoderCore> none = core -> {};
        SurfaceInput surface = new SurfaceInput();
        assertEquals(List.of("mMediaCodec.flush()truefalse5", "mMediaCodec.stop()truefalse6",
                "mMediaCodec.stop()falsefalse1", "mMediaCodec.stop()falsefalse8"),
                List.of(kind18("a", surface, 5, none), kind18("b", surface, 6, none), kind18("c", surface, 3, none),
                        kind18("d", 0, 5, core -> core.state = 7)));
        assertTrue(kind18("e", surface, 8, none).startsWith("-"));
        DeviceQuirks.quirks.put(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class, 0);
        assertEquals("mMediaCodec.stop()falsefalse1", kind18("f", surface, 1, none));
    }

    @Test
    public void kind20PostsTheErrorCallbackUnlessReleasedAndLogsARejection() {
        EncoderCore core = new EncoderCore("g", null, null);
        List<Object> errors = new ArrayList<>();
        CodecErrorHandler handler = errors::add;
        for (core.state = 7; core.state <= 8; core.state++) {
            new TaskRunnable(new EncoderReleaser(core), (Executor) Runnable::run, handler, 20).run();
        }
        assertEquals(1, errors.size());
        core.state = 1;
        Executor rejecting = task -> { throw new RejectedExecutionException(); };
        new TaskRunnable(new EncoderReleaser(core), rejecting, handler, 20).run();
        assertEquals("Unable to post to the supplied executor.", ShadowLog.getLogsForTag("g").get(0).msg);
    }
}
