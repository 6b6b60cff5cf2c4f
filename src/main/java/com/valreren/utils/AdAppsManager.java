/*
 * Turns a JSON string of promoted apps into AdAppItem objects kept in one static list, which the
 * start dialog, the app walls and FeatureView rotation all read. loadApps fills that list and
 * takes each icon from a bundled drawable, then the image cache, then the network. It drops apps
 * that are already installed or that have no image. After loading it posts a refresh to each
 * registered FeatureView, sets loaded and sends message 103 to the given handler. reset clears the
 * list and the singleton, so the next getInstance starts empty.
 */
package com.valreren.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.a.a.c;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdAppsManager {
    /**
     * Created lazily by getInstance and dropped by reset.
     */
    private static AdAppsManager instance = null;
    /**
     * Views refreshed after each load; registerView replaces an entry that has the same view id.
     */
    public ArrayList<FeatureView> featureViews = new ArrayList<FeatureView>();
    /**
     * Static, so it outlives a discarded instance; reset clears it. It holds only apps that had an
     * image and were not installed at load time.
     */
    public static ArrayList<AdAppItem> appList = new ArrayList<AdAppItem>();
    /**
     * Set from the config's adafterdialog field: when it is 1, closing a house-ad dialog also
     * shows an interstitial.
     */
    public static boolean adAfterDialog = false;
    /**
     * Set from showbeginadifnone: when it is 1 and no house app is left to offer, an interstitial
     * shows instead.
     */
    public static boolean showBeginAd = false;
    /**
     * True once a load has finished while online; showEnterAd does nothing until then.
     */
    public static boolean loaded = false;

    /**
     * After reset, the next call builds a new instance with an empty featureViews list.
     */
    public static AdAppsManager getInstance() {
        if (instance == null) {
            instance = new AdAppsManager();
        }
        return instance;
    }

    /**
     * Does nothing when offline, so loaded stays false and no enter ad shows. The list is cleared
     * before parsing, so a parse error leaves only the items read before it. Synchronized, since the
     * loader thread and the config listener both load into the one list.
     */
    public final synchronized void loadApps(Activity act, String jsonConfig, Handler handler) {
        if (AppUtils.isNetworkConnected(act)) {
            AdAppsManager.appList.clear();
            // An empty string, ";" or a full-width semicolon counts as no config; the list then
            // stays empty, but the refresh and message 103 still happen.
            if (!(jsonConfig == null || jsonConfig.equals("") || jsonConfig.equals(";") || jsonConfig.equals("\uff1b"))) {
                ArrayList<AdAppItem> items = new ArrayList<AdAppItem>();
                ImageCache cache = ImageCache.getInstance(act);
                try {
                    JSONObject jsonObject = new JSONObject(jsonConfig);
                    // The data field is fetched as a string and parsed again as a JSONArray of app
                    // objects.
                    String jsonData = jsonObject.getString("data");
                    AdAppsManager.adAfterDialog = jsonObject.getInt("adafterdialog") == 1;
                    AdAppsManager.showBeginAd = jsonObject.getInt("showbeginadifnone") == 1;
                    JSONArray array = new JSONArray(jsonData);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        // Each of the six fields is required; a missing one throws JSONException
                        // and stops the loop.
                        String appName = (String) obj.get("appname");
                        String description = (String) obj.get("comment");
                        String pkgName = (String) obj.get("pkgname");
                        String imgUri = (String) obj.get("imguri");
                        String okLabel = (String) obj.get("okbtn");
                        String cancelLabel = (String) obj.get("cancbtn");
                        Bitmap image = null;
                        Log.v("AdAppsFactory", "---------load img----pkg = " + pkgName);
                        // Supported packages look for a bundled drawable named after the package
                        // with dots turned into underscores, e.g. com.valreren.flashlight.pro
                        // becomes com_valreren_flashlight_pro.
                        for (String s : AdConfig.supportedPackages) {
                            if (s.equals(pkgName)) {
                                String resName = s.replace(".", "_");
                                Log.v("AdAppsFactory", "res name = " + resName);
                                // getIdentifier returns 0 when no such drawable exists; the image
                                // then falls through to the cache or the network.
                                int resId = act.getResources().getIdentifier(resName, "drawable", act.getPackageName());
                                if (resId != 0) {
                                    Log.v("AdAppsFactory", "decode from resource pkg = " + s);
                                    image = BitmapFactory.decodeResource(act.getResources(), resId);
                                    Log.v("AdAppsFactory", "decode finish = " + s);
                                }
                            }
                        }
                        if (image == null) {
                            if (cache.exists(imgUri)) {
                                Log.v("AdAppsFactory", "decode from cache");
                                image = cache.loadBitmap(imgUri);
                            } else {
                                // Blocking network call on the calling thread, made only when the
                                // image is neither bundled nor cached.
                                byte[] data = ImageDownloader.downloadImage(act, imgUri);
                                if (data == null || data.length == 0) {
                                    Log.v("AdAppsFactory", "decode from net fail");
                                } else {
                                    Log.v("AdAppsFactory", "decode from net success");
                                    image = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    // Only the bytes of a successful download are cached, keyed by
                                    // the image URI, so the next load reads them from the cache.
                                    cache.saveFile(imgUri, data);
                                }
                            }
                        }
                        Log.v("AdAppsFactory", "feImgBmp is null = " + (image == null));
                        // An item is kept only if it has an image and its package is not
                        // installed.
                        if (!(image == null || AppUtils.isPackageInstalled(act, pkgName))) {
                            items.add(new AdAppItem(description, appName, pkgName, image, okLabel, cancelLabel));
                        }
                    }
                } catch (JSONException e) {
                    c.a(act, "parse_json_error");
                }
                // Added in one step after the loop, so readers see an empty list until parsing
                // ends.
                AdAppsManager.appList.addAll(items);
            }
            // Posted to the handler's looper because views must be touched on the thread that owns
            // them.
            handler.post(new Runnable() {
                public final void run() {
                    for (FeatureView view : AdAppsManager.this.featureViews) {
                        view.refresh();
                    }
                }
            });
            AdAppsManager.loaded = true;
            // AdController's handler turns 103 into message 0, which runs showEnterAd.
            handler.sendEmptyMessage(103);
        }
    }

    /**
     * The old instance's featureViews go with it, so views must register again with the next
     * instance.
     */
    public static void reset() {
        AdAppsManager.loaded = false;
        AdAppsManager.appList.clear();
        AdAppsManager.instance = null;
    }

    /**
     * Removes any view with the same id, then adds fv at the end; any exception is only printed.
     */
    public final void registerView(FeatureView fv) {
        try {
            for (int i = 0; i < this.featureViews.size(); i++) {
                if (this.featureViews.get(i).getId() == fv.getId()) {
                    this.featureViews.remove(i);
                }
            }
            this.featureViews.add(fv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances fv's own index round-robin and returns that app; e.g. with 3 apps and instanceId 2
     * the index becomes 0. The modulo keeps the index in range even if the list shrank since the
     * last call. With an empty list it only increments instanceId and returns null.
     */
    public static AdAppItem nextApp(FeatureView fv) {
        if (AdAppsManager.appList.size() <= 0) {
            fv.instanceId++;
            return null;
        }
        fv.instanceId = (fv.instanceId + 1) % AdAppsManager.appList.size();
        return AdAppsManager.appList.get(fv.instanceId);
    }
}
