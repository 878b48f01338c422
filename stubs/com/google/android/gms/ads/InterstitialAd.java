// Stand-in for Google Mobile Ads: an interstitial ad that never loads (no fill).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Reports {@link AdRequest#ERROR_CODE_NO_FILL} to the listener at once. */
	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	/** Does nothing: nothing is ever loaded. */
	public void show() {
	}
}
