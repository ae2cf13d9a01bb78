/*
 * Drives the home screen and the rate prompt through helpers inherited from Device, and checks the
 * intents they start, the toasts they show and the gestures left saved. homeWithTwoGestures is the
 * shared starting point: it mounts storage, saves two URL gestures, opens the screen and returns
 * its ListView. Later steps read that list through its adapter and act on rows through menu, which
 * clicks a row and then a named item of the latest popup window. The rate prompt tests switch
 * network state with setOnline before each opening, because whether the rater starts depends on
 * that state as well as on how many times the screen has been opened.
 */
package com.pelrivan.mylauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrivan.mylauncher.activities.AddGestureActivity;
import com.pelrivan.mylauncher.activities.AppRaterActivity;
import com.pelrivan.mylauncher.activities.HomeScreenActivity;
import com.pelrivan.mylauncher.activities.LaunchGestureActivity;
import com.pelrivan.mylauncher.activities.MyApplication;
import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.activities.SettingsActivity;
import com.pelrivan.mylauncher.activities.SplashScreenActivity;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.services.FakeService;
import com.pelrivan.mylauncher.utils.AppCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen, its gesture list and menu, the rater, the splash. */
public class HomeScreenTest extends Device {

    private static HomeScreenActivity openHome() {
        return open(HomeScreenActivity.class);
    }

    /** Storage mounted, as on a device, and two gestures saved: b.org, then a.org. */
    private static ListView homeWithTwoGestures() {
        // Storage state is set before the gestures are recorded and the screen is opened. With
        // storage removed the list reloads empty, as the reload test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        recordUrl(V, "b.org");
        recordUrl(Z, "a.org");
        // The screen is opened only after both gestures are saved, so the list is already filled
        // when the activity is created.
        return openHome().findViewById(R.id.lv_gestures_list);
    }

