/* Stand-in for the app's interstitial ads: no ad service is reached; showAd only logs. */
package com.AP.photoframes.utils;

import android.app.Activity;

public class AdManager {
    private int adType;

    public AdManager(Activity activity) {
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void showAd() {
        AppLog.log("AdManager", "showAd, adType=" + adType);
    }
}
