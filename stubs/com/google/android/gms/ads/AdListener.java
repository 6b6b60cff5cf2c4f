// Stand-in for the ad service's listener: a() is told that an ad loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** the ad loaded */
    public void a() {
    }
}
