/*
 * Stand-in for the video library's session future resolver (not served here): keeps the completer
 * on the session, mode 0 as its ready completer and mode 1 as its released completer.
 */
package app.recorder;

import app.concurrent.CompletionCompleter;

import java.util.function.Consumer;

public final class SessionStarter implements Consumer<CompletionCompleter> {
    private final VideoEncoderSession session;
    private final int mode;

    public SessionStarter(VideoEncoderSession session, int mode) {
        this.session = session;
        this.mode = mode;
    }

    @Override
    public void accept(CompletionCompleter completer) {
        if (mode == 0) {
            session.readyCompleter = completer;
        } else {
            session.releasedCompleter = completer;
        }
    }
}
