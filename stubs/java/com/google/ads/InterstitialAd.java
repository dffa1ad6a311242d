// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: loading always succeeds
// with an empty ad, handed on the main thread to the listener set by then; show() shows nothing.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    @Override
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(InterstitialAd.this);
                }
            }
        });
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
    }
}
