/*
 * Tests recording and launching gestures through the Device helpers. AddGestureActivity takes a
 * drawing and a chosen response, then saves the gesture and its GestureObj. The tests read them
 * back through MyApplication's library and AppCache. LaunchGestureActivity matches a new drawing
 * against the saved ones and runs the result through GestureActions.performAction. The inline
 * comments give the scores behind each outcome: the add screen refuses a likeness above 4, and the
 * launch screen runs a lone match but lists several under 3.
 */
package com.pelrivan.mylauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.gesture.GestureOverlayView;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivan.mylauncher.activities.AddGestureActivity;
import com.pelrivan.mylauncher.activities.HomeScreenActivity;
import com.pelrivan.mylauncher.activities.LaunchGestureActivity;
import com.pelrivan.mylauncher.activities.MyApplication;
import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.models.GestureObj;
import com.pelrivan.mylauncher.utils.GestureActions;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record gestures, launch them, keep them across restarts. */
public class GestureTest extends Device {

    @Test
    public void addsAGestureWithAUrlResponse() {
        AddGestureActivity add = open(AddGestureActivity.class);
        draw(add, V);
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_gesture_image).getVisibility());
        assertEquals("Redraw", ((TextView) add.findViewById(R.id.leftBtn)).getText());
        click(add, "Choose response");
        ListView responses = add.findViewById(R.id.lv_response_list);
        // The helpers rely on three of the five rows: 0 for an app, 1 for a tool and 4 for a URL.
        assertEquals(5, responses.getAdapter().getCount());
        clickRow(responses, 4);
        enterUrl("example.org");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        // The library entry's name is the id, and ids count up from 1, so the third saved gesture
        // gets id 3.
        assertEquals("[1]", MyApplication.getGestureLibrary().getGestureEntries().toString());
        GestureObj url = saved().get(0);
        assertEquals(4, url.getType());
        assertEquals("example.org", url.getIntent());
        assertEquals(1, url.getId());
    }

    @Test
    public void launchRunsTheDrawnGesture() {
        recordUrl(V, "example.org");
        LaunchGestureActivity launch = open(LaunchGestureActivity.class);
        draw(launch, V);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.org", started.getDataString());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void savedGesturesRunInANewProcess() throws Exception {
        installApp("org.example.notes", "Notes", true);
        recordUrl(V, "example.org");
        recordTool(Z, 0);
        recordApp(RIGHT, "org.example.notes");
        // After newProcess the static library is empty, so these gestures can only match if they
        // are loaded back from saved data.
        newProcess();
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The tool toggles Wi-Fi, so the check compares against the state before the draw.
        boolean wifiWasOn = wifi.isWifiEnabled();

        draw(open(LaunchGestureActivity.class), V);
        assertEquals("http://example.org", nextStarted().getDataString());
        draw(open(LaunchGestureActivity.class), Z);
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());
        draw(open(LaunchGestureActivity.class), RIGHT);
        assertEquals("org.example.notes", nextStarted().getComponent().getPackageName());
        assertEquals(3, saved().get(2).getId());
    }

    @Test
    public void addScreenClearsShortStrokesAndRefusesLikeOnes() {
        AddGestureActivity add = open(AddGestureActivity.class);
        draw(add, SHORT);
        // A stroke as short as SHORT is discarded: no gesture is kept and the buttons stay hidden.
        assertNull(((GestureOverlayView) add.findViewById(R.id.gestures_overlay)).getGesture());
        assertEquals(View.GONE, add.findViewById(R.id.ll_btns).getVisibility());

        recordUrl(RIGHT, "a.org");
        add = open(AddGestureActivity.class);
        draw(add, RIGHT);
        // A second RIGHT scores far above 4 against the saved RIGHT, so it is refused and the
        // overlay stays up for another try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("gesture already exists"));
        assertEquals(View.VISIBLE, add.findViewById(R.id.gestures_overlay).getVisibility());
        draw(add, L); // scores 2.2 against RIGHT: not above 4
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_gesture_image).getVisibility());
    }

    @Test
    public void addScreenButtonsGoBackOrOut() {
        AddGestureActivity add = open(AddGestureActivity.class);
        draw(add, V);
        click(add, "Redraw");
        assertEquals(View.VISIBLE, add.findViewById(R.id.gestures_overlay).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_cancel).getVisibility());
        draw(add, V);
        click(add, "Choose response");
        assertEquals("Previous", ((TextView) add.findViewById(R.id.leftBtn)).getText());
        click(add, "Previous");
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_gesture_image).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.lv_response_list).getVisibility());
        click(add, "Choose response");
        click(add, "Cancel");
        assertTrue(add.isFinishing());

        add = open(AddGestureActivity.class);
        click(add, "Cancel");
        // Cancelling before drawing returns RESULT_CANCELED, and saved() stays null because
        // nothing was written.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        assertNull(saved());
    }

    @Test
    public void launchRunsOneMatchListsCloseOnesAndSaysWhenNone() {
        recordUrl(RIGHT, "a.org");
        draw(open(LaunchGestureActivity.class), L); // one match, 2.2: runs it
        assertEquals("http://a.org", nextStarted().getDataString());

        recordUrl(V, "b.org");
        LaunchGestureActivity launch = open(LaunchGestureActivity.class);
        draw(launch, L); // 2.2 and 2.2, both under 3: listed
        ListView list = launch.findViewById(R.id.lv_response_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        click(launch, "Redraw");
        assertEquals(View.VISIBLE, launch.findViewById(R.id.gestures_overlay).getVisibility());
        draw(launch, L);
        // Row 1 holds the V gesture saved with b.org.
        clickRow(list, 1);
        assertEquals("http://b.org", nextStarted().getDataString());

        launch = open(LaunchGestureActivity.class);
        // LEFT matches nothing closely enough, so a toast appears and nothing starts.
        draw(launch, LEFT);
        assertEquals("No match found. Try again", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        click(launch, "Gestures");
        assertEquals(HomeScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(open(LaunchGestureActivity.class), "Add");
        assertEquals(AddGestureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Builds a response with only its type and intent; id and name keep their defaults.
     */
    private static GestureObj action(int type, String intent) {
        GestureObj action = new GestureObj();
        action.setType(type);
        action.setIntent(intent);
        return action;
    }

    @Test
    public void performActionFollowsTheType() {
        installApp("org.example.notes", "Notes", true);
        LaunchGestureActivity launch = open(LaunchGestureActivity.class);
        GestureActions.performAction(action(0, "org.example.notes"), launch);
        assertEquals("org.example.notes", nextStarted().getComponent().getPackageName());
        // A package that is no longer installed starts nothing and throws nothing.
        GestureActions.performAction(action(0, "org.example.gone"), launch); // since uninstalled
        assertNull(nextStarted());

        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Tool codes are strings: "1" silences the ringer, "2" sets vibrate, "4" opens location
        // settings and "7" opens airplane-mode settings.
        GestureActions.performAction(action(1, "1"), launch);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        GestureActions.performAction(action(1, "2"), launch);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        GestureActions.performAction(action(1, "4"), launch);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        GestureActions.performAction(action(1, "7"), launch);
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted().getAction());
        // No assertion follows: code "3" with Bluetooth unsupported passes as long as it throws
        // nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        GestureActions.performAction(action(1, "3"), launch);

        GestureActions.performAction(action(2, "555"), launch);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());
        GestureActions.performAction(action(3, "555"), launch);
        assertEquals("sms:555", nextStarted().getDataString());
        GestureActions.performAction(action(4, "https://a.org"), launch);
        assertEquals("https://a.org", nextStarted().getDataString());
        GestureActions.performAction(action(4, "a.org"), launch);
        assertEquals("http://a.org", nextStarted().getDataString());
    }
}
