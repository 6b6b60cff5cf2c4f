// Stand-in for the ad service's banner sizes: only the size this app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** the smart banner */
    public static final AdSize g = new AdSize("smart banner");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
