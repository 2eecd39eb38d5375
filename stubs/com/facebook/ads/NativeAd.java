/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): there is no ad
 * server, so every load reports no fill through onError and nothing is ever loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    /** Whether the ad has a call to action. */
    public boolean k() {
        return false;
    }

    /** Title. */
    public String m() {
        return null;
    }

    /** Body. */
    public String n() {
        return null;
    }

    /** Call to action. */
    public String o() {
        return null;
    }

    /** Social context. */
    public String p() {
        return null;
    }

    /** Sponsored label. */
    public String q() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView media, AdIconView icon, List<View> clickable) {
    }
}
