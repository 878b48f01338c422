/*
 * Contract for reading boolean flags asynchronously through BooleanCallback instead of a return
 * value. The constants are keys that callers pass in.
 */
package com.rennera.security.virusguard.instrumentation.configuration;

import android.support.annotation.NonNull;

public interface RemoteConfigProvider {

    // CONSTANTS
    public static final String USE_BANNER_ADS       = "useBannerAds";
    public static final String USE_INTERSTITIAL_ADS = "useInterstitialAds";
    public static final String USE_NATIVE_ADS       = "useNativeAds";


    // METHODS
    void getBoolean(@NonNull String key, @NonNull BooleanCallback callback);


    // INTERFACES
    interface BooleanCallback {
        void onValue(boolean value);
        void onError();
    }
}
