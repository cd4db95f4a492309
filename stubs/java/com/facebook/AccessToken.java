// Stand-in for the Facebook SDK (AccessToken), not the real library.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    final String userId;
    private final Set<String> permissions;
    private final Date expires;

    /** expires may be null: such a token does not expire. */
    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by the stand-in login and logout; a test may also set it itself. */
    public static void setCurrentAccessToken(AccessToken token) {
        // Only stores the token in this stub; the Facebook SDK also caches it and notifies
        // AccessTokenTracker instances.
        current = token;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }
}
