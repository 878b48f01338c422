/*
 * Creates the Firebase-backed provider on the first get() and returns that same instance on every
 * later call.
 */
package com.rennera.security.virusguard.instrumentation.configuration;

public class RemoteConfigProviderFactory {

    // MEMBERS
    private static RemoteConfigProvider INSTANCE;

    // METHOD
    public static RemoteConfigProvider get() {

        if (INSTANCE == null) {
            INSTANCE = new FirebaseRemoteConfigProvider();
        }

        return INSTANCE;
    }
}
