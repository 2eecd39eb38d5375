/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): there is no ad
 * server, so every load reports no fill through onError and nothing is ever loaded or shown.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onError(Ad ad, AdError error);

    void onInterstitialDismissed(Ad ad);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
