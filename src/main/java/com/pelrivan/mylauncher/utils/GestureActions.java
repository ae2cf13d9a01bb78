/*
 * Manages stored gestures and runs the action tied to each one. A gesture is kept in two places:
 * the gesture library from MyApplication, keyed by its id string, and the GestureObj list cached
 * by AppCache, keyed by the same id as a long; deleteGesture removes it from both and saves each.
 * performAction dispatches on the GestureObj type and reads its intent string as a package name, a
 * setting index, a phone number, an SMS address or a URL, then either starts an activity or flips
 * a system setting.
 */
package com.pelrivan.mylauncher.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.pelrivan.mylauncher.activities.MyApplication;
import com.pelrivan.mylauncher.models.GestureObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势操作工具类
 * 
 */
public class GestureActions {

    /**
     * 根据Gesture Id删除手势
     * 
     * @param gestureId 手势id
     */
    public static void deleteGesture(String gestureId) {
        GestureLibrary gestureLibrary = MyApplication.getGestureLibrary();
        Gesture gesture = findGesture(gestureId);
        gestureLibrary.removeGesture(gestureId, gesture);
        // Removes the whole entry by name, dropping any other gestures still stored under the id
        // after the single one found above is gone.
        gestureLibrary.removeEntry(String.valueOf(gestureId));
        gestureLibrary.save();

        List<GestureObj> gestures = AppCache.loadGestures();
        GestureObj delGesture = null;
        for (GestureObj g : gestures) {
            // Ids compare as numbers, so "42" matches a GestureObj whose id is 42; an id string
            // that is not numeric throws NumberFormatException.
            if (g.getId() == Long.parseLong(gestureId)) {
                delGesture = g;
                break;
            }
        }
        // Only the first match is removed, and the list is saved back even when nothing matched.
        if (delGesture != null) {
            gestures.remove(delGesture);
        }
        AppCache.saveGestures(gestures);

    }

    /**
     * 通过gesture id查找Gesture
     * 
     * @param gestureId 手势id
     * @return 找到的Gesture，没有则为null
     */
    public static Gesture findGesture(String gestureId) {
        GestureLibrary gestureLibrary = MyApplication.getGestureLibrary();
        Gesture gesture = null;
        // Looks for an entry name whose text equals the id exactly and takes the first gesture
        // stored under it; returns null when no entry matches.
        for (String id : gestureLibrary.getGestureEntries()) {
            if (id.contentEquals(gestureId)) {
                ArrayList<Gesture> gestures = gestureLibrary.getGestures(gestureId);
                gesture = gestures.get(0);
                break;
            }
        }
        return gesture;
    }

    /**
     * 执行动作
     * 
     * @param action
     *            动作
     * @param context
     *            context
     */
    public static void performAction(GestureObj action, Context context) {
        // Type 0 launches an app, 1 toggles a setting, 2 dials, 3 opens SMS and 4 opens a URL; any
        // other type does nothing.
        switch (action.getType()) {
            case 0:
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // getLaunchIntentForPackage returns null for a package that has no launcher
                    // activity or is gone; nothing is started then.
                    Intent launchIntent = pm.getLaunchIntentForPackage(action.getIntent());
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                    }
                }
                break;
            // The intent string holds the setting index, so "0" toggles Wi-Fi; a string that is
            // not numeric throws NumberFormatException.
            case 1:
                // Change Settings
                toggleSetting(Integer.parseInt(action.getIntent()), context);
                break;
            case 2:
                // 拨号
                dialNumber(action.getIntent(), context);
                break;
            case 3:
                // 发短信
                sendSms(action.getIntent(), context);
                break;
            case 4:
                // 打开网址
                openUrl(action.getIntent(), context);
                break;
            default:
                break;
        }
    }

    private static void sendSms(String address, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The address is appended to the sms: scheme unchanged, so "12345" becomes sms:12345 for a
        // messaging app to open with that recipient.
        intent.setData(Uri.parse("sms:" + address));
        context.startActivity(intent);
    }

    private static void dialNumber(String phoneNumber, Context context) {
        // ACTION_CALL places the call at once, without the dialer's confirmation, and needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    private static void openUrl(String url, Context context) {
        String finalUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            finalUrl = "http://" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
        context.startActivity(intent);
    }

    private static void toggleSetting(int setting, Context context) {
        // Indices 0 to 7 are handled. Index 4 only opens the location settings screen instead of
        // toggling anything, as index 7 does on Android 4.2 and later, and unknown indices are
        // ignored.
        switch (setting) {
            case 0:
                toggleWifi(context);
                break;
            case 1:
                toggleRingerMode(1, context);
                break;
            case 2:
                toggleRingerMode(2, context);
                break;
            case 3:
                toggleBluetooth(context);
                break;
            case 4:
                openLocationSettings(context);
                break;
            case 5:
                toggleAutoRotate(context);
                break;
            case 6:
                toggleAutoSync();
                break;
            case 7:
                toggleAirplaneMode(context);
                break;
            default:
                break;
        }
    }

    private static void toggleWifi(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            wm.setWifiEnabled(false);
        } else {
            wm.setWifiEnabled(true);
        }
    }

    private static void toggleRingerMode(int mode, Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (mode) {
            case 1:
                // 在静音与正常之间切换
                if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else {
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                break;
            case 2:
                // 在振动与正常之间切换
                if (am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else {
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                break;
            default:
                break;

        }
    }

    private static void toggleBluetooth(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, and there is nothing to toggle.
        if (bluetoothAdapter == null) {
            return;
        }
        // enable and disable only start the change and return, so the adapter reports its new
        // state later.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    private static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    private static void toggleAutoRotate(Context context) {
        // 修改自动旋转设置
        boolean autoRotateOn = (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        if (autoRotateOn) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        }

    }

    private static void toggleAutoSync() {
        // Flips the device-wide master auto-sync switch, which covers all accounts at once.
        if (ContentResolver.getMasterSyncAutomatically()) {
            ContentResolver.setMasterSyncAutomatically(false);
        } else {
            ContentResolver.setMasterSyncAutomatically(true);
        }
    }

    private static void toggleAirplaneMode(Context context) {
        // Since Android 4.2 an app can neither write this setting nor send the broadcast, so the
        // airplane mode settings screen opens instead, as for location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            return;
        }
        // On older versions, reads the current state (a missing value counts as off), writes the
        // opposite, and broadcasts the new state in the "state" extra so listeners react to it.
        boolean isAirplaneModeOn = (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isAirplaneModeOn ? 0 : 1);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", !isAirplaneModeOn);
        context.sendBroadcast(intent);
    }
}
