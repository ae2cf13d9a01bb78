/*
 * A floating launcher button shown in a system overlay window. A tap opens LaunchGestureActivity
 * in a new task. A drag moves the window and saves its position in "prefs". A long press, when
 * enabled in prefs, stores "is_enable" as false and stops SystemAlertService. Icon size and
 * transparency are read from prefs and written back to them, and every change goes through one
 * shared window layout params object built by getWindowLayoutParams.
 */
package com.pelrivan.mylauncher.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.pelrivan.mylauncher.services.SystemAlertService;

public class AlertView extends Button {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Raw screen coordinates of the previous touch event and of the initial press, used to measure
     * drag distance.
     */
    private int lastRawX, lastRawY, downRawX, downRawY;
    /**
     * Becomes true once a move passes the threshold; onTouch returns it, and the long-click
     * handler checks it so a drag does not also count as a long press.
     */
    private boolean dragging = false;
    private SharedPreferences prefs;


    public AlertView(Context context, WindowManager windowManager) {
        super(context);
        this.windowManager = windowManager;
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.app_icon_launcher));
        applyTransparency();
        setOnClickListener(clickListener);
        setOnTouchListener(touchListener);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Acts only when "is_long_click" is enabled and no drag is in progress; the
                // disabled flag is committed before the service is stopped.
                if (!dragging && prefs.getBoolean("is_long_click", false)) {
                    editor.putBoolean("is_enable", false);
                    editor.commit();
                    Intent intent = new Intent(context, SystemAlertService.class);
                    context.stopService(intent);
                }
                return true;
            }
        });


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The size setting maps linearly, 0 to 30, 1 (the default) to 45, 2 to 60; setIconSize
        // then divides by 50, so 45 gives 90% of icon_size.
        setIconSize(prefs.getInt("icon_size", 1) * 15 + 30);
    }

    public LayoutParams getWindowLayoutParams() {
        // Built once and then reused, so size and position changes all mutate the same params
        // object the window manager was given.
        if (layoutParams != null) return layoutParams;
        layoutParams = new LayoutParams();
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // With RIGHT|TOP gravity, x is the distance from the right edge and y from the top, which
        // is why dragging subtracts the horizontal change.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // A saved position is restored only if one exists; otherwise x and y stay 0, the top right
        // corner.
        if (prefs.contains("last_x")) {
            layoutParams.x = prefs.getInt("last_x", 0);
            layoutParams.y = prefs.getInt("last_y", 0);
        }
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.icon_size);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.icon_size);
        return layoutParams;
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), LaunchGestureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    private void saveLastPosition(LayoutParams layoutParams) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("last_x", layoutParams.x);
        editor.putInt("last_y", layoutParams.y);
        editor.commit();

    }

    /**
     * Stores the alpha (0 to 255) and applies it to the background drawable; applyTransparency
     * reapplies the stored value, 95 by default.
     */
    public void setTransparency(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("transparency", value);
        editor.commit();
        getBackground().setAlpha(value);
    }

    public void applyTransparency() {
        getBackground().setAlpha(prefs.getInt("transparency", 95));
    }

    public void setIconSize(int value) {
        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size);
        LayoutParams params = getWindowLayoutParams();
        // Example: icon_size 96 px and value 45 give 96*45/50 = 86 px after integer division.
        params.width = iconSize * value / 50;
        params.height = iconSize * value / 50;
        windowManager.updateViewLayout(this, params);

    }

    OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // With a fixed location the event is not consumed, so normal click and long-click
            // handling still runs.
            if (prefs.getBoolean("is_fix_location", false)) {
                dragging = false;
                return false;
            }

            final LayoutParams layoutParams = getWindowLayoutParams();
            // Distance from the press point to the position recorded by the previous event, taken
            // before this event updates lastRawX and lastRawY.
            int deltaX = Math.abs(lastRawX - downRawX);
            int deltaY = Math.abs(lastRawY - downRawY);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    lastRawX = (int) ev.getRawX();
                    lastRawY = (int) ev.getRawY();
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    // No dragging till we know the user is actually dragging, i.e. ACTION_MOVE
                    dragging = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The position is saved on every release, including after a plain tap.
                    saveLastPosition(layoutParams);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int diffx = (int) ev.getRawX() - lastRawX;
                    int diffy = (int) ev.getRawY() - lastRawY;
                    lastRawX = (int) ev.getRawX();
                    lastRawY = (int) ev.getRawY();
                    // Moves are ignored until the finger has gone 5 or more pixels from the press
                    // point on either axis, e.g. 3,4 is ignored while 6,0 drags; only
                    // single-finger moves drag.
                    if (deltaX < 5 && deltaY < 5) {
                        // Ignore small moves
                    } else if (ev.getPointerCount() == 1) {
                        layoutParams.x -= diffx;
                        layoutParams.y += diffy;
                        dragging = true;
                        windowManager.updateViewLayout(AlertView.this, layoutParams);
                    }
                    break;
                }
            }

            // Returning true during a drag consumes the event, so the button's own touch handling,
            // and with it the click on release, does not run.
            return dragging;
        }

    };


}
