/*
 * Crash-reporting contract: report a throwable, or log a text event.
 */
package com.rennera.security.virusguard.instrumentation.crashes;

public interface CrashReportingProvider {

    // METHODS
    void report(Throwable error);
    void log(String event);

}
