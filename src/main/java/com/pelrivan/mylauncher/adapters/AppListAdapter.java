/*
 * Lists AppData entries as rows with the app's icon and name. getItem goes through getApp, and
 * getCount reads the same list passed to the ArrayAdapter constructor.
 */
package com.pelrivan.mylauncher.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.logging.Logger;
import com.pelrivan.mylauncher.models.AppData;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {
	List<AppData> apps;
	private Activity activity;
	private LayoutInflater inflater;
	private int layoutResId;

	@Override
	public Object getItem(int position) {
		return getApp(position);
	}

	public AppListAdapter(Activity activity, int layoutResId, List<AppData> apps, int pageIndex) {
		super(activity, layoutResId, apps);
		this.activity = activity;
		this.apps = apps;
		this.layoutResId = layoutResId;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	public AppData getApp(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, matching hasStableIds returning false.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is ignored, so no views are recycled.
		View row = inflater.inflate(layoutResId, null);
		// Logs each bound position at level 6.
		Logger.log("tag", "position is " + position, 6);
		TextView textView = (TextView) row.findViewById(R.id.tv_app_name);
		ImageView imageView = (ImageView) row.findViewById(R.id.iv_app_image);
		imageView.setImageDrawable(apps.get(position).getAppIcon());
		textView.setText(apps.get(position).getAppName());

		return row;
	}

}
