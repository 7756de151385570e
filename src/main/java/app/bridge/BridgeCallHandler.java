/*
 * Answers named PhotoRequest calls for MainActivity, replying on a PhotoReplyChannel; the mode
 * given at construction selects one of three method sets. Mode 1 accepts only prepare, mode 0
 * covers fullscreen preview, device, update and shortcut calls, and any other mode opens system
 * file pickers or saved documents. Slow work goes to the activity's executor together with the
 * reply channel, so those replies arrive later; every other call replies before handle returns.
 * Picker calls park their reply in activity.pendingResult, and while that is set every call in
 * that mode is refused with BUSY.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import bars.BarsController;

import com.dravivik.studio.AndroidUpdateInstaller;
import com.dravivik.studio.HomeShortcut;
import com.dravivik.studio.MainActivity;

import java.util.regex.Pattern;

import reply.PhotoReplyChannel;
import reply.ViewHandle;

import request.CallHandler;
import request.PhotoRequest;

import insets.InsetsControllerApi30;
import insets.InsetsControllerApi35;
import insets.InsetsControllerLegacy;
import insets.ViewInsets;
import insets.WindowInsetsState;

import tasks.ActivityTask;

import app.media.task.TaskRunnable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps no call state of its own beyond mode and activity; the saved bar state, the pending picker
 * and the executor all live on the activity.
 */
public final class BridgeCallHandler implements CallHandler {
    /**
     * Chosen once per instance: 1, 0 or anything else, matched in the switch in handle.
     */
    public final int mode;
    public final MainActivity activity;

