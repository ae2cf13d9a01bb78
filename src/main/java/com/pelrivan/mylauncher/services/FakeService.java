/*
 * Starts SystemAlertService and then stops itself one second later, through a delayed callback
 * posted to a Handler on the thread running onStartCommand.
 */
package com.pelrivan.mylauncher.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 启动SystemAlertService后自行停止的服务
 * 
 */
public class FakeService extends Service {

    private static int serviceCode = 7197;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startService(new Intent(getApplicationContext(), SystemAlertService.class));

        //本服务在onStartCommand被调用1秒后自行停止.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                stopSelf();
            }
        }, 1000);

        // Not sticky: if the process is killed, the system does not recreate this short-lived
        // service.
        return START_NOT_STICKY;
    }

}
