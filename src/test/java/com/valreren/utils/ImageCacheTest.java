/*
 * Checks that ImageCache saves image bytes under a URL and loads them back as a bitmap, once with
 * internal storage and once with SD card storage. The test swaps the cache's storage field between
 * passes. A different query string in each pass's URL keeps the first pass's file from being found
 * in the second.
 */
package com.valreren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void aSavedImageLoadsBackByItsUrlInBothStorages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/anim_3.png"));
        ImageCache cache = ImageCache.getInstance(context);
        for (FileStorage storage : new FileStorage[] {new InternalStorage(context), new SdCardStorage()}) {
            cache.storage = storage;
            String url = "http://127.0.0.1/icons/app.png?from=" + storage.getClass().getSimpleName();
            assertFalse(cache.exists(url));
            cache.saveFile(url, png);
            assertTrue(cache.exists(url));
            // Appending to the URL must miss, so a lookup matches only the exact URL.
            assertFalse(cache.exists(url + "&other"));
            assertEquals(12, cache.loadBitmap(url).getWidth());
        }
    }
}
