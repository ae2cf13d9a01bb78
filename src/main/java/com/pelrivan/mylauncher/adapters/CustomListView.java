/*
 * Draws a section header pinned over the top of the list, repositioning and rebinding it as the
 * list moves. setPinnedHeaderView stores the view. onMeasure caches its size in headerWidth and
 * headerHeight. onLayout places it and recomputes it for the current first position.
 * setFirstVisibleItem asks the adapter which of the three cases applies, binds the header, sizes
 * it exactly to the cached size and offsets it vertically. dispatchDraw paints it after the rows
 * whenever the shared headerVisible flag is set; onLayout refreshes that flag, and callers can
 * refresh it in between by calling setFirstVisibleItem.
 */
package com.pelrivan.mylauncher.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that draws a pinned header over its top, naming the section of the first visible
 * row. Its SectionIndexAdapter fills the header (bindItemView) and says through
 * getSectionItemType whether to hide it (0), show it at the top (1), or let the next section's
 * header push it up (2).
 */
public class CustomListView extends ListView {
    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        // The header stands where the top fading edge would be drawn.
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The measured size is cached, and setFirstVisibleItem later reuses it as exact specs
            // every time it rebinds the header.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            // A layout pass can change which rows are on screen and where they sit, so the
            // header's text and offset are recomputed for the position now first.
            setFirstVisibleItem(getFirstVisiblePosition());
        }
    }

    public void setFirstVisibleItem(int position) {
        // Without a header or a section-aware adapter the method changes nothing, and
        // headerVisible keeps its previous value.
        if (headerView == null || !(getAdapter() instanceof SectionIndexAdapter)) {
            return;
        }
        SectionIndexAdapter adapter = (SectionIndexAdapter) getAdapter();
        int top = 0;
        switch (adapter.getSectionItemType(position)) {
            case 0:
                headerVisible = false;
                invalidate();
                return;
            case 2:
                // The first row's bottom is where the next section's header begins.
                View firstRow = getChildAt(0);
                // Example: headerHeight 40 and the first row's bottom at 25 give top = -15, so the
                // header spans -15 to 25 and its bottom meets the next header. A bottom of 40 or
                // more leaves top at 0.
                if (firstRow != null && firstRow.getBottom() < headerHeight) {
                    top = firstRow.getBottom() - headerHeight;
                }
                break;
            default:
                break;
        }
        adapter.bindItemView(headerView, position, adapter.getSectionForPosition(position));
        // Exact specs hold the header at the cached size even when newly bound content would
        // measure larger or smaller.
        headerView.measure(MeasureSpec.makeMeasureSpec(headerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
        headerView.layout(0, top, headerWidth, top + headerHeight);
        headerVisible = true;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Painted after super.dispatchDraw so the header covers the rows beneath it.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
