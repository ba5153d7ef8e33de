// Stand-in for the Facebook SDK's Sharer: the Facebook sign-in and Graph service can't be had here.
// Only its Result type, which ShareApi hands to onSuccess; nothing is posted, so it carries nothing.
package com.facebook.share;

public interface Sharer {
    final class Result {
        Result() {
        }
    }
}
