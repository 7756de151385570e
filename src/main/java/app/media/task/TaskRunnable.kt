/*
 * Packs many small, unrelated jobs into one Runnable so that each can be posted to an executor or
 * handler with up to three captured values. `kind` picks the branch, and each branch casts the
 * three slots back to the types its creator stored there. The jobs cover camera callback
 * registration, video encoder session setup, audio callback wiring, codec stop/flush sequencing,
 * and document-picker import/export. Some branches chain through the same class: kind 12 does file
 * work off the main thread and then posts a new TaskRunnable of kind 14 or 15 to the activity's
 * main handler. Kind 16 reads back the URI fragment that kind 12 writes for folder imports.
 */
package app.media.task

import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.lifecycle.Observer
import tasks.ActivityTask
import app.audio.AudioRecordingHolder
import app.audio.AudioStreamCallback
import app.audio.AudioStreamHolder
import app.audio.compat.AudioRecordCompat
import app.bridge.DeliverErrorTask
import app.bridge.DeliverValueTask
import app.bridge.PendingPicker
import app.camera.core.CameraCaptureCallback
import app.camera.core.EnumOrdinals
import app.camera.core.SurfaceRequest
import app.camera.device.CameraDeviceHolder
import app.camera.device.DeviceStateObserver
import app.camera.session.CameraSessionHolder
import app.camera.state.CameraStateHolder
import app.camera.surface.SurfaceState
import app.check.Preconditions
import app.concurrent.CompletionCompleter
import app.encoder.CodecCallbackTask
import app.encoder.CodecErrorEvent
import app.encoder.CodecErrorHandler
import app.encoder.DataSpace
import app.encoder.EncoderCore
import app.encoder.EncoderReleaser
import app.encoder.ExecutorRegistry
import app.encoder.SurfaceInput
import app.encoder.VideoEncoderConfig
import app.encoder.VideoEncoderConfigBuilder
import app.encoder.config.DefaultConfigSupplier
import app.encoder.config.VideoMimeResolver
import app.encoder.factory.EncoderFactory
import app.entry.EntryNotifier
import app.event.ResultEvent
import app.executor.FutureSupport
import app.executor.SequentialExecutor
import app.future.util.FutureUtils
import app.future.util.ImmediateFuture
import app.host.PluginHost
import app.log.AppLog
import app.quirk.DeviceQuirks
import app.recorder.AudioCallbackHolder
import app.recorder.EventScheduler
import app.recorder.MediaSpec
import app.recorder.SessionStarter
import app.recorder.SurfaceCancelListener
import app.recorder.VideoEncoderSession
import app.recorder.VideoRecorder
import app.recorder.VideoSessionHolder
import app.recorder.callback.VideoSessionCallback
import reply.PhotoReplyChannel
import request.PhotoRequest
import app.session.callback.EncoderSessionCallback
import app.state.StateEvent
import app.text.EnumNames
import app.transport.TimebaseProvider
import app.transport.TransportEvent
import app.transport.backend.DecoratingBackend
import com.dravivik.studio.LargePhotoImport
import com.dravivik.studio.MainActivity
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.Serializable
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser

/**
 * Runnable that performs one of several small tasks on up to three captured values;
 * `kind` selects the branch taken in run().
 */
