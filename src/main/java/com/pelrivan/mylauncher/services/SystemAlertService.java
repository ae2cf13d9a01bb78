/*
 * Keeps an AlertView overlay attached to the window manager while the service lives, adding it in
 * onCreate and removing it in onDestroy. Bound clients reach the instance through LocalBinder to
 * change the view's transparency and icon size. On destruction it shows a toast and, while
 * "is_enable" is unset or true, starts FakeService again, which restarts this service and brings
 * the overlay back.
 */
package com.pelrivan.mylauncher.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelrivan.mylauncher.activities.AlertView;
import com.pelrivan.mylauncher.activities.R;

/**
 * 在系统窗口上显示AlertView的服务
 * 
 */
public class SystemAlertService extends Service {
    private static int alertCode = 7197;
    AlertView alertView;
    IBinder binder = new LocalBinder();

    /**
     * Returns the running service itself, so a client in the same process can call
     * updateAlertLevel and updateAlertStyle directly.
     */
    public class LocalBinder extends Binder {
        public SystemAlertService getService() {
            return SystemAlertService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            alertView = new AlertView(getApplicationContext(), wm);
            wm.addView(alertView, alertView.getWindowLayoutParams());

        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: the system recreates the service after killing it, which runs onCreate again and
        // re-adds the overlay.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(getBaseContext(), getString(R.string.ease_launcher_disabled), Toast.LENGTH_SHORT).show();

        if (alertView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(alertView);
            alertView = null;
        }

        // 仍处于启用状态时重新启动服务
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean("is_enable", true)) {
            // start services
            Intent i = new Intent(getApplicationContext(), FakeService.class);
            startService(i);
        }
    }

    public void updateAlertLevel(int level) {
        alertView.setTransparency(level);
    }

    public void updateAlertStyle(int style) {
        alertView.setIconSize(style);
    }
}
