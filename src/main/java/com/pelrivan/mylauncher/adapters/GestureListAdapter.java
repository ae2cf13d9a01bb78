package com.pelrivan.mylauncher.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.models.NamedGesture;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the list of gestures. <br/>
 * It is designed for displaying a "stack" of gestures with its name and a
 * thumbnail.
 */
public class GestureListAdapter extends ArrayAdapter<NamedGesture> {
	private final LayoutInflater inflater;
	/**
	 * Cached thumbnails, keyed by gesture id.
	 */
	private final Map<Long, Drawable> drawableCache = Collections
			.synchronizedMap(new HashMap<Long, Drawable>());

	/**
	 * Creates a new adapter for the specified context.
	 */
	public GestureListAdapter(Context context) {
		// Resource id 0 is passed because getView inflates gestures_item itself.
		super(context, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches a thumbnail for the specified gesture.
	 */
	public void cacheThumbnail(Long gestureID, Bitmap thumbnail) {
		drawableCache.put(gestureID, new BitmapDrawable(thumbnail));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			view = inflater.inflate(R.layout.gestures_item, parent, false);
		} else {
			view = convertView;
		}

		NamedGesture gesture = getItem(position);

		// The root view of gestures_item must be a TextView, or this cast throws.
		TextView label = (TextView) view;
		// The tag lets code holding only the row view find its gesture.
		label.setTag(gesture);
		label.setText(gesture.getName());
		// A gesture with no cached thumbnail gets a null drawable, so no left icon is shown.
		label.setCompoundDrawablesWithIntrinsicBounds(
				drawableCache.get(gesture.getGesture().getID()), null,
				null, null);
		return view;
	}
}
