/*
 * Covers TaskRunnable kinds that connect plain callbacks and holders: delivering lists or errors,
 * removing camera observers, registering capture callbacks on devices and sessions, storing audio
 * callbacks, recording transport events, forwarding codec errors, registering executor listeners,
 * filling parser metadata and dispatching result and state events. Tasks run inline on the test
 * thread, and callbacks append what they observe to the shared seen list, which each test compares
 * with one expected list in call order.
 */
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
import app.media.task.CameraInfoEntry.CameraState;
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
    /**
     * Callbacks append here in the order they fire, so the order of expected entries matters.
     */
    private final List<Object> seen = new ArrayList<>();

    private static void run(Object a, Object b, Object c, int kind) {
        new TaskRunnable(a, b, c, kind).run();
    }

    @Test
    public void kind0ListOrError() {
        var holder = new ListCallbackHolder(new ListCallbackHolder.Callback() {
            public void onSuccess(List<?> value) { seen.add(value); }
            public void onError(Throwable error) { seen.add(error); }
        });
        var error = new Exception();
        // A null first argument sends the list to onSuccess; a non-null one sends that error to
        // onError instead.
        run(null, holder, List.of(), 0);
        run(error, holder, List.of(), 0);
        assertEquals(List.of(List.of(), error), seen);
    }

    @Test
    public void kind1RemovesFromFirstMatch() {
        Observer<Object> observer = new Observer<Object>() {};
        var first = new CameraState();
        var second = new CameraState();
        first.observers.add(observer);
        second.observers.add(observer);
        // Key 0 has no state, and two entries share key 1.
        ArrayList<CameraInfoEntry> entries = new ArrayList<>(List.of(new CameraInfoEntry("0", null),
                new CameraInfoEntry("1", first), new CameraInfoEntry("1", second)));
        // Key 9 matches nothing, and key 1 removes the observer from the first matching entry
        // only, leaving second's list untouched.
        for (String key : new String[] {"0", "9", "1"}) run(entries, observer, key, 1);
        assertEquals(List.of(0, 1), List.of(first.observers.size(), second.observers.size()));
    }

    @Test
    public void kinds2To6() throws Exception {
        var callback = new CameraCaptureCallback() {};
        var device = new CameraDeviceHolder();
        var session = new CameraSessionHolder();
        // Alternates device and session with the three-argument constructor; the first
        // registration on each completes with null, the second with IllegalArgumentException.
        for (int i = 0; i < 4; i++) {
            var done = new CompletionCompleter();
            (i % 2 == 0 ? new TaskRunnable(device, callback, done) : new TaskRunnable(session, callback, done)).run();
            // Records the value or, on failure, the exception class.
            seen.add(done.future.handle((v, e) -> e == null ? v : e.getClass()).get());
        }
        Runnable open = () -> seen.add("open"), closed = () -> seen.add("closed");
        // Kind 3 on the device and kind 6 on the session run open or closed according to the
        // holder's isOpen flag.
        var onDevice = new TaskRunnable(device, open, closed, 3);
        var onSession = new TaskRunnable(session, open, closed, 6);
        onDevice.run();
        onSession.run();
        // With isOpen set, both holders now run the open runnable.
        device.isOpen = session.isOpen = true;
        onDevice.run();
        onSession.run();
        // Kind 4 passes the entry's key and value to the observer as camera and state.
        run(new EntryNotifier(), (DeviceStateObserver) (camera, state) -> seen.add(camera + "=" + state), Map.entry("cam", 3), 4);
        Object refused = IllegalArgumentException.class;
        assertEquals(Arrays.asList(null, null, refused, refused, "closed", "closed", "open", "open", "cam=3"), seen);
    }

    @Test
    public void kind9StoresBeforeStart() {
        var holder = new AudioRecordingHolder();
        var callback = new VideoSessionCallback(null, null, 28, false);
        Executor executor = Runnable::run;
        // In state 0, kind 9 stores the callback and executor on the holder.
        run(holder, executor, callback, 9);
        assertEquals(List.of(callback, executor), List.of(holder.recordingCallback, holder.callbackExecutor));
        // In states 1 and 2 the same call fails an assertion instead, so the callback can be
        // stored only before the holder leaves state 0.
        for (holder.state = 1; holder.state <= 2; holder.state++) {
            assertThrows(AssertionError.class, () -> run(holder, executor, callback, 9));
        }
    }

    @Test
    public void kind11StoresOrWarns() {
        var storage = new ResourceStore();
        // cct holds a real backend, none is absent, and odd maps to a value that is not a backend.
        storage.backends.put("cct", new DecoratingBackend());
        storage.backends.put("odd", 0);
        var pending = new PendingStore();
        var host = new PluginHost(Runnable::run, storage, new FileStore(), new DocumentStore(), pending);
        // The filter records each message's first five characters and returns false, so nothing is
        // printed.
        PluginHost.log.setFilter(record -> !seen.add(record.getMessage().substring(0, 5)));
        for (String backend : new String[] {"cct", "none", "odd"}) {
            // The clock returns 42 only when called while holding the pending store's lock, so the
            // stored time 42 proves the time was read under that lock.
            TimebaseProvider clock = () -> Thread.holdsLock(pending) ? 42 : -1;
            new TaskRunnable(host, new TransportEvent(backend, "data", 0), (e, c) -> null, clock).run();
        }
        PluginHost.log.setFilter(null);
        TransportEvent stored = host.documentStore.events.get(0);
        seen.addAll(List.of(host.documentStore.events.size(), stored.payload, stored.time));
        // Two messages appear, beginning Trans and Error, and exactly one event is stored with
        // payload data and time 42.
        assertEquals(List.of("Trans", "Error", 1, "data", 42L), seen);
    }

    @Test
    public void kinds17And19() {
        var error = new Exception();
        // The handler-first four-argument form builds a CodecErrorEvent from the message and error
        // and hands it to the handler.
        new TaskRunnable((CodecErrorHandler) seen::add, 1, "codec", error).run();
        CodecErrorEvent event = (CodecErrorEvent) seen.remove(0);
        assertEquals(List.of("codec", error), List.of(event.message, event.error));
        var registry = new ExecutorRegistry();
        // State 5 is what the new listener is told once its executor runs.
        registry.currentState = 5;
        ExecutorListener listener = seen::add;
        List<Runnable> queued = new ArrayList<>();
        Executor executor = queued::add;
        // Kind 19 maps the listener to its executor at once, but the state notification only
        // arrives when the queued task runs, after the map check.
        run(registry, listener, executor, 19);
        seen.add(registry.listeners.get(listener));
        queued.get(0).run();
        assertEquals(List.of(executor, 5), seen);
    }

    @Test
    public void kind21FillsMetadata() {
        var parser = new ExternalParser();
        // The first pattern's group captures the value after Duration:, and the second has no
        // group and anchors at line start.
        parser.metadataPatterns.put(Pattern.compile("Duration: (\\S+)"), "duration");
        parser.metadataPatterns.put(Pattern.compile("^Codec"), "codec");
        var metadata = new Metadata();
        // Codec matches only at the start of line one; Duration matches in lines two and four, and
        // values for a key accumulate in line order.
        run(parser, new ByteArrayInputStream("Codec h264\nx Duration: 1\nnone\nDuration: 2 Codec".getBytes()), metadata, 21);
        assertEquals(Map.of("codec", List.of("Codec"), "duration", List.of("1", "2")), metadata.values);
    }

    @Test
    public void kind22AndFallbackDispatch() {
        var root = new DispatchRoot() {
            public void onResult(int state, ResultEvent event) { seen.add(state); seen.add(event); }
            public void onStateEvent(int state, StateEvent event) { seen.add(-state); seen.add(event); }
        };
        Object result = new ResultEvent(), event = new StateEvent();
        for (int kind = 22; kind <= 23; kind++) {
            // SurfaceState carries kind as its state: kind 22 sends the result event to onResult,
            // and kind 23 falls back to onStateEvent, which this root records as the negated
            // state.
            new TaskRunnable(root, new CameraStateHolder(), new SurfaceState(kind), kind == 22 ? result : event, kind).run();
        }
        assertEquals(List.of(22, result, -23, event), seen);
    }
}
