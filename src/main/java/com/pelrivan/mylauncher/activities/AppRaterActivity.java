/*
 * Shows a full-screen, untitled star-rating prompt for the package named by the launching intent's
 * "package_name" extra. The rating bar listener records the chosen star count, and the submit
 * handler reads it. With no rating chosen it only shows a hint. Otherwise it stores the largest
 * int under "app_rater_count", then either thanks the user (below five stars) or opens the store
 * page for that package. Either outcome, and "No thanks", finishes the activity.
 */
package com.pelrivan.mylauncher.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.Toast;

public class AppRaterActivity extends Activity {

    private RatingBar ratingBar;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private String packageName = "";
    /**
     * -1 means no star has been chosen yet. The listener overwrites it with the bar value
     * truncated to an int, so 3.5 stars becomes 3.
     */
    int rating = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIntent().setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        packageName = intent.getStringExtra("package_name");

        setContentView(R.layout.activity_app_rater);

        preferences = getSharedPreferences("prefs", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating = (int) v;
            }
        });
    }

    public void onSubmitClicked(View v) {
        if(rating==-1) {
            Toast.makeText(AppRaterActivity.this, "Please rate first", Toast.LENGTH_SHORT).show();

        } else {
            // Written before the branch, so both the thank-you path and the store path persist the
            // same value.
            preferencesEditor.putInt("app_rater_count", Integer.MAX_VALUE);
            preferencesEditor.commit();

            // Only a full five stars goes to the store. 4.5 truncates to 4 and takes the thank-you
            // path.
            if (rating < 5) {
                Toast.makeText(AppRaterActivity.this, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                finish();
            }
        }
    }

    public void onNoThanksClicked(View v) {
        finish();
    }
}
