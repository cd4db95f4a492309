// Stand-in for the Facebook SDK (Profile), not the real library.
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Set by the stand-in login and logout. */
    public static void setCurrentProfile(Profile profile) {
        // Only stored in this stub; the SDK also caches the profile and notifies trackers.
        current = profile;
    }

    @Override
    public String toString() {
        return "Profile{" + id + ", " + name + "}";
    }
}
