package app.media.task;

import static org.junit.Assert.*;

import androidx.lifecycle.Observer;
import app.audio.AudioRecordingHolder;
import app.camera.core.CameraCaptureCallback;
import app.camera.device.*;
import app.camera.session.CameraSessionHolder;
import app.camera.state.CameraStateHolder;
import app.camera.surface.SurfaceState;
import app.concurrent.CompletionCompleter;
import app.encoder.*;
import app.entry.EntryNotifier;
import app.event.ResultEvent;
import app.host.PluginHost;
import app.recorder.callback.VideoSessionCallback;
import app.state.StateEvent;
import app.transport.*;
import app.transport.backend.DecoratingBackend;
import documents.DocumentStore;
import files.FileStore;
import java.io.ByteArrayInputStream;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;
import org.junit.Test;
import pending.PendingStore;
import resources.ResourceStore;

public class TaskRunnableLibraryTest {
    private final List<Object> seen = new ArrayList<>();

    private static void run(Object a, Object b, Object c, int kind) {
        new TaskRunnable(a, b, c, kind).run();
    }

    @Test
    public void kind0HandsTheListOrTheErrorToTheCallback() {
        ListCallbackHolder holder = new ListCallbackHolder(new ListCallbackHolder.Callback() {
            public void onSuccess(List<?> value) { seen.add(value); }
            public void onError(Throwable error) { seen.add(error); }
        });
        List<String> list = List.of("a");
        Exception error = new Exception();
        run(null, holder, list, 0);
        run(error, holder, list, 0);
        assertEquals(List.of(list, error), seen);
    }

    @Test
    public void kind1RemovesTheObserverFromTheFirstEntryWithTheId() {
        Observer<Object> observer = new Observer<Object>() {};
        CameraInfoEntry.CameraState first = new CameraInfoEntry.CameraState();
        CameraInfoEntry.CameraState second = new CameraInfoEntry.CameraState();
        first.observers.add(observer);
        second.observers.add(observer);
        ArrayList<CameraInfoEntry> entries = new ArrayList<>(List.of(new CameraInfoEntry("0", null),
                new CameraInfoEntry("1", first), new CameraInfoEntry("1", second)));
        run(entries, observer, "0", 1);
        run(entries, observer, "9", 1);
        assertEquals(1, first.observers.size());
        run(entries, observer, "1", 1);
        assertEquals(List.of(0, 1), List.of(first.observers.size(), second.observers.size()));
    }

    @Test
    public void kinds2To6RegisterCallbacksRunByIsOpenAndNotify() throws Exception {
        CameraCaptureCallback callback = new CameraCaptureCallback() {};
        CameraDeviceHolder device = new CameraDeviceHolder();
        CameraSessionHolder session = new CameraSessionHolder();
        CompletionCompleter[] done = new CompletionCompleter[4];
        for (int i = 0; i < 4; i++) {
            done[i] = new CompletionCompleter();
            (i % 2 == 0 ? new TaskRunnable(device, callback, done[i]) : new TaskRunnable(session, callback, done[i])).run();
            if (i < 2) assertNull(done[i].future.get());
            else assertTrue(done[i].future.handle((v, e) -> e).get() instanceof IllegalArgumentException);
        }
        assertTrue(device.stateCallbacks.callbacks.contains(callback) && session.stateCallbacks.callbacks.contains(callback));

        Runnable open = () -> seen.add("open");
        Runnable closed = () -> seen.add("closed");
        TaskRunnable onDevice = new TaskRunnable(device, open, closed, 3);
        TaskRunnable onSession = new TaskRunnable(session, open, closed, 6);
        onDevice.run();
        onSession.run();
        device.isOpen = session.isOpen = true;
        onDevice.run();
        onSession.run();
        DeviceStateObserver observer = (camera, state) -> seen.add(camera + "=" + state);
        run(new EntryNotifier(), observer, new AbstractMap.SimpleEntry<>("cam", 3), 4);
        assertEquals(List.of("closed", "closed", "open", "open", "cam=3"), seen);
    }

