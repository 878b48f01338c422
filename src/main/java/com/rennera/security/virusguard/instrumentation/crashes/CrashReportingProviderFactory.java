package com.rennera.security.virusguard.instrumentation.crashes;

/**
 *
 * Provide the concrete provider for Crash Reporting
 *
 */
public class CrashReportingProviderFactory {

    // MEMBERS
    private static CrashReportingProvider INSTANCE;

    // METHOD
    public static CrashReportingProvider get() {

        // Built lazily on the first call and reused afterwards. The null check takes no lock.
        if (INSTANCE == null) {
            INSTANCE = new FirebaseCrashReportingProvider();
        }

        return INSTANCE;
    }
}
