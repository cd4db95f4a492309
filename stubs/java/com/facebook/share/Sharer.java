// Stand-in for the Facebook SDK (Sharer), not the real library.
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; the SDK's Result also gives getPostId.
     */
    final class Result {
    }
}
