package com.pelrivan.mylauncher.utils;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.widget.ProgressBar;

import java.util.Collection;
import java.util.HashMap;

/**
 * 一些常用的工具类
 * 
 */
public class CommonUtils {

    /**
     * Typeface 缓存
     */
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Nothing shown here reads or writes this field.
     */
    private static Boolean cachedFlag = null;

    /**
     * 判断text是否为null或者""字符串
     * 
     * @param text
     *            待判断文本
     * @return {@value true}如果为null或""
     *         {@value false}有内容
     */
    public static boolean isEmptyText(String text) {
        // Whitespace-only text counts as empty, so this is always the opposite of hasText.
        return text == null || "".equals(text.trim());
    }

    /**
     * 通过颜色给ProgressBar上色
     * 
     * @param p 进度条
     * @param color 颜色
     */
    public static void tintProgressBar(ProgressBar p, int color) {
        if (p == null || p.getIndeterminateDrawable() == null) {
            return;
        }
        // Only the indeterminate drawable is tinted. SRC_IN keeps the drawable's shape and alpha
        // but replaces its colour.
        p.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 判断String是否为null，或为空
     * 
     * @param text
     *            字符串
     * @return {@value true}如果text不为空
     *         {@value false}如果text为""或者null
     */
    public static boolean hasText(String text) {
        return !(text == null || text.trim().isEmpty());
    }



    public static boolean isEmptyCollection(Collection collection) {
        // Both null and a size of zero count as empty.
        return collection == null || collection.size() == 0;
    }
}
