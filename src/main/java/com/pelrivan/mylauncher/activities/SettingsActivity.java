/*
 * Holds the launcher's settings screen: checkbox, icon-size and transparency choices are saved to
 * the private "prefs" file and, while bound, forwarded to SystemAlertService. Enabling starts
 * FakeService and starts and binds SystemAlertService; disabling unbinds and stops
 * SystemAlertService. The connection callbacks, stopServices and onStop share the bound,
 * bindRequested and alertService fields. onStart binds again whenever the stored flag is on, and
 * onStop unbinds, so each visible period has its own binding.
 */
package com.pelrivan.mylauncher.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelrivan.mylauncher.services.FakeService;
import com.pelrivan.mylauncher.services.SystemAlertService;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = SettingsActivity.class.getSimpleName();
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set in onServiceConnected and cleared on an unexpected disconnect; it is called only on
	 * paths that first check bound.
	 */
	private SystemAlertService alertService;
	/**
	 * True from onServiceConnected until a disconnect, stopServices or onStop; gates the size
	 * buttons and the seekbar.
	 */
	private boolean bound;
	/**
	 * Set by bindService until unbindService, so a bind that has not connected yet is released
	 * too.
	 */
	private boolean bindRequested;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// The checkbox is unchecked when the service dies while the stored "is_enable" (default
		// true) says it should run.
		public void onServiceDisconnected(ComponentName name) {
			/*
			 * The service went away unexpectedly, so change the checkbox state
			 * accordingly
			 */
			if (prefs.getBoolean("is_enable", true))
				((CheckBox) findViewById(R.id.cb_enable)).setChecked(false);
			bound = false;
			alertService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to be SystemAlertService's LocalBinder, which gives the
			// service object for direct calls.
			SystemAlertService.LocalBinder binder = (SystemAlertService.LocalBinder) service;
			alertService = binder.getService();
			bound = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("prefs", MODE_PRIVATE);

		// One editor is kept for the activity's life; onClick stages a value on it and commits
		// once at its end.
		prefsEditor = prefs.edit();
		setContentView(R.layout.activity_settings);

		CheckBox cbEnable = (CheckBox) findViewById(R.id.cb_enable);
		cbEnable.setOnClickListener(this);
		cbEnable.setChecked(prefs.getBoolean("is_enable", true));

		CheckBox cbFixLocation = (CheckBox) findViewById(R.id.cb_fix_location);
		cbFixLocation.setOnClickListener(this);
		cbFixLocation.setChecked(prefs.getBoolean("is_fix_location",
				false));

		CheckBox cbLongClick = (CheckBox) findViewById(R.id.cb_long_click);
		cbLongClick.setOnClickListener(this);
		cbLongClick.setChecked(prefs.getBoolean("is_long_click", false));

		// icon_size is a child index into radioGroup1; the default 1 selects the second button,
		// which onClick maps to 45.
		int position = prefs.getInt("icon_size", 1);
		selectIconSize(position);

		// sets onClick listeners
		findViewById(R.id.radio0).setOnClickListener(this);
		findViewById(R.id.radio1).setOnClickListener(this);
		findViewById(R.id.radio2).setOnClickListener(this);
		findViewById(R.id.radio3).setOnClickListener(this);

		setupTransparencySeekBar();
	}

	/**
	 * position must be a valid child index of radioGroup1, 0 to 3 for the four buttons set up in
	 * onCreate.
	 */
	private void selectIconSize(int position) {
		((RadioButton) ((RadioGroup) findViewById(R.id.radioGroup1))
				.getChildAt(position)).setChecked(true);
	}

	public void onClick(View v) {
		CheckBox cb = null;
		if (v instanceof CheckBox)
			cb = (CheckBox) v;
		// radioGroup1 and ll_seekbar get this listener in setOptionsEnabled; while unbound, a click
		// on them or on a size button shows the toast and saves nothing.
		if ((v instanceof RadioGroup || v instanceof RadioButton || v instanceof LinearLayout) && !bound) {
			Toast.makeText(this, "Enable app first", Toast.LENGTH_LONG).show();
			return;
		}
		switch (v.getId()) {
		case R.id.cb_enable:
			// cb is non-null here because this id belongs to a CheckBox.
			boolean isEnable = cb.isChecked();
			if (isEnable)
				startServices();
			else
				stopServices();

			setOptionsEnabled(isEnable);
			prefsEditor.putBoolean("is_enable", isEnable);
			break;
		case R.id.cb_long_click:
			prefsEditor.putBoolean("is_long_click", cb.isChecked());
			break;
		case R.id.cb_fix_location:
			prefsEditor.putBoolean("is_fix_location", cb.isChecked());
			break;
		// Size index maps to the alert style value as 30 + 15 * index: 0→30, 1→45, 2→60, 3→75.
		case R.id.radio0:
			prefsEditor.putInt("icon_size", 0);
			alertService.updateAlertStyle(30);

			break;

		case R.id.radio1:
			prefsEditor.putInt("icon_size", 1);
			alertService.updateAlertStyle(45);

			break;

		case R.id.radio2:
			prefsEditor.putInt("icon_size", 2);
			alertService.updateAlertStyle(60);

			break;

		case R.id.radio3:
			prefsEditor.putInt("icon_size", 3);
			alertService.updateAlertStyle(75);

			break;

		default:
			break;
		}
		// Runs for every branch that reaches it, including default with nothing staged; the toast
		// path returned earlier and commits nothing.
		prefsEditor.commit();
	}

	/**
	 * enables or disables the UI components
	 */
	private void setOptionsEnabled(boolean enabled) {
		// Fades between 0.3 and full alpha over 600 ms; setFillAfter keeps the end alpha after the
		// animation finishes.
		AlphaAnimation anim;
		if (enabled) {
			anim = new AlphaAnimation(0.3f, 1f);
			anim.setDuration(600);
			anim.setFillAfter(true);
		} else {
			anim = new AlphaAnimation(1f, 0.3f);
			anim.setDuration(600);
			anim.setFillAfter(true);
		}

		findViewById(R.id.radioGroup1).startAnimation(anim);
		// These two listeners are set on every call, enabled or not, so onClick can show the toast
		// while unbound.
		findViewById(R.id.radioGroup1).setOnClickListener(SettingsActivity.this);
		findViewById(R.id.ll_seekbar).setOnClickListener(SettingsActivity.this);
		findViewById(R.id.seekbar_transparency).startAnimation(anim);
		findViewById(R.id.seekbar_transparency).setEnabled(enabled);
		findViewById(R.id.radio0).setClickable(enabled);
		findViewById(R.id.radio1).setClickable(enabled);
		findViewById(R.id.radio2).setClickable(enabled);
		findViewById(R.id.radio3).setClickable(enabled);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses the same default of true as onCreate, so a fresh install starts and binds on first
		// show.
		if (prefs.getBoolean("is_enable", true)) {
			startServices();
			setOptionsEnabled(true);
		} else {
			setOptionsEnabled(false);
		}
	}

	private void startServices() {
		startService(new Intent(getApplicationContext(), FakeService.class));

		Intent alertServiceIntent = new Intent(getApplicationContext(),
				SystemAlertService.class);
		// BIND_DEBUG_UNBIND does not include BIND_AUTO_CREATE, so binding alone does not create
		// the service; the startService call after it creates it and the connection then fires.
		bindService(alertServiceIntent, serviceConnection,
				Context.BIND_DEBUG_UNBIND);
		// Set right after bindService so stopServices and onStop unbind even when the connection
		// has not arrived yet.
		bindRequested = true;
		startService(alertServiceIntent);

	}

	private void stopServices() {
		// Unbinding a connection that is not registered throws IllegalArgumentException, so the
		// flag guards it.
		if (bindRequested) {
			unbindService(serviceConnection);
			bindRequested = false;
			bound = false;
		}
		stopService(new Intent(getApplicationContext(),
				SystemAlertService.class));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding, connected or still pending, leaves the started service running after the
		// activity is hidden.
		if (bindRequested) {
			unbindService(serviceConnection);
			bindRequested = false;
			bound = false;
		}
	}

	private void setupTransparencySeekBar() {
		final SeekBar seekbar = (SeekBar) findViewById(R.id.seekbar_transparency);
		// Progress is set before the listener is attached, so it triggers no callback. Alert level
		// is 255 - progress, so the saved level (AlertView's default 95) shows as 255 - level.
		seekbar.setProgress(255 - prefs.getInt("transparency", 95));
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Called with fromUser true or false; for example progress 200 sends level 55.
				// Nothing here writes "transparency" back to prefs.
				if (bound)
					alertService.updateAlertLevel(255 - progress);
				else
					Toast.makeText(SettingsActivity.this, "Enable app first",
							Toast.LENGTH_LONG).show();

			}
		});

	}
}
