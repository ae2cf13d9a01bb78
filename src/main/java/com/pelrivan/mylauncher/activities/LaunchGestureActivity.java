/*
 * Lets the user draw a gesture, matches it against the shared gesture library and performs the
 * action of the best match. The overlay listener keeps predictions scoring at least 2.0 whose name
 * resolves to a stored object, recording each object and a thumbnail in two parallel lists. A
 * single match, or a best score of 3.0 or more, is performed at once and closes the screen;
 * otherwise the matches are listed for the user to pick. clearThumbnails empties both lists before
 * each recognition, on redraw and on destroy. A hint background is set when no gestures are stored
 * or on the first visit, and it turns white once the screen is touched.
 */
package com.pelrivan.mylauncher.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivan.mylauncher.logging.Logger;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.utils.AppCache;
import com.pelrivan.mylauncher.utils.GestureActions;

import java.util.ArrayList;
import java.util.List;

public class LaunchGestureActivity extends BaseActivity {

    private GestureOverlayView gestureOverlay;
    private ListView responseList;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set only when a hint background is applied; dispatchTouchEvent then paints the overlay white
     * on touch.
     */
    private boolean showingHint;

    private AdView adView;

    /**
     * Parallel to matchThumbnails: index i in one belongs to index i in the other. Both are filled
     * only through addMatch and emptied only through clearThumbnails.
     */
    private ArrayList<GestureObj> matchedGestures = new ArrayList<>();
    private ArrayList<Bitmap> matchThumbnails = new ArrayList<>();

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCache.setAppContext(getApplicationContext());
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_launch_gesture);
        initAds();
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Rect rectangle = new Rect();
        Window window = getWindow();
        // The window's visible display frame sizes the content below; a frame 1920 pixels high
        // gives a content height of 864.
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        responseList = (ListView) findViewById(R.id.lv_response_list);
        LinearLayout llContent = (LinearLayout) findViewById(R.id.ll_content);
        gestureOverlay.addOnGesturePerformedListener(new GesturePerformedListener());

        llContent.getLayoutParams().height = (int) (rectangle.height() * 0.45F);
        llContent.getLayoutParams().width = (int) (rectangle.width() * 1.0F);

        List<GestureObj> gestureObjList = AppCache.loadGestures();
        // No stored objects (null or empty) shows the add hint. Otherwise the launch hint shows
        // once, and its flag is committed at once so later visits skip it.
        if (gestureObjList == null || gestureObjList.size() <= 0) {
            gestureOverlay.setBackgroundResource(R.drawable.hint_add);
            showingHint = true;

        } else if (!prefs.getBoolean("launch_hint_shown", false)) {
            gestureOverlay.setBackgroundResource(R.drawable.hint_launch);
            prefsEditor.putBoolean("launch_hint_shown", true);
            prefsEditor.commit();
            showingHint = true;
        }

    }

    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        // The ad view is made visible only after an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    public void onShowGesturesClicked(View view) {
        startActivity(new Intent(LaunchGestureActivity.this, HomeScreenActivity.class));
        finish();
    }


    public void onAddGestureClicked(View view) {
        startActivity(new Intent(LaunchGestureActivity.this, AddGestureActivity.class));
        finish();
    }


    private class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener {

        /**
         * Appends to both lists together so their indices stay aligned.
         */
        private void addMatch(GestureObj action, Gesture gesture) {
            matchedGestures.add(action);
            matchThumbnails.add(renderThumbnail(gesture));
        }

        @Override
        public void onGesturePerformed(GestureOverlayView gestureView, Gesture gesture) {
            // Results of the previous stroke are dropped first, so matches are never mixed across
            // gestures.
            clearThumbnails();
            final Gesture query = gestureView.getGesture();
            final GestureLibrary store = MyApplication.getGestureLibrary();
            final ArrayList<Prediction> predictions = store.recognize(query);
            for (Prediction prediction : predictions) {
                // Predictions under 2.0 are ignored. A passing prediction's name is taken as a
                // stored id, and AppCache is read again for each one.
                if (prediction.score >= 2.0) {
                    List<GestureObj> gestureObjs = AppCache.loadGestures();
                    GestureObj gestureObj = findGestureById(prediction.name, gestureObjs);
                    // An entry with no stored object of its id has nothing to perform.
                    if (gestureObj == null) {
                        continue;
                    }
                    // The score is kept on the object for the best-match search below.
                    gestureObj.setCurrentPrediction(prediction.score);
                    // only the first gesture stored under the name is used
                    addMatch(gestureObj, store.getGestures(prediction.name).get(0));
                }
            }

            if (matchedGestures.size() == 0) {
                logEvent("no_gesture_found");
                // clear(false) removes the drawn stroke without the fade animation, so the user
                // can draw again at once.
                gestureView.clear(false);
                Toast.makeText(LaunchGestureActivity.this, "No match found. Try again", Toast.LENGTH_SHORT).show();
            } else {
                // Strict > keeps the earliest of equal scores. For example, scores 2.5 and 3.4
                // perform the 3.4 match directly, scores 2.5 and 2.8 show the list, and a lone 2.1
                // is performed.
                double highestPrediction = 0;
                GestureObj gestureToPerform = null;
                for (GestureObj action : matchedGestures) {

                    if (action.getCurrentPrediction() > highestPrediction) {
                        highestPrediction = action.getCurrentPrediction();
                        gestureToPerform = action;
                    }

                }
                if (highestPrediction >= 3.0 || matchedGestures.size() == 1) {
                    logEvent("success_gesture");
                    GestureActions.performAction(gestureToPerform, LaunchGestureActivity.this);
                    finish();
                } else {
                    logEvent("multiple_gesture_found");
                    showResponseList();
                }
            }
        }
    }

    /**
     * Logs only the event name; the parameter bundle is empty.
     */
    private void logEvent(String type){
        Bundle eventParams = new Bundle();
        analytics.logEvent(type, eventParams);
    }

    public void onCancelClicked(View view) {
        finish();
    }

    /**
     * Recycled bitmaps can no longer be drawn, so the thumbnail list is emptied along with them.
     */
    private void clearThumbnails() {
        matchedGestures.clear();

        for (Bitmap thumbnail : matchThumbnails) {
            if (thumbnail != null) {
                thumbnail.recycle();
            }
        }
        matchThumbnails.clear();
    }

    /**
     * Replaces the drawing overlay with the match list and two buttons, left for redraw and right
     * for cancel; onLeftBtnClicked reverses it.
     */
    public void showResponseList() {
        findViewById(R.id.ll_btns).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        responseList.setVisibility(View.VISIBLE);
        gestureOverlay.setVisibility(View.GONE);
        TextView btnLeft = (TextView) findViewById(R.id.leftBtn);
        TextView btnRight = (TextView) findViewById(R.id.rightBtn);
        btnLeft.setText(getResources().getString(R.string.redraw));
        btnRight.setText(getResources().getString(R.string.cancel));
        responseList.setAdapter(new ResponseAdapter());
        responseList.setVisibility(View.VISIBLE);
        responseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i , long l) {
                // Row i is matchedGestures.get(i), because the adapter's rows map one to one onto
                // that list.
                GestureObj action = matchedGestures.get(i);
                GestureActions.performAction(action, LaunchGestureActivity.this);
                finish();
            }
        });

    }

    /**
     * Clears the stroke and the matches, then restores the drawing layout that showResponseList
     * hid.
     */
    public void onLeftBtnClicked(View view) {

        gestureOverlay.clear(false);
        clearThumbnails();
        findViewById(R.id.ll_btns).setVisibility(View.GONE);
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        responseList.setVisibility(View.GONE);
        gestureOverlay.setVisibility(View.VISIBLE);
    }

    public void onRightBtnClicked(View view) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Recycles any thumbnails still held when the activity goes away.
        clearThumbnails();
        super.onDestroy();
    }


    /**
     * Uses the same colour, inset and size resources as the home screen's load task, giving a
     * square bitmap.
     */
    private Bitmap renderThumbnail(Gesture gesture){
        final Resources resources = getResources();
        final int gestureColor = resources.getColor(R.color.gesture_color);
        final int thumbnailInset = (int) resources.getDimension(R.dimen.gesture_thumbnail_inset);
        final int thumbnailSize = (int) resources.getDimension(R.dimen.gesture_thumbnail_size);
        return  gesture.toBitmap(thumbnailSize, thumbnailSize, thumbnailInset, gestureColor);
    }


    /**
     * Rows are read straight from the two parallel lists by position; getItem and getItemId return
     * fixed values and the click handler does not use them.
     */
    private class ResponseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return matchedGestures.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(LaunchGestureActivity.this);

                v = inflater.inflate(R.layout.response_items, null);
            }
            TextView tvResponseName = (TextView) v.findViewById(R.id.tv_response_name);
            ImageView ivResponseImage = (ImageView) v.findViewById(R.id.iv_response_image);
            tvResponseName.setText("" + matchedGestures.get(i).getName());
            ivResponseImage.setImageBitmap(matchThumbnails.get(i));

            return v;
        }
    }

    /**
     * Same lookup as the home screen: id must parse as a decimal integer, and null is returned
     * when nothing matches.
     */
    private GestureObj findGestureById(String id, List<GestureObj> actions) {
        for (GestureObj action : actions) {
            if (action.getId() == Integer.parseInt(id)) {
                return action;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.log("LaunchGestureActivity", "dispatch touch event Called", 11);
        if (showingHint){
            gestureOverlay.setBackgroundColor(getResources().getColor(R.color.white));
        }
        return super.dispatchTouchEvent(ev);
    }
}
