// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): a plain view that never has an
// ad; loadAd keeps the request and tells the listener that no ad was filled.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class PublisherAdView extends View {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;
    private String adUnitId;
    private PublisherAdRequest lastRequest;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        lastRequest = request;
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public PublisherAdRequest getLastRequest() {
        return lastRequest;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
