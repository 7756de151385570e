/*
 * Stand-in for the Flutter embedding's method-call result (not served here): the Dart side's
 * answer slot, given exactly one of its three replies.
 */
package reply;

public interface PhotoReplyChannel {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
