/*
 * Loads a Drawable from a Uri and remembers the last Uri and its result, so repeated calls with
 * the same Uri reuse the decoded drawable instead of decoding again.
 */
package com.valreren.galaxy.space.lock.screen;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

public final class DrawableLoader {

    private Uri uri = null;
    private Drawable drawable;

    /**
     * A null Uri returns the previous drawable unchanged. For the same Uri, a cached non-null
     * drawable is returned, while a cached null triggers another decode attempt.
     */
    public Drawable load(Uri newUri, Context context) {
        if (newUri != null) {
            if (newUri.equals(uri)) {
                if (drawable != null) {
                    return drawable;
                }
            } else {
                uri = newUri;
            }

            drawable = decodeDrawable(newUri, context);
        }

        return drawable;
    }

    private static Drawable decodeDrawable(Uri uri, Context context) {
        Drawable drawable = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            // Any other scheme is treated as a plain file path taken from the Uri string. A failed
            // open or decode leaves the result null.
            if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                // Content and file URIs go through the resolver.
                try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
                    drawable = Drawable.createFromStream(stream, null);
                } catch (Exception ex) {
                }
            } else {
                drawable = Drawable.createFromPath(uri.toString());
            }

        }
        return drawable;
    }
}
