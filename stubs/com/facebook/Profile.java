/* Stand-in for the Facebook SDK's profile (sign-in services are not rebuilt here). */
package com.facebook;

public class Profile {
    /**
     * Kept only in memory here; the Facebook SDK also caches the profile across launches.
     */
    private static volatile Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
