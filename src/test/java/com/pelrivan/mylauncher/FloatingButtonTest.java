/*
 * Tests the floating button end to end: FakeService, SystemAlertService, the AlertView it adds to
 * the window manager, SettingsActivity and the boot broadcast. The parts share state through the
 * "prefs" preferences file. The tests read and write the keys last_x, last_y, is_fix_location,
 * is_long_click, is_enable, icon_size and transparency there, so a preference set before a step
 * steers what that step does. The button is found by scanning the views the shadow window manager
 * holds.
 */
package com.pelrivan.mylauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.pelrivan.mylauncher.activities.AlertView;
import com.pelrivan.mylauncher.activities.LaunchGestureActivity;
import com.pelrivan.mylauncher.activities.R;
import com.pelrivan.mylauncher.activities.SettingsActivity;
import com.pelrivan.mylauncher.services.FakeService;
import com.pelrivan.mylauncher.services.SystemAlertService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating button, its services, its settings and the boot start. */
public class FloatingButtonTest extends Device {

    private static SharedPreferences prefs() {
        // The same preferences file the app reads, so values committed here take effect for the
        // service and the settings screen.
        return app().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private static ServiceController<SystemAlertService> buttonService() {
        // Only create is run, with no start command; idle(0) then runs whatever creation posted.
        ServiceController<SystemAlertService> service = Robolectric.buildService(SystemAlertService.class).create();
        idle(0);
        return service;
    }

    private static AlertView button() {
        // Yields null once no AlertView is attached, which lets a test check that the service
        // removed its button.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof AlertView) {
                return (AlertView) view;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams place() {
        return button().getWindowLayoutParams();
    }

    private static void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        button().dispatchTouchEvent(event);
        event.recycle();
    }

    private static String nextService() {
        // Each call pops one started-service intent, so repeated calls read starts in order and
        // return null once none remain.
        Intent service = shadowOf(app()).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    @Test
    public void fakeServiceStartsTheButtonServiceAndStopsItself() {
        FakeService fake = Robolectric.buildService(FakeService.class).create().startCommand(0, 1).get();
        assertEquals(SystemAlertService.class.getName(), nextService());
        // FakeService stops itself only after a delay; within one second of idling, the stop has
        // happened.
        assertFalse(shadowOf(fake).isStoppedBySelf());
        idle(1000);
        assertTrue(shadowOf(fake).isStoppedBySelf());
    }

    @Test
    public void buttonShowsAtItsSavedPlaceAndOpensTheLaunchScreen() {
        prefs().edit().putInt("last_x", 40).putInt("last_y", 70).commit();
        buttonService();
        assertEquals(40, place().x);
        assertEquals(70, place().y);
        int icon = app().getResources().getDimensionPixelSize(R.dimen.icon_size);
        // Size option 1 gives 45/50 of icon_size; with a 100 px icon the width is 90.
        assertEquals(icon * 45 / 50, place().width);

        button().performClick();
        Intent launch = nextStarted();
        assertEquals(LaunchGestureActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dragMovesTheButtonPastFivePixelsUnlessFixed() {
        buttonService();
        // Movements of 5 px or less from the press don't move the button.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 103, 102);
        touch(MotionEvent.ACTION_MOVE, 110, 120); // 3 and 2 px from the start so far: ignored
        assertEquals(0, place().x);
        // Only the step from the previous event counts: 130 − 110 = 20 and 150 − 120 = 30. So x
        // goes from 0 to −20, falling as the button moves right, and y goes from 0 to 30.
        touch(MotionEvent.ACTION_MOVE, 130, 150);
        touch(MotionEvent.ACTION_UP, 130, 150);
        assertEquals(-20, place().x); // measured from the right edge
        assertEquals(30, place().y);
        // Lifting the finger stores the new place, which the next start reads back.
        assertEquals(-20, prefs().getInt("last_x", 0));
        assertEquals(30, prefs().getInt("last_y", 0));

        // With is_fix_location on, even 200 px drags leave the place unchanged.
        prefs().edit().putBoolean("is_fix_location", true).commit();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        assertEquals(-20, place().x);
    }

    @Test
    public void longClickDisablesOnlyWhenThatOptionIsOn() {
        ServiceController<SystemAlertService> service = buttonService();
        // With is_long_click unset, a long click leaves the button enabled.
        button().performLongClick();
        assertTrue(prefs().getBoolean("is_enable", true));

        prefs().edit().putBoolean("is_long_click", true).commit();
        button().performLongClick();
        assertFalse(prefs().getBoolean("is_enable", true));
        // Turning off disables the button and stops its service.
        assertEquals(SystemAlertService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // After destroy the view has been removed, and no restart is requested because is_enable
        // is now false.
        assertNull(button());
        assertNull(nextService());
    }

    @Test
    public void destroyedWhileEnabledItStartsAgain() {
        // is_enable is unset here and so counts as on, and destroying the service shows a toast
        // and starts FakeService. The first test shows FakeService then starts the button service
        // again.
        buttonService().destroy();
        assertEquals("MyLauncher disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(FakeService.class.getName(), nextService());
    }

    @Test
    public void settingsEnableSizeAndTransparency() {
        SystemAlertService service = buttonService().get();
        // Binding returns the live service's binder, so the settings screen acts on the same
        // button the test inspects.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SystemAlertService.class), service.onBind(null));
        SettingsActivity settings = open(SettingsActivity.class);
        // The seek bar shows 255 minus the background alpha. Progress 100 sets alpha and the
        // stored transparency to 155, and a reopened screen shows 100 again.
        assertEquals(255 - button().getBackground().getAlpha(), ((SeekBar) settings.findViewById(R.id.seekbar_transparency)).getProgress());
        settings.findViewById(R.id.radio2).performClick();
        int icon = app().getResources().getDimensionPixelSize(R.dimen.icon_size);
        assertEquals(icon * 60 / 50, place().width);
        assertEquals(2, prefs().getInt("icon_size", 1));
        ((SeekBar) settings.findViewById(R.id.seekbar_transparency)).setProgress(100);
        assertEquals(155, button().getBackground().getAlpha());
        assertEquals(155, prefs().getInt("transparency", 0));
        assertEquals(100, ((SeekBar) open(SettingsActivity.class).findViewById(R.id.seekbar_transparency)).getProgress());

        // Unchecking disables the button. Later changes are then refused with "Enable app first",
        // and each refused change adds one toast.
        settings.findViewById(R.id.cb_enable).performClick();
        assertFalse(prefs().getBoolean("is_enable", true));
        assertEquals(SystemAlertService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        ((SeekBar) settings.findViewById(R.id.seekbar_transparency)).setProgress(50);
        assertEquals("Enable app first", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        settings.findViewById(R.id.radioGroup1).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // Clearing first leaves only the two starts that re-enabling causes, read back in order:
        // FakeService, then SystemAlertService.
        shadowOf(app()).clearStartedServices();
        settings.findViewById(R.id.cb_enable).performClick();
        idle(0);
        assertTrue(prefs().getBoolean("is_enable", false));
        assertEquals(FakeService.class.getName(), nextService());
        assertEquals(SystemAlertService.class.getName(), nextService());
        ((SeekBar) settings.findViewById(R.id.seekbar_transparency)).setProgress(0);
        // Progress 0 gives the full alpha of 255.
        assertEquals(255, button().getBackground().getAlpha());

        // With binding refused, a fresh settings screen never connects, so a size change is
        // refused with the same toast.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), SystemAlertService.class));
        open(SettingsActivity.class).findViewById(R.id.radio3).performClick(); // not connected yet
        assertEquals("Enable app first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootStartsTheServicesUnlessDisabled() {
        // With is_enable unset, boot counts as enabled and starts FakeService; a stored false
        // starts nothing.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertEquals(FakeService.class.getName(), nextService());

        prefs().edit().putBoolean("is_enable", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);
        assertNull(nextService());
    }
}
