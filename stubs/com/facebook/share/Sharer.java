/* Stand-in for the Facebook SDK's Sharer (sign-in services are not rebuilt here). */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
