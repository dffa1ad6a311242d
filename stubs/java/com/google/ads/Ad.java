// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: an ad that can be loaded.
package com.google.ads;

public interface Ad {
    void loadAd(AdRequest request);

    void setAdListener(AdListener listener);
}
