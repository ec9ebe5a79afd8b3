// Stand-in for the StartApp ads SDK, which no registry here serves: an interstitial that arrives at
// once and, when shown, is displayed and then hidden again, with no network. A test may set fill
// false to play a load that gets no ad; such an ad is then not displayed.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {

    public static boolean fill = true;
    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void loadAd(AdEventListener listener) {
        loaded = fill;
        if (loaded) {
            // Runs before loadAd returns; the real SDK calls back later.
            listener.onReceiveAd(this);
        } else {
            listener.onFailedToReceiveAd(this);
        }
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!loaded) {
            listener.adNotDisplayed(this);
            return false;
        }
        listener.adDisplayed(this);
        listener.adHidden(this);
        return true;
    }
}
