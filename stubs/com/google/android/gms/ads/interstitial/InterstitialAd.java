// Stand-in for Google Mobile Ads, an ad service that is not served here: no interstitial ever loads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Declares only show; the real class has more members.
 */
public abstract class InterstitialAd {

    /** Never fills: the callback is never called. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
    }

    public abstract void show(Activity activity);
}
