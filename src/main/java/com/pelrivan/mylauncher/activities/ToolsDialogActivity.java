/*
 * Shows a single-choice list of strings from tools_screen_strings, one radio button per row, and
 * returns the chosen row to the caller. The adapter tracks the checked button and copies each new
 * selection into the activity's selectedPosition. OK refuses with a toast until a row is picked,
 * then finishes with RESULT_OK and the index in the "position" extra; cancel finishes with
 * RESULT_CANCELED.
 */
package com.pelrivan.mylauncher.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class ToolsDialogActivity extends BaseActivity {

	/**
	 * -1 means no row has been picked yet; onOkClicked checks for it.
	 */
	int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tools_dialog);

		ListView listView = (ListView) findViewById(R.id.lv_tools);
		listView.setAdapter(new ToolsListAdapter(this));

	}

	private void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void onCancelClicked(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onOkClicked(View view) {
		if (selectedPosition == -1)
			Toast.makeText(this, "Please Select", Toast.LENGTH_SHORT).show();
		else {
			Intent intent = new Intent();
			intent.putExtra("position", selectedPosition);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	static class ToolsListAdapter extends BaseAdapter {

		private ToolsDialogActivity activity;
		private String[] items;
		private RadioButton selectedButton = null;
		/**
		 * The adapter's own copy of the selection, used to restore the checked state when rows are
		 * rebound during scrolling.
		 */
		private int selectedPosition = -1;

		public ToolsListAdapter(ToolsDialogActivity activity) {
			this.activity = activity;
			items = activity.getResources().getStringArray(
					R.array.tools_screen_strings);
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used by this list, so these return null and 0 for every row.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.dialog_items_view, null);

			TextView tvCompTitle = ((TextView) convertView
					.findViewById(R.id.tv_component));
			tvCompTitle.setText("" + items[position]);

			RadioButton radioButton = (RadioButton) convertView
					.findViewById(R.id.radioButton);
			// A recycled row shows its own row's state, and the selected row's view is the one
			// that the next click unchecks.
			radioButton.setChecked(position == selectedPosition);
			if (position == selectedPosition)
				selectedButton = radioButton;
			radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecks the previous button only when a different row is clicked; clicking
					// the selected row again leaves it checked.
					if (selectedButton != null
							&& selectedPosition != position) {
						selectedButton.setChecked(false);
					}
					selectedButton = (RadioButton) v;
					selectedPosition = position;
					activity.setSelectedPosition(selectedPosition);
				}
			});

			return convertView;
		}
	}

}
