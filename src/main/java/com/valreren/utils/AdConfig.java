/*
 * Holds the debug switch and the packages whose icons may come from bundled drawables instead of a
 * download.
 */
package com.valreren.utils;

public final class AdConfig {
	public static boolean debug = false;
    public static final String[] supportedPackages =new String[]{
    	"com.valreren.remotecontrol",
    	"com.valreren.firefly.lock.screen",
    	"com.valreren.ios8.lockscreen",
    	"com.valreren.flashlight.pro",
    	"com.valreren.galaxy.space.lock.screen"
    };
}
