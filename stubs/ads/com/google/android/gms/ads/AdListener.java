// Stand-in for the ad service's listener (stubs/, not the real SDK): no ad ever fills, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
