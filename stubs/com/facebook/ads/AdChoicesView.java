/*
 * Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): there is no ad
 * server, so every load reports no fill through onError and nothing is ever loaded or shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        super(context);
    }
}
