/*
 * Lists AdAppItem entries in the app-wall dialogs, one row per item with icon, name and
 * description, and opens the store page of the tapped app. The constructor copies the given list,
 * so later changes to appList do not show until a new adapter is built.
 */
package com.valreren.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.galaxy.space.lock.screen.R;

import java.util.ArrayList;

public final class AdWallAdapter extends BaseAdapter {
    /**
     * The adapter's own copy; getCount and getView read only this list.
     */
    public ArrayList<AdAppItem> items = new ArrayList<AdAppItem>();
    Context context;

    public AdWallAdapter(Context activityContext, ArrayList<AdAppItem> icons) {
        this.context = activityContext;
        this.items.clear();
        this.items.addAll(icons);
        notifyDataSetChanged();
    }

    public final int getCount() {
        return this.items.size();
    }

    public final Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Ids are the positions themselves.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * A fresh row is inflated on every call rather than reusing convertView.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.ad_wall_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) v.findViewById(R.id.ad_image);
        holder.nameView = (TextView) v.findViewById(R.id.ad_name);
        holder.descView = (TextView) v.findViewById(R.id.ad_description);
        final AdAppItem item = this.items.get(position);
        // Each field is set only for a non-null item; a null item leaves the row blank.
        if (item != null) {
            holder.nameView.setText(item.appName);
            holder.packageName = item.packageName;
            holder.imageView.setImageBitmap(item.bitmap);
            holder.descView.setText(item.description);
        }
        // The click reads the item captured in this call, so each row opens its own package.
        v.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                AppUtils.openMarketDetails(AdWallAdapter.this.context, item.packageName);
            }
        });
        return v;
    }

    final class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public String packageName;
        public TextView descView;
    }
}
