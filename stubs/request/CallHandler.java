/*
 * Stand-in for the Flutter embedding's method-call handler (not served here): what a channel hands
 * each incoming call to.
 */
package request;

import reply.PhotoReplyChannel;

public interface CallHandler {
    void handle(PhotoRequest call, PhotoReplyChannel result);
}
