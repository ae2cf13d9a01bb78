/*
 * A ProgressBar whose indeterminate drawable is tinted with the progress_bar_green_tint color as
 * each constructor finishes, through CommonUtils.tintProgressBar.
 */
package com.pelrivan.mylauncher.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.pelrivan.mylauncher.activities.R;

/**
 * 进度条自定义色彩
 * 
 */
public class ProgressBarGreenTint extends ProgressBar {

    public ProgressBarGreenTint(Context context) {
        super(context);
        applyGreenTint(context, null, 0, 0);
    }

    public ProgressBarGreenTint(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGreenTint(context, attrs, 0, 0);
    }

    public ProgressBarGreenTint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyGreenTint(context, attrs, defStyleAttr, 0);
    }

    /**
     * The color comes from the resource alone; a bar with no indeterminate drawable is left
     * untinted, since tintProgressBar returns early.
     */
    private void applyGreenTint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int tintColor = getResources().getColor(R.color.progress_bar_green_tint);
        CommonUtils.tintProgressBar(this, tintColor);
    }
}