@Suppress("UNCHECKED_CAST")
class TaskRunnable(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Keeps only dispatchRoot, surfaceState and value, in that order, because kind 22 and the
     * fallback branch read a DispatchRoot from primary, a SurfaceState from secondary and an event
     * from tertiary; stateHolder is not stored.
     */
    constructor(
        dispatchRoot: DispatchRoot,
        stateHolder: CameraStateHolder,
        surfaceState: SurfaceState,
        value: Any?,
        kind: Int,
    ) : this(dispatchRoot, surfaceState, value, kind)

    /**
     * Fixes kind 2, so run() adds the callback to this device holder's state callbacks and then
     * settles the completer.
     */
    constructor(
        holder: CameraDeviceHolder,
        callback: CameraCaptureCallback,
        completer: CompletionCompleter,
    ) : this(holder, callback, completer, 2)

    /**
     * Fixes kind 5, the session-holder version of the kind-2 registration; the body of run() is
     * otherwise the same.
     */
    constructor(
        holder: CameraSessionHolder,
        callback: CameraCaptureCallback,
        completer: CompletionCompleter,
    ) : this(holder, callback, completer, 5)

    /**
     * Fixes kind 11 and stores the dispatcher in tertiary, where branch 11 reads a
     * TimebaseProvider; encoderFactory is not kept.
     */
    constructor(
        host: PluginHost,
        request: TransportEvent,
        encoderFactory: EncoderFactory,
        dispatcher: TimebaseProvider,
    ) : this(host, request, dispatcher, 11)

    /**
     * Reorders the arguments into error, handler, event string, which is the slot order branch 17
     * casts; errorCode is not stored.
     */
    constructor(
        errorHandler: CodecErrorHandler,
        errorCode: Int,
        errorEvent: String?,
        error: Throwable?,
    ) : this(error, errorHandler, errorEvent, 17)

    /**
     * Every branch trusts the slot types chosen by whoever built this instance, so a kind paired
     * with the wrong values fails with a ClassCastException at the cast. Any kind not listed,
     * including negative values, reaches the final else branch.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0: a non-null error always wins over the list, but tertiary is cast to a
                // non-null List first, so it must hold a list even on the error path.
                val error = primary as Throwable?
                val holder = secondary as ListCallbackHolder
                val value = tertiary as List<*>
                if (error != null) {
                    holder.callback.onError(error)
                } else {
                    holder.callback.onSuccess(value)
                }
            }
            1 -> {
                // Kind 1: a linear scan that stops at the first entry whose cameraId equals key,
                // so with duplicate ids only the first entry loses the observer.
                val liveDataHolders = primary as ArrayList<CameraInfoEntry>
                val observer = secondary as Observer<Any?>
                val key = tertiary as String
                try {
                    var matchingHolder: CameraInfoEntry? = null
                    for (element in liveDataHolders) {
                        if (element.cameraId() == key) {
                            matchingHolder = element
                            break
                        }
                    }
                    if (matchingHolder != null) {
                        val cameraState = matchingHolder.cameraState()
                        // An entry with no camera state is skipped, and so is a key with no match;
                        // in both cases nothing is removed.
                        cameraState?.removeObserver(observer)
                    }
                } catch (ignored: IllegalArgumentException) {
                    // An IllegalArgumentException from the lookup or the removal ends the task
                    // silently and is not passed on.
                    return
                }
            }
            2 -> {
                val holder = primary as CameraDeviceHolder
                val callback = secondary as CameraCaptureCallback
                val completer = tertiary as CompletionCompleter
                try {
                    holder.stateCallbacks.addCallback(callback)
                    // Resolving with null is the success signal. A RuntimeException from
                    // addCallback fails the completer instead, so whoever waits on it sees the
                    // failure rather than a hang.
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            3 -> {
                val holder = primary as CameraDeviceHolder
                val whenOpen = secondary as Runnable
                val whenClosed = tertiary as Runnable
                // isOpen is read once when the task runs, and exactly one of the two runnables is
                // executed.
                if (holder.isOpen) {
                    whenOpen.run()
                } else {
                    whenClosed.run()
                }
            }
            4 -> {
                val entry = primary as EntryNotifier
                // Kind 4 only forwards the observer and map entry to the notifier; the branch does
                // no work of its own.
                entry.notifyEntry(secondary as DeviceStateObserver, tertiary as MutableMap.MutableEntry<*, *>)
            }
            5 -> {
                val holder = primary as CameraSessionHolder
                val callback = secondary as CameraCaptureCallback
                val completer = tertiary as CompletionCompleter
                try {
                    holder.stateCallbacks.addCallback(callback)
                    // Same contract as kind 2: null on success, and the caught exception on
                    // failure.
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
            6 -> {
                val holder = primary as CameraSessionHolder
                val whenOpen = secondary as Runnable
                val whenClosed = tertiary as Runnable
                // The open check is made at run time, not when the task was queued.
                if (holder.isOpen) {
                    whenOpen.run()
                } else {
                    whenClosed.run()
                }
            }
            7 -> {
                val holder = primary as VideoSessionHolder
                val request = secondary as SurfaceRequest
                val inputTimebase = tertiary as Timebase
                // Kind 7: a request whose surface future is already done counts as serviced and is
                // ignored before the session state is looked at.
                var ignoreRequest = request.surfaceHolder.future.isDone()
                if (!ignoreRequest) {
                    val videoEncoderSession = holder.recorder.videoEncoderSession
                    // Ordinals 0, 2 and 4 never ignore the request. Example: with ordinal 3, the
                    // same request object in the session and no persistent recording,
                    // ignoreRequest becomes true. Any ordinal not listed throws.
                    when (EnumOrdinals.ordinal(videoEncoderSession.state)) {
                        0, 2, 4 -> {}
                        1, 3 -> {
                            // A session still tied to this request keeps it while no persistent recording runs.
                            ignoreRequest = videoEncoderSession.surfaceRequest === request &&
                                !holder.recorder.isPersistentRecordingInProgress()
                        }
                        else -> throw IllegalStateException(
                            "State " + EnumNames.stateName(videoEncoderSession.state) + " is not handled"
                        )
                    }
                }
                // An ignored request leaves the recorder untouched: no new session is made and the
                // current one stays in place.
                if (ignoreRequest) {
                    AppLog.warn(
                        "Recorder",
                        "Ignore the SurfaceRequest $request isServiced: ${request.surfaceHolder.future.isDone()}" +
                        " VideoEncoderSession: ${holder.recorder.videoEncoderSession}" +
                        " has been configured with a persistent in-progress recording."
                    )
                    return
                }
                val recorder = holder.recorder
                // A new session is always built from the recorder's encoder factory and executors.
                // The old session stays assigned on the recorder until the replacement further
                // down.
                val videoEncoderSession2 = VideoEncoderSession(
                    recorder.encoderFactory, recorder.sequentialExecutor, recorder.executor
                )
                // Reads the recorder's current media spec, which drives the MIME resolution and
                // both config suppliers.
                val mediaSpec = VideoRecorder.observedValue(holder.recorder.mediaSpec) as MediaSpec
                val dynamicRange = request.dynamicRange
                val mimeInfo = VideoMimeResolver.resolve(mediaSpec, holder.recorder.encoderProfiles, dynamicRange)
                val videoSpec = mediaSpec.videoSpec
                val surfaceSize = request.resolution
                val expectedFrameRateRange = request.expectedFrameRate
                val compatibleProfile = mimeInfo.compatibleProfile
                // When the resolver found a compatible encoder profile, the profile-based supplier
                // is used. Otherwise the default supplier builds the config from the video spec,
                // resolution, dynamic range and frame-rate range alone.
                val configSupplier = if (compatibleProfile != null) {
                    VideoProfileConfigSupplier(
                        mimeInfo.mimeType, inputTimebase, videoSpec, surfaceSize,
                        compatibleProfile, dynamicRange, expectedFrameRateRange
                    )
                } else {
                    DefaultConfigSupplier(
                        mimeInfo.mimeType, inputTimebase, videoSpec, surfaceSize,
                        dynamicRange, expectedFrameRateRange
                    )
                }
                var encoderConfig = configSupplier.get() as VideoEncoderConfig
                val dataSpaceQuirkEnabled = holder.recorder.dataSpaceQuirkEnabled
                // The data-space override applies only when all three hold: the config leaves the
                // data space unspecified, the recorder flag is on, and the device reports the
                // MediaCodec default-data-space quirk.
                if (encoderConfig.dataSpace == DataSpace.UNSPECIFIED) {
                    val mediaCodecDataSpaceQuirk = DeviceQuirks.quirks.get(
                        MediaCodecDefaultDataSpaceQuirk::class.java
                    ) as MediaCodecDefaultDataSpaceQuirk?
                    if (dataSpaceQuirkEnabled && mediaCodecDataSpaceQuirk != null) {
                        // Every field is copied so the rebuilt config matches the original except
                        // for its data space; the copied dataSpace is overwritten two steps later
                        // with the fallback.
                        val builder = VideoEncoderConfigBuilder()
                        builder.mimeType = encoderConfig.mimeType
                        builder.profile = encoderConfig.profile
                        builder.inputTimebase = encoderConfig.inputTimebase
                        builder.resolution = encoderConfig.resolution
                        builder.colorFormat = encoderConfig.colorFormat
                        builder.dataSpace = encoderConfig.dataSpace
                        builder.frameRate = encoderConfig.frameRate
                        builder.captureFrameRate = encoderConfig.captureFrameRate
                        builder.iFrameInterval = encoderConfig.iFrameInterval
                        builder.bitrate = encoderConfig.bitrate
                        builder.dataSpace = DataSpace.QUIRK_FALLBACK
                        encoderConfig = builder.build()
                    }
                }
                // The recorder keeps the final config, with or without the quirk change, before
                // the session is configured.
                holder.recorder.videoEncoderConfig = encoderConfig
                // Configuring is allowed only from ordinal 0. Any other state produces an
                // ImmediateFuture carrying the IllegalStateException, and the callback below
                // receives that result.
                val future = if (EnumOrdinals.ordinal(videoEncoderSession2.state) != 0) {
                    val exception = IllegalStateException(
                        "configure() shouldn't be called in " + EnumNames.stateName(videoEncoderSession2.state)
                    )
                    ImmediateFuture(exception, 1)
                } else {
                    // The state, request and futures are assigned only on this ordinal-0 path,
                    // before any encoder work is scheduled.
                    videoEncoderSession2.state = 1
                    videoEncoderSession2.surfaceRequest = request
                    AppLog.debug(
                        "VideoEncoderSession",
                        "Create VideoEncoderSession: $videoEncoderSession2"
                    )
                    // Two futures are made from SessionStarter modes 0 and 1 and stored as the
                    // session's ready and released futures.
                    videoEncoderSession2.readyFuture = FutureSupport.future(SessionStarter(videoEncoderSession2, 0))
                    videoEncoderSession2.releasedFuture = FutureSupport.future(SessionStarter(videoEncoderSession2, 1))
                    // Encoder work is scheduled through EventScheduler mode 0, and its completion
                    // callback runs on the session's own sequential executor.
                    val encoderFuture = FutureSupport.future(
                        EventScheduler(videoEncoderSession2, request, encoderConfig, 0)
                    )
                    FutureUtils.addCallback(
                        encoderFuture,
                        EncoderSessionCallback(videoEncoderSession2, 19),
                        videoEncoderSession2.sequentialExecutor
                    )
                    // The caller receives the nonCancellable wrapper rather than encoderFuture
                    // itself.
                    FutureUtils.nonCancellable(encoderFuture)
                }
                // The new session replaces the old one even when configuring failed. The outcome
                // is then handled by VideoSessionCallback on the recorder's sequential executor.
                recorder.videoEncoderSession = videoEncoderSession2
                FutureUtils.addCallback(
                    future,
                    VideoSessionCallback(holder, videoEncoderSession2, 28, false),
                    recorder.sequentialExecutor
                )
            }
            8 -> {
                // Kind 8 must run on the main thread. The cancelled flag is set before the
                // listener is removed from both the registry list and the pending list.
                val cancelled = primary as AtomicBoolean
                val holder = secondary as SurfaceUpdateHandle
                val listener = tertiary as SurfaceCancelListener
                Preconditions.checkState(
                    "Surface update cancellation should only occur on main thread.",
                    FutureSupport.isMainThread()
                )
                cancelled.set(true)
                (holder.registry.listeners as ArrayList<Any?>).remove(listener)
                holder.pendingListeners.remove(listener)
            }
            9 -> {
                // Kind 9: the executor and callback are stored only in ordinal 0. Ordinals 1 and 2
                // throw an AssertionError, and any other ordinal does nothing.
                val holder = primary as AudioRecordingHolder
                val executor = secondary as Executor
                val callback = tertiary as VideoSessionCallback
                val audioState = holder.state
                when (EnumOrdinals.ordinal(audioState)) {
                    0 -> {
                        holder.callbackExecutor = executor
                        holder.recordingCallback = callback
                    }
                    1, 2 -> throw AssertionError(
                        "The audio recording callback must be registered before the audio source is started."
                    )
                }
            }
            10 -> {
                // Kind 10 fails if the stream has already started, then checks that it is not
                // released before replacing the callback and its executor.
                val holder = primary as AudioStreamHolder
                val callback = secondary as AudioCallbackHolder
                val executor = tertiary as SequentialExecutor
                val audioStream = holder.audioStream
                Preconditions.checkState("AudioStream can not be started when setCallback.", !audioStream.started.get())
                audioStream.ensureNotReleased()
                audioStream.callback = callback
                audioStream.callbackExecutor = executor
                // From API 29, any registered recording callback is unregistered first and then
                // registered again with the new executor. A second call therefore reuses the same
                // callback object but moves it to the new executor.
                if (Build.VERSION.SDK_INT >= 29) {
                    val audioStreamCallback = audioStream.recordingCallback
                    if (audioStreamCallback != null) {
                        AudioRecordCompat.unregisterRecordingCallback(audioStream.audioRecord, audioStreamCallback)
                    }
                    if (audioStream.recordingCallback == null) {
                        audioStream.recordingCallback = AudioStreamCallback(audioStream)
                    }
                    AudioRecordCompat.registerRecordingCallback(
                        audioStream.audioRecord,
                        executor,
                        audioStream.recordingCallback
                    )
                }
            }
            11 -> {
                // Kind 11: the backend is looked up by name, decorated with the dispatcher, and
                // the event is scheduled inside the guard's critical section. With no backend
                // registered, a warning is logged and nothing is scheduled.
                val host = primary as PluginHost
                val request = secondary as TransportEvent
                val backendName = request.backendName
                val dispatcher = tertiary as TimebaseProvider
                val logger = PluginHost.log
                try {
                    val backend = host.storage.get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        IllegalArgumentException(message)
                    } else {
                        val decorated = (backend as DecoratingBackend).decorate(dispatcher)
                        val guard = host.pendingStore
                        val scheduler = EventScheduler(host, request, decorated, 1)
                        guard.runCriticalSection(scheduler)
                    }
                } catch (e: Exception) {
                    // Any exception while looking up or scheduling is logged as a warning and not
                    // rethrown, so the posting thread never sees it.
                    logger.warning("Error scheduling event " + e.message)
                }
            }
            12 -> {
                // Kind 12 runs the picker action off the main thread. Its result is posted back as
                // kind 14, and any exception as kind 15, both on the activity's main handler.
                val pendingPicker = primary as PendingPicker
                val mainActivity = secondary as MainActivity
                val mainHandler = mainActivity.mainHandler
                val observedUri = tertiary as Uri
                try {
                    val action = pendingPicker.kind
                    val path = pendingPicker.source
                    val pickResult: Any? = when (action) {
                        "importProject" -> mainActivity.importBookFolder(observedUri, null)
                        "exportFileWithReceipt", "exportFile" -> {
                            // Copies the project file into the picked document opened with mode
                            // "w". The use blocks close both streams even when the copy throws.
                            val file = mainActivity.resolveManagedFile(path)
                            FileInputStream(file).use { source ->
                                mainActivity.getContentResolver().openOutputStream(observedUri, "w")!!.use { target ->
                                    MainActivity.copyStream(source, target, Long.MAX_VALUE)
                                }
                            }
                            // Only the receipt variant reports the destination URI; a plain export
                            // reports null.
                            if (pendingPicker.kind == "exportFileWithReceipt") {
                                observedUri.toString()
                            } else {
                                null
                            }
                        }
                        "exportProject" -> {
                            // Creates a new directory under the picked tree, named with the
                            // current millisecond time, so repeated exports to the same tree do
                            // not collide.
                            val projectRoot = mainActivity.resolveManagedFile(path)
                            val parentUri = DocumentsContract.buildDocumentUriUsingTree(
                                observedUri,
                                DocumentsContract.getTreeDocumentId(observedUri)
                            )
                            val documentUri = DocumentsContract.createDocument(
                                mainActivity.getContentResolver(), parentUri,
                                DocumentsContract.Document.MIME_TYPE_DIR, "Manga-${System.currentTimeMillis()}"
                            ) ?: throw IllegalStateException("Could not create destination folder")
                            // If the export fails, the partly written folder is deleted on a
                            // best-effort basis. A failed delete is swallowed so the original
                            // exception reaches the kind-15 reply.
                            try {
                                mainActivity.copyFolderToDocuments(projectRoot, documentUri)
                            } catch (e: Exception) {
                                try {
                                    DocumentsContract.deleteDocument(mainActivity.getContentResolver(), documentUri)
                                } catch (ignored: Exception) {}
                                throw e
                            }
                            documentUri.toString()
                        }
                        "importProjectFile" -> mainActivity.prepareImport(observedUri)
                        "importProjectFolder" -> {
                            val rootPath = mainActivity.importBookFolder(observedUri, path)
                            // The subpath is stored as the URI fragment. Kind 16 later splits it
                            // back off and passes it to importTree as the path.
                            val documentUri = observedUri.buildUpon().fragment(path).build().toString()
                            mapOf("root" to rootPath, "uri" to documentUri)
                        }
                        else -> throw IllegalStateException("Unknown document action")
                    }
                    // The result is cast to Serializable? before posting. Null, strings and the
                    // map built above all pass through to kind 14.
                    mainHandler.post(TaskRunnable(mainActivity, pendingPicker, pickResult as Serializable?, 14))
                } catch (exception: Exception) {
                    mainHandler.post(TaskRunnable(mainActivity, pendingPicker, exception, 15))
                }
            }
            13 -> {
                // Kind 13 requires both the source and the stage arguments and throws with a
                // user-facing message when either is missing.
                val photoRequest = primary as PhotoRequest
                val mainActivity = secondary as MainActivity
                val result = tertiary as PhotoReplyChannel
                try {
                    val sourcePath = photoRequest.argument("source") as String?
                        ?: throw IllegalStateException("Select a photo first")
                    val sourceDir = File(sourcePath).canonicalFile
                    val stageDir = photoRequest.argument("stage") as String?
                        ?: throw IllegalStateException("Missing photo staging folder")
                    val stageCanonical = File(stageDir).canonicalFile
                    // Canonical paths resolve ".." and symlinks before the prefix test, and
                    // Path.startsWith compares whole components. So "files/../x" is rejected, and
                    // a sibling folder named "files2" is not treated as being inside "files".
                    if (!stageCanonical.toPath().startsWith(mainActivity.filesDir.canonicalFile.toPath()) &&
                        !stageCanonical.toPath().startsWith(mainActivity.cacheDir.canonicalFile.toPath())) {
                        throw IllegalArgumentException("Invalid photo staging folder")
                    }
                    // The prepared photo is delivered through ActivityTask mode 4 on the main
                    // handler; any failure goes to DeliverErrorTask instead.
                    val preparedPhoto = LargePhotoImport.prepare(sourceDir, stageCanonical)
                    mainActivity.mainHandler.post(ActivityTask(result, 4, preparedPhoto))
                } catch (exception: Exception) {
                    mainActivity.mainHandler.post(DeliverErrorTask(result, exception, 1))
                }
            }
            14 -> {
                val mainActivity = primary as MainActivity
                val pendingPicker = secondary as PendingPicker
                val pickResult = tertiary
                // Kind 14 runs on the main handler. It clears the activity's pending result before
                // answering, so a new picker request can begin once the reply is sent.
                mainActivity.pendingResult = null
                pendingPicker.result.success(pickResult)
            }
            15 -> {
                val mainActivity = primary as MainActivity
                val pendingPicker = secondary as PendingPicker
                val exception = tertiary as Exception
                // Kind 15 also clears the pending result first, then reports the error with code
                // "DOCUMENT", the exception message and no details.
                mainActivity.pendingResult = null
                pendingPicker.result.error("DOCUMENT", exception.message, null)
            }
            16 -> {
                val treeUri = primary as String
                val mainActivity = secondary as MainActivity
                val result = tertiary as PhotoReplyChannel
                try {
                    val uri = Uri.parse(treeUri)
                    // Kind 16: a tree URI has its fragment stripped, and the fragment becomes the
                    // subpath for importTree. Any other URI is imported as one project file and
                    // wrapped in a map with only the "root" key.
                    val value = if (DocumentsContract.isTreeUri(uri)) {
                        val documentUri = uri.buildUpon().fragment(null).build()
                        mainActivity.importBookFolder(documentUri, uri.fragment)
                    } else {
                        val path = mainActivity.prepareImport(uri)
                        mapOf("root" to path)
                    }
                    // The value is posted with DeliverValueTask mode 1, and errors with
                    // DeliverErrorTask mode 0.
                    mainActivity.mainHandler.post(DeliverValueTask(result, value, 1))
                } catch (exception: Exception) {
                    mainActivity.mainHandler.post(DeliverErrorTask(result, exception, 0))
                }
            }
            17 -> {
                val errorHandler = secondary as CodecErrorHandler
                val errorEvent = tertiary as String?
                val error = primary as Throwable?
                errorHandler.handleError(CodecErrorEvent(errorEvent, error))
            }
            18 -> {
                val encoderCore = primary as EncoderCore
                val encodedDataQueue = secondary as ArrayList<*>
                val inputBufferQueue = tertiary as Runnable
                // Kind 18 does nothing to the codec in state 8. Otherwise it chooses between flush
                // and stop, as the branches below show.
                if (encoderCore.state != 8) {
                    if (!encodedDataQueue.isEmpty()) {
                        AppLog.debug(encoderCore.tag, "encoded data and input buffers are returned")
                    }
                    // Flush or stop is chosen only for surface input with no codec stop pending
                    // and no media-server crash quirk. In that case codecFlushed is set whichever
                    // of the two runs; with the quirk the codec is just stopped and the flag is
                    // not set.
                    if (encoderCore.input is SurfaceInput && !encoderCore.codecStopPending) {
                        val stopCodecAfterSurfaceRemovalQuirk = DeviceQuirks.quirks.get(
                            StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java
                        )
                        if (stopCodecAfterSurfaceRemovalQuirk == null) {
                            if (encoderCore.stopInsteadOfFlush) {
                                AppLog.debug(
                                    encoderCore.tag,
                                    "mMediaCodec.stop()"
                                )
                                encoderCore.mediaCodec.stop()
                            } else {
                                AppLog.debug(
                                    encoderCore.tag,
                                    "mMediaCodec.flush()"
                                )
                                encoderCore.mediaCodec.flush()
                            }
                            encoderCore.codecFlushed = true
                        } else {
                            AppLog.debug(
                                encoderCore.tag,
                                "mMediaCodec.stop()"
                            )
                            encoderCore.mediaCodec.stop()
                        }
                    } else {
                        AppLog.debug(
                            encoderCore.tag,
                            "mMediaCodec.stop()"
                        )
                        encoderCore.mediaCodec.stop()
                    }
                }
                // The runnable from secondary-queue handling runs after the codec work, and the
                // state is read only after it returns.
                inputBufferQueue.run()
                val state = encoderCore.state
                // State 7 releases the encoder. Otherwise the codec is reset unless it was
                // flushed, and the state goes to 1. Example: previous state 6 after a flush skips
                // the reset, then start() and pause() run again.
                if (state == 7) {
                    encoderCore.releaseInternal()
                } else {
                    if (!encoderCore.codecFlushed) {
                        encoderCore.reset()
                    }
                    encoderCore.setState(1)
                    if (state == 5 || state == 6) {
                        encoderCore.start()
                        if (state == 6) {
                            encoderCore.pause()
                        }
                    }
                }
            }
            19 -> {
                val registry = primary as ExecutorRegistry
                val listener = secondary as ExecutorListener
                val executor = tertiary as Executor
                // Kind 19 registers the listener before reading the state, then immediately sends
                // that state snapshot to the listener on its own executor through ActivityTask
                // mode 13.
                registry.listeners.put(listener, executor)
                val currentState = registry.currentState
                executor.execute(ActivityTask(listener, 13, currentState))
            }
            20 -> {
                val encoderReleaser = primary as EncoderReleaser
                val executor = secondary as Executor
                val errorCallback = tertiary as CodecErrorHandler
                val encoderCore = encoderReleaser.encoder
                // Kind 20 posts the error callback only when the encoder is not in state 8. A
                // rejecting executor is logged and the callback is dropped.
                if (encoderCore.state != 8) {
                    try {
                        executor.execute(CodecCallbackTask(errorCallback, 1))
                    } catch (e: RejectedExecutionException) {
                        AppLog.error(encoderCore.tag, "Unable to post to the supplied executor.", e)
                    }
                }
            }
            21 -> {
                val external = primary as ExternalParser
                val inputStream = secondary as InputStream
                val metadata = tertiary as Metadata
                // Passes the parser, stream and metadata unchanged to the static helper on
                // ExternalParser.
                ExternalParser.extractMetadata(external, inputStream, metadata)
            }
            22 -> {
                val dispatchRoot = primary as DispatchRoot
                val key = secondary as SurfaceState
                val value = tertiary as ResultEvent
                // Kind 22 converts the surface state through CameraStateHolder.toState and
                // forwards the result event to the dispatch root.
                dispatchRoot.onResult(CameraStateHolder.toState(key), value)
            }
            else -> {
                val dispatchRoot = primary as DispatchRoot
                val key = secondary as SurfaceState
                val value = tertiary as StateEvent
                // Every unlisted kind lands here, so tertiary must hold a StateEvent. It is
                // forwarded after the same surface-state conversion as kind 22.
                dispatchRoot.onStateEvent(CameraStateHolder.toState(key), value)
            }
        }
    }
}
