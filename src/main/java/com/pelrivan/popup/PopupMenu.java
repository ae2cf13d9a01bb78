/*
 * Items are collected with addItem, then show builds a fresh vertical LinearLayout of TextView
 * rows and wraps it in a focusable PopupWindow placed below the anchor. Each row's click listener
 * captures that row's index and item. On a click it dismisses the window held in the shared field,
 * then notifies the listener if one is set. Items added after show appear only on the next call to
 * show.
 */
package com.pelrivan.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that pops up by an anchor view, a row per item with its icon and title. Tapping a row
 * tells the listener the row's position and the item's action id, and closes the menu.
 */
public class PopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(PopupMenu source, int position, int actionId);
    }

    private final Context context;
    private final List<PopupItem> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private PopupWindow window;

    public PopupMenu(Context context) {
        this.context = context;
    }

    public void addItem(PopupItem item) {
        items.add(item);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels; at density 2.0 this gives 24 px, used both as the row padding and as
        // the gap between icon and text.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // Copied into final locals so the anonymous click listener captures this row's index
            // and item, not the changing loop variable.
            final int position = i;
            final PopupItem item = items.get(i);
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            // The icon sits left of the title at its own intrinsic size; a null icon leaves the
            // row as text only.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu closes before the listener runs; position is the row's index in
                    // items, and with no listener set the click only closes the menu.
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(PopupMenu.this, position, item.getActionId());
                    }
                }
            });
            content.addView(row);
        }
        // The true argument makes the window focusable. Together with the background drawable and
        // outside-touchable, a touch outside the window dismisses it.
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.showAsDropDown(anchor);
    }
}