    private static String row(ListView list, int position) {
        // Asks the adapter for a fresh row view instead of reading the list's laid-out children,
        // so it works for positions that are not on screen yet; every row is assumed to be a
        // TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static void menu(ListView list, int position, String item) {
        clickRow(list, position);
        // The assertTrue stops the test here if click reports that it could not click an item with
        // that text. The idle then lets the item's work finish before the caller asserts.
        assertTrue(click(shadowOf(app()).getLatestPopupWindow().getContentView(), item));
        idle(0);
    }

    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active, connected Wi-Fi network. Offline means no active network at all,
        // not a disconnected one.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    @Test
    public void launcherIntentOpensTheHomeScreen() {
        // The launch intent is resolved from the manifest's MAIN/LAUNCHER entry, so this checks
        // that the manifest points at HomeScreenActivity.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(HomeScreenActivity.class.getName(), launch.getComponent().getClassName());
        HomeScreenActivity home = open(HomeScreenActivity.class, launch);
        // With no gestures saved the add hint shows; with two saved it is GONE, as
        // listShowsSavedGesturesByName checks.
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_hint_add).getVisibility());
        assertEquals(FakeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        click(home, "Add");
        assertEquals(AddGestureActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home, "Launch");
        assertEquals(LaunchGestureActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(home, "Settings");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void listShowsSavedGesturesByName() {
        ListView list = homeWithTwoGestures();
        assertEquals(2, list.getAdapter().getCount());
        // Rows are ordered by name, not by the order they were saved: a.org, saved second, is row
        // 0.
        assertEquals("a.org", row(list, 0));
        assertEquals("b.org", row(list, 1));
        TextView first = (TextView) list.getAdapter().getView(0, null, list);
        // Index 0 of getCompoundDrawables is the left drawable, so each row shows an icon before
        // its text.
        assertNotNull(first.getCompoundDrawables()[0]);
        assertEquals(View.GONE, ((Activity) list.getContext()).findViewById(R.id.iv_hint_add).getVisibility());
    }

    @Test
    public void menuOpensEditsAndDeletes() {
        ListView list = homeWithTwoGestures();

        menu(list, 0, "Open");
        assertEquals("http://a.org", nextStarted().getDataString());

        menu(list, 0, "Edit Response");
        Intent edit = nextStarted();
        // The edit screen gets the gesture's id as "_id". a.org, saved second, has id 2; the
        // default of -1 would mean the extra was missing.
        assertEquals(2, edit.getLongExtra("_id", -1));
        AddGestureActivity add = open(AddGestureActivity.class, edit);
        idle(100);
        choose(add, 4);
        enterUrl("c.org");
        // There are still two rows, so the edit replaced a.org instead of adding a gesture, and
        // the list that was already open picked up the change. c.org sorts after b.org, so it is
        // row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("c.org", row(list, 1));
        // The edited gesture is stored in the library under the new entry 3, and entry 2 is gone.
        assertEquals("[1, 3]", MyApplication.getGestureLibrary().getGestureEntries().toString());

        // Row 0 is now b.org, entry 1, so deleting it leaves c.org alone in the list and entry 3
        // alone in the library.
        menu(list, 0, "Delete");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("c.org", row(list, 0));
        assertEquals("[3]", MyApplication.getGestureLibrary().getGestureEntries().toString());
        // The saved responses shrink along with the list, and one remains.
        assertEquals(1, saved().size());
    }

    @Test
    public void reloadEmptiesTheListAndSkipsGesturesWithNoSavedResponse() {
        ListView list = homeWithTwoGestures();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The broadcast makes the open list reload, and with storage removed it reloads to
        // nothing.
        app().sendBroadcast(new Intent("gesture_added"));
        idle(0);
        assertEquals(0, list.getCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppCache.saveGestures(new ArrayList<GestureObj>()); // empty, not null: the library is kept
        // The gesture library still holds both gestures, but neither has a saved response, so the
        // new home list shows none.
        assertEquals(0, ((ListView) openHome().findViewById(R.id.lv_gestures_list)).getCount());
        draw(open(LaunchGestureActivity.class), V);
        // The launch screen also reports no match for a drawing made after the responses were
        // emptied.
        assertEquals("No match found. Try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void raterOpensOnTheThirdOnlineEntryThenEveryFiveMore() {
        // Counting every opening: entries 1 and 2 are online, entry 3 is offline and starts
        // nothing, and entry 4 is online and starts the rater. Entries 5 to 7 start nothing, and
        // entry 8 starts the rater again.
        setOnline(true);
        openHome();
        openHome();
        setOnline(false);
        openHome();
        assertNull(nextStarted());
        setOnline(true);
        openHome();
        Intent rater = nextStarted();
        assertEquals(AppRaterActivity.class.getName(), rater.getComponent().getClassName());
        assertEquals(app().getPackageName(), rater.getStringExtra("package_name"));
        for (int entry = 5; entry < 8; entry++) {
            openHome();
        }
        assertNull(nextStarted());
        openHome();
        assertEquals(AppRaterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void raterAsksThanksOrOpensTheStore() {
        Intent intent = new Intent(app(), AppRaterActivity.class).putExtra("package_name", "org.example");
        AppRaterActivity rater = open(AppRaterActivity.class, intent);
        // Submit with no rating only shows a toast.
        click(rater, "Submit");
        assertEquals("Please rate first", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rater.findViewById(R.id.ratingBar)).setRating(4);
        // With 4 stars, Submit thanks the user and closes without starting anything; the 5-star
        // case below opens the store instead.
        click(rater, "Submit");
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(rater.isFinishing());
        assertNull(nextStarted());

        rater = open(AppRaterActivity.class, intent);
        ((RatingBar) rater.findViewById(R.id.ratingBar)).setRating(5);
        click(rater, "Submit");
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example", store.getDataString());

        rater = open(AppRaterActivity.class, intent);
        click(rater, "No thanks");
        assertTrue(rater.isFinishing());
    }

    @Test
    public void splashScreenOpens() {
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        // isShown is true only when the decor view and every ancestor are visible and attached, so
        // the splash's window has been added.
        assertTrue(splash.getWindow().getDecorView().isShown());
    }
}
