/*
 * Reads boolean flags from Firebase Remote Config. The constructor takes the shared Firebase
 * instance, turns developer mode off and loads in-app defaults from an XML resource. Each
 * getBoolean call starts an asynchronous fetch. Once that fetch completes, the fetched values are
 * activated, the key is read and the result goes to the callback. Every stage is logged through
 * the crash-reporting provider, and an unsuccessful fetch ends in onError instead of a value.
 */
package com.rennera.security.virusguard.instrumentation.configuration;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.rennera.security.virusguard.R;
import com.rennera.security.virusguard.instrumentation.crashes.CrashReportingProviderFactory;

class FirebaseRemoteConfigProvider implements RemoteConfigProvider {

    // MEMBERS
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Cache window in seconds, so 3600 is one hour. It is handed to fetch, which may answer from
     * cache when the last fetch is younger than this.
     */
    private static int EXPIRATION_TIME_IN_SECONDS = 3600;


    // CONSTRUCTORS
    public FirebaseRemoteConfigProvider() {

        // Get Firebase Remote Config Instance
        remoteConfig = FirebaseRemoteConfig.getInstance();
        
        // Define Default behaviours
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        // With these defaults in place, a key missing from the fetched values still reads as the
        // default from this resource.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }


    // OVERRIDE (Public)
    @Override
    public void getBoolean(@NonNull String key, @NonNull final BooleanCallback callback) {
        // Every call goes through a fetch, so the value always arrives asynchronously through the
        // callback, even when it comes from cache.
        fetch(key, callback);
    }


    // METHODS (Private)
    private void fetch(final String key, final BooleanCallback callback) {

        CrashReportingProviderFactory.get().log("Fetching Remote Configuration");

        long cacheExpiration = EXPIRATION_TIME_IN_SECONDS;

        // Developer mode would set the cache window to zero and force a fresh fetch each time. The
        // constructor turns developer mode off, so the one-hour window applies.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Both listeners are attached. The failure listener only logs, while the complete listener
        // runs for success and failure alike, so it alone invokes the callback, exactly once per
        // fetch.
        remoteConfig.fetch(cacheExpiration)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        CrashReportingProviderFactory.get().log("Fetching Remote Configuration - FAIL");
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            CrashReportingProviderFactory.get().log("Fetching Remote Configuration - OK");

                            // Activation has to come before getBoolean; otherwise the read would
                            // still see the previously active values.
                            remoteConfig.activateFetched();

                            boolean value = remoteConfig.getBoolean(key);

                            callback.onValue(value);
                        }
                        else {
                            CrashReportingProviderFactory.get().log("Fetching Remote Configuration - ERROR");
                            // No value is passed on error, so the caller chooses its own fallback.
                            callback.onError();
                        }
                    }
                });
    }

}
