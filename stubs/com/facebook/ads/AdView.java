// Stand-in for Facebook Audience Network's AdView (an ad service, not rebuilt here): an empty view that loads no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing here, whereas the library's AdView requests an ad and shows it.
     */
    public void loadAd() {
    }
}