    @Test
    public void kind9StoresTheRecordingCallbackOnlyBeforeTheSourceStarts() {
        AudioRecordingHolder holder = new AudioRecordingHolder();
        VideoSessionCallback callback = new VideoSessionCallback(null, null, 28, false);
        Executor executor = Runnable::run;
        run(holder, executor, callback, 9);
        assertSame(callback, holder.recordingCallback);
        assertSame(executor, holder.callbackExecutor);
        for (holder.state = 1; holder.state <= 2; holder.state++) {
            assertThrows(AssertionError.class, () -> run(holder, executor, callback, 9));
        }
    }

    @Test
    public void kind11StoresTheDecoratedEventInsideTheCriticalSectionOrWarns() {
        ResourceStore storage = new ResourceStore();
        storage.backends.put("cct", new DecoratingBackend());
        storage.backends.put("odd", "not a backend");
        PendingStore pending = new PendingStore();
        PluginHost host = new PluginHost(Runnable::run, storage, new FileStore(), new DocumentStore(), pending);
        PluginHost.log.setFilter(record -> !seen.add(record.getMessage()));
        for (String backend : new String[] {"cct", "none", "odd"}) {
            TimebaseProvider clock = () -> Thread.holdsLock(pending) ? 42 : -1;
            new TaskRunnable(host, new TransportEvent(backend, "payload", 0), (e, c) -> null, clock).run();
        }
        PluginHost.log.setFilter(null);
        TransportEvent stored = host.documentStore.events.get(0);
        assertEquals(List.of(1, "payload", 42L), List.of(host.documentStore.events.size(), stored.payload, stored.time));
        assertEquals("Transport backend 'none' is not registered", seen.get(0));
        assertTrue(((String) seen.get(1)).startsWith("Error scheduling event"));
    }

    @Test
    public void kinds17And19ReportTheErrorEventAndTheCurrentState() {
        Exception error = new Exception();
        CodecErrorHandler handler = seen::add;
        new TaskRunnable(handler, 1, "codec", error).run();
        CodecErrorEvent event = (CodecErrorEvent) seen.remove(0);
        assertEquals("codec", event.message);
        assertSame(error, event.error);

        ExecutorRegistry registry = new ExecutorRegistry();
        registry.currentState = 5;
        ExecutorListener listener = seen::add;
        List<Runnable> queued = new ArrayList<>();
        Executor executor = queued::add;
        run(registry, listener, executor, 19);
        assertSame(executor, registry.listeners.get(listener));
        assertTrue(seen.isEmpty());
        queued.get(0).run();
        assertEquals(List.of(5), seen);
    }

    @Test
    public void kind21AddsWhatTheParsersPatternsMatchToTheMetadata() {
        ExternalParser parser = new ExternalParser();
        parser.metadataPatterns.put(Pattern.compile("Duration: (\\S+)"), "duration");
        parser.metadataPatterns.put(Pattern.compile("^Codec"), "codec");
        Metadata metadata = new Metadata();
        run(parser, new ByteArrayInputStream("Codec h264\nx Duration: 1\nnone\nDuration: 2 Codec".getBytes()), metadata, 21);
        assertEquals(Map.of("codec", List.of("Codec"), "duration", List.of("1", "2")), metadata.values);
    }

    @Test
    public void kind22AndTheFallbackDispatchTheConvertedState() {
        DispatchRoot root = new DispatchRoot() {
            public void onResult(int state, ResultEvent event) { seen.add(state); seen.add(event); }
            public void onStateEvent(int state, StateEvent event) { seen.add(-state); seen.add(event); }
        };
        ResultEvent result = new ResultEvent();
        StateEvent event = new StateEvent();
        new TaskRunnable(root, new CameraStateHolder(), new SurfaceState(3), result, 22).run();
        new TaskRunnable(root, new CameraStateHolder(), new SurfaceState(4), event, -1).run();
        assertEquals(List.of(3, result, -4, event), seen);
    }
}
