/* Stand-in for the BeiZi fusion ad SDK (com.beizi.fusion), which no registry serves: it loads no ad. */
package com.beizi.fusion;

public interface AdListener {
    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdTick(long millisUntilFinished);
}
