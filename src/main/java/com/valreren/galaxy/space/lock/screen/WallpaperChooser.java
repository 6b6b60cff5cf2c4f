/*
 * Shows every picture in LockView.pictureIds in a three-column grid and, on a tap, stores the
 * choice in the package-named preferences file and closes. Grid positions equal array indexes
 * because the adapter reads the array directly.
 */
package com.valreren.galaxy.space.lock.screen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the bundled pictures; the one picked becomes the lock screen's wallpaper.
 */
public class WallpaperChooser extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return LockView.pictureIds.length;
			}

			public Object getItem(int position) {
				return LockView.pictureIds[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = new ImageView(WallpaperChooser.this);
				// A fresh ImageView is built for each call; every cell is 320 pixels tall and
				// cropped to fill its width.
				image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageResource(LockView.pictureIds[position]);
				return image;
			}
		});
		grid.setOnItemClickListener(this);
		setContentView(grid);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Editor editor = getSharedPreferences(getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS).edit();
		editor.putString("key_gallery_select_photo", "");
		// Stored one-based: a tap on position 0 saves 1. The gallery key is emptied and the
		// selection flag set in the same commit.
		editor.putInt("key_app_select_photo", position + 1);
		editor.putInt("key_select_photo", 1);
		editor.commit();
		finish();
	}
}
