/*
 * Caches image files keyed by their URL: each method passes the URL's bytes through
 * NameEncoder.encode to get a file name and hands it to one FileStorage picked in the constructor,
 * external storage when mounted, app-internal files otherwise. getInstance builds one instance
 * lazily, so that choice holds for the rest of the process.
 */
package com.valreren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

public final class ImageCache extends AbstractAdHolder {
	
	private static ImageCache instance = null;
	FileStorage storage = null;

	private ImageCache(Context context){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			storage = new SdCardStorage();
		else 
			storage = new InternalStorage(context);
	}

	public static ImageCache getInstance(Context context) {
		if(instance == null){
			instance = new ImageCache(context);
		}
		return instance;
	}
	 
	public final Bitmap loadBitmap(String url){
		
		Bitmap bm = null;
		try {
			String filename = new String(NameEncoder.encode(url.getBytes()));
			byte [] content = storage.readFile(filename);
			// A missing file gives null content and a NullPointerException, which the catch turns
			// into null; undecodable bytes also yield null.
			bm = BitmapFactory.decodeByteArray(content, 0, content.length);		
		}
		catch (Exception e2) {
			
			e2.printStackTrace();
			bm = null;
		}
		return bm;
	}
	 
	public final boolean exists(String url){
		String filename = new String(NameEncoder.encode(url.getBytes()));
		return storage.exists(filename);
	}
	
	public final void saveFile(String url, byte [] content){
		String filename = new String(NameEncoder.encode(url.getBytes()));
		storage.writeFile(filename, content);
	}

	
}
