/*
 * Shows the saved gestures as a list of thumbnails and lets the user open, edit or delete each one
 * through a popup menu. Every refresh goes through loadGestures, which starts a background task.
 * That task reads the shared gesture library, keeps only entries whose name parses to the id of an
 * object returned by AppCache, renders a bitmap for each gesture and streams rows to the adapter
 * on the UI thread. The loading flag is set before the task runs and cleared when it finishes, so
 * a refresh requested mid-load is dropped rather than queued. Refreshes come from onCreate, a
 * "gesture_added" broadcast, a deletion, and RESULT_OK from the add and edit screens.
 */
package com.pelrivan.mylauncher.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelrivan.popup.PopupItem;
import com.pelrivan.popup.PopupMenu;
import com.pelrivan.mylauncher.adapters.GestureListAdapter;
import com.pelrivan.mylauncher.logging.Logger;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.models.NamedGesture;
import com.pelrivan.mylauncher.services.FakeService;
import com.pelrivan.mylauncher.utils.AppCache;
import com.pelrivan.mylauncher.utils.GestureActions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeScreenActivity extends BaseActivity {

    private final static String TAG = HomeScreenActivity.class.getSimpleName();

    private GestureListAdapter gestureAdapter;
    private ListView gestureList;
    /**
     * Position of the row last tapped, set by openPopupMenu before the menu shows and read by
     * handleMenuAction once an item is chosen.
     */
    private int selectedPosition = 0;
    private LoadGesturesTask loadTask;
    /**
     * True from onPreExecute until onLoadFinished; loadGestures checks it so only one load task
     * runs at a time.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCache.setAppContext(getApplicationContext());
        setContentView(R.layout.activity_home_screen);
        initAds();
        gestureList = (ListView) findViewById(R.id.lv_gestures_list);

        gestureAdapter = new GestureListAdapter(this);
        gestureList.setAdapter(gestureAdapter);
        // Built once here and reused for every row; the row the menu applies to travels through
        // selectedPosition, not through the menu.
        final PopupMenu popupMenu = buildPopupMenu();
        gestureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openPopupMenu(view, i, popupMenu);
            }
        });

        loadGestures();

        // countAppEnter must run before maybeShowRater, which reads the count it has just raised.
        countAppEnter();
        maybeShowRater();
        // Registered here and unregistered in onDestroy; each "gesture_added" broadcast triggers a
        // reload.
        registerReceiver(gestureReceiver, new IntentFilter("gesture_added"));
    }

    private void initAds() {
        adView = (AdView) findViewById(R.id.adView_home_screen);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);

    }


    BroadcastReceiver gestureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("gesture_added")) {
                loadGestures();
            }

        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(gestureReceiver);
        super.onDestroy();
    }

    /**
     * Opens the rater only when a network is up and the launch count has reached the
     * "app_rater_count" threshold (default 3), which then grows by 5. Online every time, it shows
     * on launches 3, 8, 13 and so on. A launch that is offline does not move the threshold, so the
     * next online launch at or past it shows the rater.
     */
    private void maybeShowRater() {
        SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (isNetworkAvailable(HomeScreenActivity.this)) {
            if (prefs.getInt("app_enter_count", 0) >= prefs.getInt("app_rater_count", 3)) {
                // commit writes the raised threshold synchronously before the rater screen starts.
                editor.putInt("app_rater_count", prefs.getInt("app_rater_count", 3) + 5);
                editor.commit();
                final Intent intent = new Intent(HomeScreenActivity.this, AppRaterActivity.class);
                intent.putExtra("package_name", HomeScreenActivity.this.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        return (netInfo != null) && (netInfo.isConnectedOrConnecting());
    }

    /**
     * Items get action ids 1, 2 and 3, which are the cases switched on in handleMenuAction.
     */
    private PopupMenu buildPopupMenu() {
        final PopupItem openItem = new PopupItem(1, "Open",
                getResources().getDrawable(R.drawable.icon_open_app));
        final PopupItem editItem = new PopupItem(2, "Edit Response",
                this.getResources().getDrawable(R.drawable.icon_edit));
        final PopupItem deleteItem = new PopupItem(3, "Delete",
                this.getResources().getDrawable(R.drawable.icon_delete));

        final PopupMenu popupMenu = new PopupMenu(this);

        popupMenu.addItem(openItem);
        popupMenu.addItem(editItem);
        popupMenu.addItem(deleteItem);

        popupMenu.setOnItemSelectedListener(new PopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(PopupMenu source, int position, int actionId) {
                handleMenuAction(actionId);
            }
        });

        return popupMenu;
    }

    /**
     * Takes the adapter row at selectedPosition, then re-reads the stored objects and matches them
     * on the row's id, so the action runs on the stored GestureObj rather than on the list row.
     */
    private void handleMenuAction(int actionId) {
        NamedGesture gesture = gestureAdapter.getItem(selectedPosition);
        List<GestureObj> actionListHolder = AppCache.loadGestures();
        GestureObj action = findGestureById(String.valueOf(gesture.getId()), actionListHolder);
        switch (actionId) {
            case 1:
                //open
                GestureActions.performAction(action, this);
                break;
            case 2:
                //edit
                editGesture(action);
                break;
            case 3:
                //delete
                GestureActions.deleteGesture(String.valueOf(action.getId()));
                // Clearing before the reload removes the deleted row even when loadGestures is
                // skipped because a load is already running.
                gestureAdapter.clear();
                gestureAdapter.notifyDataSetChanged();
                loadGestures();
                break;
            default:
                break;
        }
    }


    /**
     * Sends the id under "_id" with a "from_home_screen" flag; request code 2 makes
     * onActivityResult reload on RESULT_OK.
     */
    private void editGesture(GestureObj action) {
        Intent intent = new Intent(HomeScreenActivity.this, AddGestureActivity.class);
        intent.putExtra("from_home_screen", true);
        intent.putExtra("_id", action.getId());
        startActivityForResult(intent, 2);
    }


    private void openPopupMenu(View view, int position, PopupMenu popupMenu) {
        selectedPosition = position;
        popupMenu.show(view);
    }

    /**
     * apply updates the in-memory preferences at once, so maybeShowRater sees the new count right
     * after. Every create also sets "is_enable" to true and starts FakeService.
     */
    private void countAppEnter() {
        SharedPreferences pref = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        int enters = pref.getInt("app_enter_count", 0);
        editor.putInt("app_enter_count", enters + 1);
        editor.putBoolean("is_enable", true);
        editor.apply();

        Intent serviceIntent = new Intent(getApplicationContext(), FakeService.class);
        startService(serviceIntent);

    }

    public void onSettingsClicked(View view) {
        startActivity(new Intent(HomeScreenActivity.this, SettingsActivity.class));
    }


    /**
     * A fresh task is created each time because an AsyncTask instance can be executed only once.
     */
    private void loadGestures() {
        if (!loading.get()) {
            loadTask = new LoadGesturesTask();
            loadTask.execute();
        }
    }

    /**
     * Each stored id is compared with Integer.parseInt(id), so id must be a decimal integer string
     * or NumberFormatException is thrown. The method returns null when no object matches.
     */
    private GestureObj findGestureById(String id, List<GestureObj> actions) {
        for (GestureObj action : actions) {
            if (action.getId() == Integer.parseInt(id)) {
                return action;
            }


        }
        return null;
    }

    // Result codes: 0 loaded, 1 cancelled, 2 storage not mounted, 3 library failed to load
    private class LoadGesturesTask extends AsyncTask<Void, NamedGesture, Integer> {

        /**
         * These three are read from resources on the UI thread in onPreExecute, so doInBackground
         * uses only plain ints.
         */
        private int gestureColor;
        private int thumbnailInset;
        private int thumbnailSize;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.set(true);
            final Resources resources = getResources();
            gestureColor = resources.getColor(R.color.gesture_color);
            thumbnailInset = (int) resources.getDimension(R.dimen.gesture_thumbnail_inset);
            thumbnailSize = (int) resources.getDimension(R.dimen.gesture_thumbnail_size);
            // The emptied list is notified at once, so it shows no stale rows when the load
            // publishes none. addGestureRow turns notifications off again and notifies once after
            // sorting.
            gestureAdapter.setNotifyOnChange(false);
            gestureAdapter.clear();
            gestureAdapter.notifyDataSetChanged();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes: 0 loaded, 1 cancelled before starting, 2 external storage not mounted,
            // 3 library failed to load.
            if (isCancelled()) {
                return 1;
            }
            final String state = Environment.getExternalStorageState();
            // The library is read only when external storage reports MEDIA_MOUNTED; any other
            // state returns 2.
            final boolean sdCard = Environment.MEDIA_MOUNTED.equals(state);

            if (sdCard) {
                final GestureLibrary store = MyApplication.getGestureLibrary();
                List<GestureObj> gestureObjList = AppCache.loadGestures();

                // With no saved gestures, drop every entry left in the library
                if (gestureObjList == null) {
                    if (store.load()) {
                        // Pairs are collected first and removed afterwards, so the library's entry
                        // set is never changed while it is being iterated.
                        ArrayList<Pair<String, Gesture>> pairs = new ArrayList<Pair<String, Gesture>>();
                        for (String name : store.getGestureEntries()) {
                            for (Gesture gesture : store.getGestures(name)) {
                                pairs.add(new Pair<String, Gesture>(name, gesture));
                            }
                        }
                        for (Pair<String, Gesture> pair : pairs) {
                            store.removeGesture(pair.first, pair.second);
                        }
                        // save writes the emptied library back, so the removals persist.
                        store.save();
                    }
                }

                // A second load reads the library as saved; if it fails the task returns 3 and
                // publishes no rows.
                if (store.load()) {
                    for (String name : store.getGestureEntries()) {
                        if (isCancelled()) {
                            // A cancel mid-loop leaves the rows already published and still
                            // returns 0.
                            break;
                        }
                        Logger.log(TAG, "name" + name, 11);
                        // An entry with no stored object of its id has no row to show.
                        final GestureObj stored = findGestureById(name, gestureObjList);
                        if (stored == null) {
                            continue;
                        }
                        // Every gesture stored under an entry becomes its own row, each carrying
                        // the stored object's name and id.
                        for (Gesture gesture : store.getGestures(name)) {

                            Logger.log(TAG, "gesture " + gesture.getID(), 11);
                            Logger.log(TAG, "id stored " + stored.getId(), 11);
                            final Bitmap bitmap = gesture.toBitmap(thumbnailSize, thumbnailSize,
                                    thumbnailInset, gestureColor);

                            NamedGesture namedGesture = new NamedGesture();
                            namedGesture.setGesture(gesture);
                            namedGesture.setName(stored.getName());
                            namedGesture.setId(stored.getId());
                            // The thumbnail is cached under the gesture's id before
                            // publishProgress, so it is already in the adapter when the row
                            // reaches the UI thread.
                            gestureAdapter.cacheThumbnail(namedGesture.getGesture().getID(), bitmap);
                            publishProgress(namedGesture);

                        }
                    }
                    return 0;
                }
                return 3;
            }
            return 2;
        }

        @Override
        protected void onProgressUpdate(final NamedGesture... values) {
            super.onProgressUpdate(values);
            addGestureRow(values);
        }

        /**
         * Runs on the UI thread for each published batch; the whole list is re-sorted with mSorter
         * each time, then notified once.
         */
        protected void addGestureRow(NamedGesture... values) {
            final GestureListAdapter adapter = gestureAdapter;
            adapter.setNotifyOnChange(false);

            for (NamedGesture namedGesture : values) {
                adapter.add(namedGesture);
            }

            adapter.sort(NamedGesture.mSorter);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);

        }

        /**
         * The hint image depends only on whether AppCache holds any objects, whatever the result
         * code. loading is cleared last so a later loadGestures can start a new task.
         */
        protected void onLoadFinished(Integer result) {
            super.onPostExecute(result);
            List<GestureObj> actionsHolder = AppCache.loadGestures();
            if (actionsHolder != null && actionsHolder.size() > 0) {
                findViewById(R.id.iv_hint_add).setVisibility(View.GONE);
            } else {
                findViewById(R.id.iv_hint_add).setVisibility(View.VISIBLE);
            }

            loading.set(false);
        }
    }


    /**
     * Request code 1 makes onActivityResult reload when the add screen returns RESULT_OK.
     */
    public void onAddClicked(View view) {
        Intent intent = new Intent(HomeScreenActivity.this, AddGestureActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK never reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadGestures();
                    break;
                case 2:
                    // Case 2 falls into default, which only breaks, so each request code reloads
                    // once.
                    loadGestures();
                default:
                    break;

            }
        }
    }

    public void onLaunchClicked(View view) {
        startActivity(new Intent(HomeScreenActivity.this, LaunchGestureActivity.class));
    }
}
