/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): there is no ad
 * server, so every load reports no fill through onError and nothing is ever loaded or shown.
 */
package com.facebook.ads;

public interface NativeAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    /** Called when an ad has loaded. */
    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