    public BridgeCallHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void handle(PhotoRequest call, PhotoReplyChannel result) {
        switch (mode) {
            case 1: {
                Intrinsics.checkNotNullParameter(call, "call");
                if (!Intrinsics.areEqual(call.method, "prepare")) {
                    result.notImplemented();
                    return;
                }
                // prepare runs on the activity's executor as TaskRunnable code 13, which receives
                // the call and the result, so the reply comes later from that task.
                activity.executor.execute(new TaskRunnable(call, activity, result, 13));
                return;
            }
            case 0: {
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.method;
                // Saves the current bar state and then hides the bars; a repeated enter keeps the
                // first saved state, so exit restores what was there before the first enter.
                if (Intrinsics.areEqual(method, "enterPreviewFullscreen")) {
                    Window window = activity.getWindow();
                    ViewHandle handle = new ViewHandle(activity.getWindow().getDecorView());
                    int sdk = Build.VERSION.SDK_INT;
                    BarsController insets;
                    // The controller class depends on the OS level: one for 35 and up, one for 30
                    // to 34, and one for anything older.
                    if (sdk >= 35) {
                        insets = new InsetsControllerApi35(window, handle);
                    } else if (sdk >= 30) {
                        insets = new InsetsControllerApi30(window, handle);
                    } else {
                        insets = new InsetsControllerLegacy(window, handle);
                    }
                    // Remember the bar state once so exitPreviewFullscreen can restore it.
                    if (activity.previewBars == null) {
                        View decorView = activity.getWindow().getDecorView();
                        WindowInsetsState state = ViewInsets.rootInsets(decorView);
                        // If the decor view has no root insets, status and navigation bars are
                        // assumed visible and caption bars hidden.
                        boolean statusBars = state != null ? state.impl.isVisible(1) : true;
                        boolean navigationBars = state != null ? state.impl.isVisible(2) : true;
                        boolean captionBars = state != null ? state.impl.isVisible(4) : false;
                        activity.previewBars = new PreviewBars(statusBars, navigationBars, captionBars, insets.getBehavior());
                    }
                    PreviewBars saved = activity.previewBars;
                    // saved is non-null here because the block above fills the field when it is
                    // empty, so hiding always runs.
                    if (saved != null) {
                        Window barsWindow = activity.getWindow();
                        ViewHandle barsHandle = new ViewHandle(activity.getWindow().getDecorView());
                        int barsSdk = Build.VERSION.SDK_INT;
                        BarsController fullscreen;
                        if (barsSdk >= 35) {
                            fullscreen = new InsetsControllerApi35(barsWindow, barsHandle);
                        } else if (barsSdk >= 30) {
                            fullscreen = new InsetsControllerApi30(barsWindow, barsHandle);
                        } else {
                            fullscreen = new InsetsControllerLegacy(barsWindow, barsHandle);
                        }
                        fullscreen.setBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                        fullscreen.hide(519);
                    }
                    result.success(null);
                } else if (Intrinsics.areEqual(method, "exitPreviewFullscreen")) {
                    // Taking the state and clearing the field first makes a second exit a no-op
                    // that still replies success, and lets the next enter capture fresh state.
                    PreviewBars previous = activity.previewBars;
                    activity.previewBars = null;
                    if (previous != null) {
                        Window window = activity.getWindow();
                        ViewHandle handle = new ViewHandle(activity.getWindow().getDecorView());
                        int sdk = Build.VERSION.SDK_INT;
                        BarsController restore;
                        if (sdk >= 35) {
                            restore = new InsetsControllerApi35(window, handle);
                        } else if (sdk >= 30) {
                            restore = new InsetsControllerApi30(window, handle);
                        } else {
                            restore = new InsetsControllerLegacy(window, handle);
                        }
                        // Each bar is shown or hidden explicitly, so a bar that was hidden before
                        // entering stays hidden after exit.
                        restore.setBehavior(previous.behavior);
                        if (previous.statusBars) {
                            restore.show(1);
                        } else {
                            restore.hide(1);
                        }
                        if (previous.navigationBars) {
                            restore.show(2);
                        } else {
                            restore.hide(2);
                        }
                        if (previous.captionBars) {
                            restore.show(4);
                        } else {
                            restore.hide(4);
                        }
                    }
                    result.success(null);
                } else if (Intrinsics.areEqual(method, "hardwareInfo")) {
                    // ActivityTask code 3 gets the reply channel and answers from the executor.
                    activity.executor.execute(new ActivityTask(activity, 3, result));
                } else if (Intrinsics.areEqual(method, "installUpdate")) {
                    String path = (String) call.argument("path");
                    // A missing path is reported as UPDATE rather than thrown; any exception from
                    // the installer also becomes UPDATE, carrying its message or a fallback.
                    if (path == null) {
                        result.error("UPDATE", "The verified update is missing.", null);
                    } else {
                        try {
                            AndroidUpdateInstaller.INSTANCE.open(activity, path);
                            result.success(null);
                        } catch (Exception error) {
                            String message = error.getMessage();
                            if (message == null) {
                                message = "Android could not start the update.";
                            }
                            result.error("UPDATE", message, null);
                        }
                    }
                } else if (Intrinsics.areEqual(method, "pinHomeShortcut")) {
                    try {
                        // The return value of HomeShortcut.pin is sent back as it is; any exception
                        // becomes a LAUNCHER error.
                        result.success(HomeShortcut.pin(activity));
                    } catch (Exception pin) {
                        result.error("LAUNCHER", "Your launcher could not add the icon. Add Paneldraw from All apps, or check its home-screen shortcut permission.", null);
                    }
                } else if (Intrinsics.areEqual(method, "runtimeOwner")) {
                    // Replies with the activity's sessionId as it is at the moment of the call.
                    result.success(activity.sessionId);
                } else if (Intrinsics.areEqual(method, "openAccountPortal")) {
                    String value = (String) call.argument("deviceId");
                    if (value != null) {
                        // Accepts exactly 32 characters from 0-9 and a-f: 32 lowercase hex digits
                        // pass, but a single uppercase A or a 31-character value fails with
                        // DEVICE.
                        Pattern pattern = Pattern.compile("^[0-9a-f]{32}$");
                        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                        if (pattern.matcher(value).matches()) {
                            try {
                                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/account?device=".concat(value))));
                                result.success(null);
                            } catch (Exception browser) {
                                result.error("BROWSER", "Could not open the account portal", null);
                            }
                            // Returning here means the DEVICE error below is sent only when the
                            // argument is missing or does not match.
                            return;
                        }
                    }
                    result.error("DEVICE", "Invalid device ID", null);
                } else {
                    result.notImplemented();
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(call, "call");
                String method = call.method;
                // Checked before the method name, so while a picker is pending even openDocument
                // and unknown methods get BUSY instead of their own reply.
                if (activity.pendingResult != null) {
                    result.error("BUSY", "Finish the open file dialog first", null);
                } else if (Intrinsics.areEqual(method, "openDocument")) {
                    try {
                        String uriValue = (String) call.argument("uri");
                        // Every validation failure is thrown, so the catch below turns each one
                        // into a single DOCUMENT error with the thrown message appended.
                        if (uriValue == null) {
                            throw new IllegalStateException("Saved document is missing");
                        }
                        Uri uri = Uri.parse(uriValue);
                        // Only content-scheme URIs are opened; a file: URI, for example, is
                        // rejected.
                        if (!Intrinsics.areEqual(uri.getScheme(), "content")) {
                            throw new IllegalArgumentException("Select a saved document first");
                        }
                        String type = (String) call.argument("mime");
                        // A missing mime counts as image/gif, and any other type is rejected, so
                        // only GIF previews are opened.
                        if (type == null) {
                            type = "image/gif";
                        }
                        if (!type.equals("image/gif")) {
                            throw new IllegalArgumentException("Unsupported document preview");
                        }
                        // The read grant lets the viewing app read the content URI.
                        activity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        result.success(null);
                    } catch (Exception run) {
                        result.error("DOCUMENT", "No app could open the saved GIF. " + run.getMessage(), null);
                    }
                } else if (Intrinsics.areEqual(method, "reopenProject")) {
                    String treeUri = (String) call.argument("uri");
                    if (treeUri == null) {
                        result.error("DOCUMENT", "Saved folder is missing", null);
                    } else {
                        // TaskRunnable code 16 receives the folder URI text and answers later.
                        activity.executor.execute(new TaskRunnable(treeUri, activity, result, 16));
                    }
                } else {
                    // A null method skips all the branches and ends at notImplemented.
                    if (method != null) {
                        Intent i;
                        // exportProject and both folder imports open the same folder tree picker;
                        // which one was called is kept in the pending picker below.
                        if (method.equals("exportProject") || method.equals("importProject") || method.equals("importProjectFolder")) {
                            i = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                        } else if (method.equals("importProjectFile")) {
                            i = new Intent("android.intent.action.OPEN_DOCUMENT");
                            i.addCategory("android.intent.category.OPENABLE");
                            i.setType("*/*");
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        } else if (method.equals("exportFile") || method.equals("exportFileWithReceipt")) {
                            i = new Intent("android.intent.action.CREATE_DOCUMENT");
                            i.addCategory("android.intent.category.OPENABLE");
                            String mimeType = (String) call.argument("mime");
                            // When arguments are missing, the type defaults to
                            // application/octet-stream and the suggested title to manga.pdf.
                            if (mimeType == null) {
                                mimeType = "application/octet-stream";
                            }
                            i.setType(mimeType);
                            String name = (String) call.argument("name");
                            if (name == null) {
                                name = "manga.pdf";
                            }
                            i.putExtra("android.intent.extra.TITLE", name);
                        } else {
                            // Returns before any pending state is set, so an unknown method leaves
                            // the handler free for the next call.
                            result.notImplemented();
                            return;
                        }
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        // addFlags ORs into the existing flags, so the file picker ends with the
                        // same read, write and persistable grants as the other pickers.
                        String source = (String) call.argument("source");
                        // source falls back to bookName, and stays null when both arguments are
                        // absent.
                        if (source == null) {
                            source = (String) call.argument("bookName");
                        }
                        // Stored before launching so that the picker's outcome can later be
                        // answered through this reply channel; no reply is sent here.
                        activity.pendingResult = new PendingPicker(method, source, result);
                        try {
                            activity.startActivityForResult(i, activity.requestCode);
                            return;
                        } catch (Exception pick) {
                            // Clearing the field on a launch failure keeps later calls from being
                            // refused as BUSY.
                            activity.pendingResult = null;
                            result.error("PICKER", pick.getMessage(), null);
                            return;
                        }
                    }
                    result.notImplemented();
                }
                return;
            }
        }
    }
}
