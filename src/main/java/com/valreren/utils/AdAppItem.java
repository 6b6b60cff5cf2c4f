/*
 * Holds one promoted app's texts, package name, icon and the labels of its two dialog buttons as
 * public mutable fields, set by one constructor whose arguments come in field order.
 */
package com.valreren.utils;

import android.graphics.Bitmap;

/**
 * A promoted app from the online configuration.
 */
public final class AdAppItem {
    public String description;
    public String appName;
    public String packageName;
    public Bitmap bitmap;
    public String okLabel;
    public String cancelLabel;

    public AdAppItem(String description, String appName, String packageName, Bitmap bitmap,
            String okLabel, String cancelLabel) {
        this.description = description;
        this.appName = appName;
        this.packageName = packageName;
        this.bitmap = bitmap;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }
}
