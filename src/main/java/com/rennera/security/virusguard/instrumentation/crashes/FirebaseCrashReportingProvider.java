/*
 * Forwards each call unchanged to the static Firebase Crash API and keeps no state of its own.
 */
package com.rennera.security.virusguard.instrumentation.crashes;

import com.google.firebase.crash.FirebaseCrash;

class FirebaseCrashReportingProvider implements CrashReportingProvider {

    // OVERRIDE (Public)
    @Override
    public void report(Throwable error) {
        FirebaseCrash.report(error);
    }

    @Override
    public void log(String event) {
        FirebaseCrash.log(event);
    }
}
