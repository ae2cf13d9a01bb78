/*
 * Lets the user draw a gesture and then choose what it should trigger, and stores both. A gesture
 * is rejected if it is too short or too close to one already stored. The screen moves through
 * three States: drawing, showing a thumbnail, and choosing a response. setState switches which
 * views are visible and the button labels, and the left and right buttons move between states.
 * Every response path builds a GestureObj with a fresh id from nextId and appends it to the list
 * in AppCache. saveGesture then stores the drawn stroke in the gesture library under the same id
 * and finishes.
 */
package com.pelrivan.mylauncher.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivan.mylauncher.logging.Logger;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.utils.AppCache;
import com.pelrivan.mylauncher.utils.GestureActions;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity is responsible for retrieving the drawn gesture and saving it
 * along with the response the user chooses for it.
 */
public class AddGestureActivity extends BaseActivity {

    // declare a variable to store the drawn gesture
    private Gesture gesture;

    // declare a variable to store the gesture drawing overlay
    private GestureOverlayView gestureOverlay;
    private ImageView gestureImage;

    // declare a variable to store response list
    private ListView responseList;
    /**
     * Preferences file "prefs" holds the launch-hint flag and the running "_id" counter; one
     * editor is reused for both writes.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * True only when this onCreate put up the hint background; dispatchTouchEvent checks it to
     * replace the hint with white on touch.
     */
    private boolean hintShown;
    /**
     * Current screen state, read by the left and right button handlers; set to DRAW_GESTURE in
     * onCreate, or to SHOW_GESTURE once the edit-mode post runs.
     */
    private States state;
    /**
     * Set when started with "from_home_screen" to edit a stored gesture; it exempts that gesture
     * from the duplicate check and makes nextId remove its old entry.
     */
    private boolean fromHomeScreen = false;
    /**
     * Id of the gesture being edited, from the "_id" extra or -1 if absent; as String.valueOf it
     * is also the gesture library name it was stored under.
     */
    private long gestureId;

    private static final String TAG = AddGestureActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCache.setAppContext(getApplicationContext());
        setContentView(R.layout.activity_add_gesture);

        prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The visible display frame sizes the content box to 80% of its width and 45% of its
        // height, e.g. a 1080x1920 frame gives 864x864.
        Rect rect = new Rect();
        Window win = getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);

        /*get the gestures_overlay view*/
        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        responseList = (ListView) findViewById(R.id.lv_response_list);
        gestureImage = (ImageView) findViewById(R.id.iv_gesture_image);
        //set gestures_overlay listener
        gestureOverlay.addOnGesturePerformedListener(new GesturePerformedListener());

        LinearLayout content = (LinearLayout) findViewById(R.id.ll_content);
        content.getLayoutParams().height = (int) (rect.height()* 0.45f);
        content.getLayoutParams().width = (int) (rect.width()* 0.8f);
        // The hint background appears only while "launch_hint_shown" is unset; commit writes the
        // flag synchronously, so every later launch skips it.
        if (!prefs.getBoolean("launch_hint_shown", false)) {
            gestureOverlay.setBackgroundResource(R.drawable.hint_launch);
            prefsEditor.putBoolean("launch_hint_shown", true);
            prefsEditor.commit();
            hintShown = true;
        }

        Intent incomingIntent = getIntent();
        if (incomingIntent.getBooleanExtra("from_home_screen", false)) {
            fromHomeScreen = true;
            // The stored gesture is looked up by its id string; the thumbnail and state change are
            // posted because the overlay has zero width and height until layout, and showThumbnail
            // sizes the bitmap from them.
            gestureId = incomingIntent.getLongExtra("_id", -1);
            gesture = GestureActions.findGesture(String.valueOf(gestureId));
            gestureOverlay.post(new Runnable() {
                @Override
                public void run() {
                    showThumbnail();
                    setState(States.SHOW_GESTURE);
                }
            });

        } else {
            state = States.DRAW_GESTURE;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Gesture is Parcelable, so the drawn stroke survives recreation; nothing is written when
        // no stroke has been drawn yet.
        if (gesture != null) {
            outState.putParcelable("gesture", gesture);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The overlay redraw is posted so it runs after the restored view hierarchy has been laid
        // out.
        gesture = savedInstanceState.getParcelable("gesture");
        if (gesture != null) {
            final GestureOverlayView overlay =
                    (GestureOverlayView) findViewById(R.id.gestures_overlay);
            overlay.post(new Runnable() {
                @Override
                public void run() {
                    overlay.setGesture(gesture);
                }
            });
        }
    }

    /**
     * Runs when a stroke ends on the overlay; it either rejects the stroke or advances to the
     * thumbnail state.
     */
    private class GesturePerformedListener implements GestureOverlayView.OnGesturePerformedListener {

        @Override
        public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            // retrieve the drawn gesture
            AddGestureActivity.this.gesture = overlay.getGesture();
            // Any stored gesture scoring above 4.0 counts as a duplicate, and the screen stays in
            // drawing mode; in edit mode the gesture being edited is no duplicate of itself. The
            // gesture field has already been replaced at this point.
            ArrayList<Prediction> predictions = MyApplication.getGestureLibrary().recognize(AddGestureActivity.this.gesture);
            for (Prediction prediction : predictions) {
               // Example: while editing gesture "7", a match named "7" scoring 9.0 is skipped, but
               // a match "3" scoring 4.5 shows the toast and returns.
               if (prediction.score > 4.0 && !(fromHomeScreen && prediction.name.equals(String.valueOf(gestureId)))) {
                    Toast.makeText(AddGestureActivity.this, "gesture already exists " + prediction.score, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // gestures that are too short are discarded
            if (AddGestureActivity.this.gesture.getLength() < 150f) {
                // clear(false) wipes the stroke at once, without the fade animation, and the
                // screen stays in DRAW_GESTURE for another try.
                overlay.clear(false);

            } else {
                showThumbnail();
                setState(States.SHOW_GESTURE);
            }
        }
    }

    /**
     * save the gesture under the given id in the gesture library
     */
    private void saveGesture(long id) {
        // The library entry name is the same id string the caller gave its GestureObj, which links
        // the stroke to its response; save() writes the whole library out.
        if (gesture != null) {
            final GestureLibrary store = MyApplication.getGestureLibrary();
            store.addGesture(String.valueOf(id), gesture);
            store.save();
            setResult(RESULT_OK);
            // Broadcasts the "gesture_added" action to any registered receiver; with no gesture
            // the result is cancelled instead, and both paths finish.
            sendBroadcast(new Intent("gesture_added"));

        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * finishes this activity
     */
    public void onCancelClicked(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Renders the current gesture into a bitmap the overlay's size, inset by the thumbnail
     * dimension and drawn in the gesture colour; gesture must be non-null and the overlay already
     * laid out.
     */
    public void showThumbnail() {
        Resources resources = getResources();
        int bitmapColor = resources.getColor(R.color.gesture_color);
        int bitmapScale = (int) resources.getDimension(R.dimen.gesture_thumbnail_inset);
        Bitmap bitmapThumbnail = gesture.toBitmap(gestureOverlay.getWidth(), gestureOverlay.getHeight() , bitmapScale, bitmapColor);
        gestureImage.setImageBitmap(bitmapThumbnail);
    }

    /**
     * In SHOW_GESTURE this fills and shows the response list; in CHOOSE_RESPONSE the button reads
     * cancel and finishes with the default cancelled result; in DRAW_GESTURE the button bar is
     * hidden, so it does nothing.
     */
    public void onRightBtnClicked(View view) {
        switch (state) {
            case SHOW_GESTURE: {
                showResponses();
                setState(States.CHOOSE_RESPONSE);
                break;
            }
            case CHOOSE_RESPONSE:
                finish();
                break;
            case DRAW_GESTURE:
                break;
        }
    }

    /**
     * A new adapter is attached on every call; the clicked row position is passed on as the
     * response index, so the order of R.array.responses must match the cases in onResponseSelected
     * and the icons in ResponseAdapter.
     */
    private void showResponses() {
        ResponseAdapter adapter = new ResponseAdapter();
        responseList.setAdapter(adapter);
        responseList.setVisibility(View.VISIBLE);

        responseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResponseSelected(position);
            }
        });

    }

    /**
     * Each state shows one of overlay, thumbnail or list; CHOOSE_RESPONSE leaves the overlay
     * hidden and the button bar visible as SHOW_GESTURE set them, so it is only reached from
     * there.
     */
    private void setState(States state) {
        TextView leftButton = (TextView) findViewById(R.id.leftBtn);
        TextView rightButton = (TextView) findViewById(R.id.rightBtn);

        switch (state) {
            case SHOW_GESTURE: {
                gestureOverlay.setVisibility(View.GONE);
                gestureImage.setVisibility(View.VISIBLE);
                responseList.setVisibility(View.GONE);
                findViewById(R.id.ll_btns).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_cancel).setVisibility(View.GONE);
                leftButton.setText(getResources().getString(R.string.redraw));
                rightButton.setText(getResources().getString(R.string.choose_response));
                break;
            }
            case CHOOSE_RESPONSE: {
                gestureImage.setVisibility(View.GONE);
                responseList.setVisibility(View.VISIBLE);
                leftButton.setText(getResources().getString(R.string.previous));
                rightButton.setText(getResources().getString(R.string.cancel));
                break;
            }
            case DRAW_GESTURE: {
                gestureOverlay.setVisibility(View.VISIBLE);
                gestureImage.setVisibility(View.GONE);
                findViewById(R.id.ll_btns).setVisibility(View.GONE);
                findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
                break;
            }
        }
        // The field is updated last, so the button handlers see the new state only after the views
        // have changed.
        this.state = state;
    }

    /**
     * Positions 0 to 3 open a picker with its own request code, 101 to 104, which onActivityResult
     * uses to pick the GestureObj type; 2 and 3 use the same contact picker and differ only in
     * that code; 4 asks for a URL; any other position does nothing.
     */
    protected void onResponseSelected(int response) {
        switch (response) {
            case 0:
                Intent intent = new Intent(AddGestureActivity.this, AppDrawerActivity.class);
                startActivityForResult(intent, 101);
                break;
            case 1:
                intent = new Intent(AddGestureActivity.this, ToolsDialogActivity.class);
                startActivityForResult(intent, 102);
                break;
            case 2:
                intent = new Intent(AddGestureActivity.this, ContactsSelectorActivity.class);
                startActivityForResult(intent, 103);
                break;
            case 3:
                intent = new Intent(AddGestureActivity.this, ContactsSelectorActivity.class);
                startActivityForResult(intent, 104);
                break;
            case 4: // get resource url
                showUrlDialog();
                break;

        }


    }

    /**
     * Ok saves whatever text is in et_component exactly as typed; Cancel only dismisses the
     * dialog.
     */
    private void showUrlDialog() {

        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_save_url, null);
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                .setTitle("Add Url")
                .setView(dialogView)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String url = ((EditText) dialogView.findViewById(R.id.et_component)).getText().toString();
                        saveUrlResponse(url);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /**
     * Type 4 with the URL as both intent and name; the entry is saved to AppCache before the
     * stroke so both use the same id, and a null list starts a new one.
     */
    private void saveUrlResponse(String url) {
        GestureObj gestureObj = new GestureObj();
        final long id = nextId();
        gestureObj.setId(id);
        gestureObj.setIntent(url);
        gestureObj.setName(url);
        gestureObj.setType(4);
        List<GestureObj> gestureObjs = AppCache.loadGestures();
        if (gestureObjs == null) gestureObjs = new ArrayList<>();
        gestureObjs.add(gestureObj);
        AppCache.saveGestures(gestureObjs);
        saveGesture(id);
    }


    /**
     * Each RESULT_OK builds a GestureObj, takes a new id, appends it to the cached list and calls
     * saveGesture, which finishes; any other result leaves the screen on the response list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101: {
                if (resultCode == RESULT_OK) {
                    // For 101 the app picker has already put a filled GestureObj (type 0, package
                    // name as intent) in AppCache; only the id is added here.
                    GestureObj gesObj = AppCache.getCurrentGesture();
                    long id = nextId();
                    gesObj.setId(id);
                    List<GestureObj> apps = AppCache.loadGestures();
                    if (apps == null) apps = new ArrayList<>();
                    apps.add(gesObj);
                    AppCache.saveGestures(apps);
                    saveGesture(id);

                }
                break;
            }
            case 102:
                if (resultCode == RESULT_OK) {
                    GestureObj gesObj = new GestureObj();
                    long id = nextId();
                    gesObj.setId(id);
                    // The tools picker returns its chosen row as "position"; it is stored as the
                    // intent and also picks the display name, e.g. position 2 takes the third
                    // string of tools_screen_strings.
                    int response = data.getIntExtra("position", -1);

                    gesObj.setIntent(String.valueOf(response));
                    gesObj.setType(1);
                    gesObj.setName(getResources().getStringArray(R.array.tools_screen_strings)[response]);
                    List<GestureObj> apps = AppCache.loadGestures();
                    if (apps == null) apps = new ArrayList<>();
                    apps.add(gesObj);
                    AppCache.saveGestures(apps);
                    saveGesture(id);

                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    GestureObj gesObj = new GestureObj();
                    long id = nextId();
                    gesObj.setId(id);
                    // The contact picker returns "number" and "name"; the number becomes the
                    // intent and the type is 2 here, while request 104 below does the same with
                    // type 3.
                    String number = data.getStringExtra("number");
                    String name = data.getStringExtra("name");
                    gesObj.setIntent(number);
                    gesObj.setType(2);
                    gesObj.setName(name);
                    List<GestureObj> apps = AppCache.loadGestures();
                    if (apps == null) apps = new ArrayList<>();
                    apps.add(gesObj);
                    AppCache.saveGestures(apps);
                    saveGesture(id);

                }
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    GestureObj gesObj = new GestureObj();
                    long id = nextId();
                    gesObj.setId(id);
                    String number = data.getStringExtra("number");
                    String name = data.getStringExtra("name");
                    gesObj.setIntent(number);
                    gesObj.setType(3);
                    gesObj.setName(name);
                    List<GestureObj> apps = AppCache.loadGestures();
                    if (apps == null) apps = new ArrayList<>();
                    apps.add(gesObj);
                    AppCache.saveGestures(apps);
                    saveGesture(id);

                }
                break;
        }
    }

    /**
     * The counter starts at 0 when absent, so ids run 1, 2, 3 and so on; commit stores each value
     * synchronously before it is returned, so ids keep rising across restarts.
     */
    private long nextId() {
        if (fromHomeScreen) {
            GestureActions.deleteGesture(String.valueOf(gestureId)); // the gesture being edited is replaced by the new one
        }
        long id = prefs.getLong("_id", 0);
        ++id;
        prefsEditor.putLong("_id", id);
        prefsEditor.commit();
        return id;
    }


    /**
     * From SHOW_GESTURE this clears the overlay and goes back to drawing; from CHOOSE_RESPONSE it
     * returns to the thumbnail; the gesture field keeps its old value until the next stroke.
     */
    public void onLeftBtnClicked(View view) {
        switch (state) {
            case SHOW_GESTURE: {
                gestureOverlay.clear(false);
                setState(States.DRAW_GESTURE);
                break;
            }
            case CHOOSE_RESPONSE: {
                setState(States.SHOW_GESTURE);
                break;
            }
            case DRAW_GESTURE:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.log(TAG, "dispatch touch event Called", 11);
        if (hintShown)
            gestureOverlay.setBackgroundColor(getResources().getColor(R.color.white));
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rows come from R.array.responses and take the icon at the same index, so that array can have
     * at most five entries; the click listener uses only the row position, not getItem or
     * getItemId.
     */
    private class ResponseAdapter extends BaseAdapter {

        String[] responses = getResources().getStringArray(R.array.responses);
        int[] icons = new int[]{
                R.drawable.icon_application,
                R.drawable.icon_tools,
                R.drawable.icon_call,
                R.drawable.icon_sms,
                R.drawable.icon_url

        };

        @Override
        public int getCount() {
            return responses.length;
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
            // Recycled rows are reused as they are; new ones are inflated without a parent.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(AddGestureActivity.this);
                view = inflater.inflate(R.layout.response_items, null);
            }
            TextView tv_response = (TextView) view.findViewById(R.id.tv_response_name);
            ImageView iv_response = (ImageView) view.findViewById(R.id.iv_response_image);
            tv_response.setText(responses[i] + "");
            iv_response.setImageResource(icons[i]);
            return view;
        }
    }


    /**
     * The three screens the activity steps through, driven by setState and the two button
     * handlers.
     */
    private enum States {
        DRAW_GESTURE, SHOW_GESTURE, CHOOSE_RESPONSE,
    }
}
