/*
 * Base class for the test classes. It runs them under Robolectric, resets shared state before each
 * test, and offers helpers that act like a user's hand: drawing shapes on a gesture overlay,
 * clicking views by text, picking list rows and installing fake packages. The recording helpers
 * chain together. drawAndChoose opens the add screen, draws a shape and picks a response; picker
 * opens the activity that screen asked for; returnResult hands the picker's result back.
 * Background tasks run inline, and each helper idles the main looper afterward, so a test's next
 * line sees finished work.
 */
package com.pelrivan.mylauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrivan.mylauncher.activities.AddGestureActivity;
import com.pelrivan.mylauncher.activities.AppDrawerActivity;
import com.pelrivan.mylauncher.activities.MyApplication;
import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.activities.ToolsDialogActivity;
import com.pelrivan.mylauncher.models.AppData;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.utils.AppCache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: Robolectric is the device, and these helpers are the user's hand on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Device {
    /**
     * Each shape is 20 points per segment plus its start; V has two segments and so 41 points.
     * SHORT covers only 100 px, where RIGHT covers 300 px.
     */
    static final float[][] V = path(50, 50, 150, 300, 250, 50);
    static final float[][] Z = path(50, 50, 250, 50, 50, 250, 250, 250);
    static final float[][] L = path(50, 50, 50, 300, 250, 300);
    static final float[][] RIGHT = path(50, 100, 350, 100);
    static final float[][] LEFT = path(350, 100, 50, 100);
    static final float[][] SHORT = path(50, 100, 150, 100);

    /** Each test starts a new process, in which background tasks run in turn. */
    @Before
    public void startDevice() throws Exception {
        strokes = 0;
        // Runnable::run executes each AsyncTask on the calling thread, so loads and saves finish
        // before the helper returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        newProcess();
    }

    /** As the app's process starts anew: statics start empty and nothing is being started. */
    static void newProcess() throws Exception {
        // The static gestureLibrary is nulled through reflection, so no library object cached by
        // earlier steps can be reused.
        Field library = MyApplication.class.getDeclaredField("gestureLibrary");
        library.setAccessible(true);
        library.set(null, null);
        // Drops pending started-activity intents, so nextStarted reports only what later steps
        // start.
        shadowOf(app()).clearNextStartedActivities();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Straight runs of 20 points between the given corners (x, y pairs). */
    static float[][] path(float... corners) {
        // Starts at the first corner, then adds 20 evenly spaced points per segment, each ending
        // exactly on the next corner. For example RIGHT, from (50,100) to (350,100), yields 21
        // points at x = 50, 65, …, 350. corners must hold an even count of at least 2.
        List<float[]> points = new ArrayList<>();
        points.add(new float[]{corners[0], corners[1]});
        for (int c = 2; c < corners.length; c += 2) {
            for (int i = 1; i <= 20; i++) {
                points.add(new float[]{corners[c - 2] + (corners[c] - corners[c - 2]) * i / 20,
                        corners[c - 1] + (corners[c + 1] - corners[c - 1]) * i / 20});
            }
        }
        return points.toArray(new float[0][]);
    }

    private static int strokes;

    /** Draws the shape on the activity's overlay; like a hand, never twice to the pixel. */
    static void draw(Activity activity, float[][] points) {
        View overlay = activity.findViewById(R.id.gestures_overlay);
        // The seed is the stroke count, so each draw differs slightly from the last. The run stays
        // repeatable because startDevice resets strokes for every test.
        Random hand = new Random(++strokes);
        for (int i = 0; i < points.length; i++) {
            // wobble falls in [-1, 1); it is added to x and subtracted from y, so repeated strokes
            // never land on identical pixels.
            float wobble = hand.nextFloat() * 2 - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 10 ms apart in event time, with DOWN first, UP last and MOVE between.
            MotionEvent event = MotionEvent.obtain(0, i * 10, action, points[i][0] + wobble, points[i][1] - wobble, 0);
            overlay.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling a full second lets work the overlay posts with a delay run before the test looks
        // at the result.
        idle(1000);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume; the idle afterward runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** The first shown view under root with the text, clicked. */
    static boolean click(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The search is depth first and skips hidden subtrees. contentEquals compares against any
        // CharSequence, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // performClick returns false when the view has no click listener, so the search then
            // goes on to later views with the same text.
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void click(Activity activity, String text) {
        if (!click(activity.getWindow().getDecorView(), text)) {
            throw new AssertionError("nothing shows " + text);
        }
        idle(0);
    }

    static void clickRow(AdapterView<?> list, int position) {
        // An on-screen row is clicked as it is; for an off-screen position a row is built from the
        // adapter so the item click still gets a view. The id passed is always 0.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, 0);
        idle(0);
    }

    /**
     * Registers a package with a plain label. When launchable is set, it also adds a ".Main"
     * activity carrying a MAIN/LAUNCHER filter, so launcher-style queries can find the app.
     */
    static void installApp(String packageName, String label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Returns whatever AppCache loads; the tests expect null when nothing has been saved.
     */
    static List<GestureObj> saved() {
        return AppCache.loadGestures();
    }

    /** Opens the add screen, draws the shape and chooses the response (R.array.responses). */
    static AddGestureActivity drawAndChoose(float[][] shape, int response) {
        AddGestureActivity add = open(AddGestureActivity.class);
        draw(add, shape);
        choose(add, response);
        return add;
    }

    static void choose(AddGestureActivity add, int response) {
        click(add, "Choose response");
        // response is a row index; the helpers use 0 for an app, 1 for a tool and 4 for a URL.
        clickRow((AdapterView<?>) add.findViewById(R.id.lv_response_list), response);
    }

    /** Opens the picker that the add screen asked for, as the device would. */
    static <T extends Activity> T picker(Activity add, Class<T> type) {
        // The picker opens with the exact intent the add screen started for a result, so it sees
        // the same extras.
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        return open(type, request.intent);
    }

    /** Hands the picker's result back to the add screen. */
    static void returnResult(Activity add, Activity picker) {
        // The picker's own intent serves as the request, and its result code and data are replayed
        // on the add screen.
        shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(0);
    }

    static void recordUrl(float[][] shape, String url) {
        drawAndChoose(shape, 4);
        enterUrl(url);
    }

    static void enterUrl(String url) {
        // The most recent alert dialog is the URL prompt that choosing response 4 opens.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_component)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static void recordTool(float[][] shape, int tool) {
        AddGestureActivity add = drawAndChoose(shape, 1);
        ToolsDialogActivity tools = picker(add, ToolsDialogActivity.class);
        ViewGroup list = tools.findViewById(R.id.lv_tools);
        // tool is the index of a child view, so the row must already be laid out on screen.
        list.getChildAt(tool).findViewById(R.id.radioButton).performClick();
        click(tools, "OK");
        returnResult(add, tools);
    }

    static void recordApp(float[][] shape, String packageName) {
        AddGestureActivity add = drawAndChoose(shape, 0);
        AppDrawerActivity drawer = picker(add, AppDrawerActivity.class);
        GridView grid = drawer.findViewById(R.id.grid_view);
        // Every row whose package matches gets clicked. If none matches, nothing is clicked and
        // the drawer's result is returned unchanged.
        for (int i = 0; i < grid.getCount(); i++) {
            if (((AppData) grid.getItemAtPosition(i)).getPackageName().equals(packageName)) {
                clickRow(grid, i);
            }
        }
        returnResult(add, drawer);
    }
}
