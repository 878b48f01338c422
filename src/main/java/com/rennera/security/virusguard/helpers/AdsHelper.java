/*
 * Decides through a remote boolean flag whether to show a full-screen interstitial ad, and turns
 * each outcome into a call to the caller's onAdDismissed. showInterstitialAd reads the flag
 * asynchronously, and only a true value leads to loadInterstitialAd. That method builds the ad,
 * shows it as soon as it loads, and reports back when it is closed or fails to load. Callers can
 * therefore put their next step in onAdDismissed, whether or not an ad appears.
 */
package com.rennera.security.virusguard.helpers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProvider;
import com.rennera.security.virusguard.instrumentation.configuration.RemoteConfigProviderFactory;

public class AdsHelper {

	/**
	 * The caller's continuation; each path through this helper ends in onAdDismissed.
	 */
	public interface InterstitialAdCallback {

		void onAdDismissed();
	}

	/**
	 * A plain request with no targeting, used by loadInterstitialAd for each load.
	 */
	public static AdRequest getRequest() {

		return new AdRequest.Builder().build();
	}

	/**
	 * Shows an interstitial when the remote flag allows it; the callback always comes, once the ad
	 * is closed or failed to load, or at once when no ad is shown.
	 */
	public static void showInterstitialAd(final Context context, final InterstitialAdCallback callback) {

		RemoteConfigProviderFactory.get().getBoolean(RemoteConfigProvider.USE_INTERSTITIAL_ADS, new RemoteConfigProvider.BooleanCallback() {

			@Override
			public void onValue(boolean useInterstitialAds) {

				if (useInterstitialAds) {

					loadInterstitialAd(context, callback);
				} else {

					callback.onAdDismissed();
				}
			}

			@Override
			public void onError() {

				// A failed flag read is treated like a false flag, so the caller still continues.
				callback.onAdDismissed();
			}
		});
	}

	private static void loadInterstitialAd(Context context, final InterstitialAdCallback callback) {

		final InterstitialAd interstitialAd;

		try {

			// Creating the ad can throw. The error is then reported and the caller released at
			// once, because no listener would ever fire.
			interstitialAd = new InterstitialAd(context);
		} catch(Exception ex) {

			ExceptionsHelper.manage(context, ex);
			callback.onAdDismissed();
			return;
		}

		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				// Shown straight from the load callback, so the ad appears as soon as it is ready
				// instead of being kept for later.
				interstitialAd.show();
			}

			@Override
			public void onAdClosed() {

				callback.onAdDismissed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				// The error code is ignored; a failed load ends the flow just like a closed ad.
				callback.onAdDismissed();
			}
		});
		interstitialAd.loadAd(getRequest());
	}
}
