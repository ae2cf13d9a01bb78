/*
 * Boots the manifest's launcher activity in Robolectric, idles the main looper and prints the
 * visible view tree. Then it empties the queue of started services, creating and starting each
 * one, and each of these may queue more. Last, it lists the views added to the window manager.
 * Services are handled only after the screen has settled, and windows are listed only after the
 * services, so any windows the services add are included.
 */
package com.pelrivan.mylauncher;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, which stands in for the device: opens the manifest's
 * MAIN/LAUNCHER activity, lets it settle and prints what its screen shows and the services it
 * started, each created in turn, and the floating button. Not a test; run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTasks run at once on the calling thread, so background loading has finished before
        // anything is printed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work the activity posted to the main looper, so the printed screen is settled.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // Robolectric creates no service by itself: each started one is created and started here,
        // as the device would, so FakeService hands on to SystemAlertService.
        System.out.println("Started services:");
        // getNextStartedService removes each intent it returns, so the loop also picks up services
        // queued by the ones it creates, and it stops when none are left.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            String name = service.getComponent().getClassName();
            System.out.println("  " + name);
            // Start flags 0 and start id 1, as for a first start.
            Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
        System.out.println("Windows:");
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            System.out.println("  " + view.getClass().getSimpleName());
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are named. A view without an id has NO_ID, which is -1.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
