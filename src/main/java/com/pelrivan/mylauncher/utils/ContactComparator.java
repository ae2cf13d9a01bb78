/*
 * Orders ContactInfo objects for sorting, by name when built with mode 1 and by number with mode
 * 2; any other mode treats all contacts as equal. The raw Comparator entry point casts both
 * arguments to ContactInfo, so any other element type throws ClassCastException.
 */
package com.pelrivan.mylauncher.utils;

import com.pelrivan.mylauncher.models.ContactInfo;

import java.util.Comparator;

/**
 * 联系人的比较工具
 * 
 */
@SuppressWarnings("unchecked")
public class ContactComparator implements Comparator {
    private int sortMode;

    @Override
    public int compare(Object o1, Object o2) {
        return compareContacts((ContactInfo) o1, (ContactInfo) o2);
    }

    public ContactComparator(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Compares two {@link ContactInfo} using the current sort mode.
     * 
     * @return negative integer if ci1 < ci2; 0 if ci1 == ci2; positive integer
     *         if ci1 > ci2
     */
    public int compareContacts(ContactInfo ci1, ContactInfo ci2) {
        switch (sortMode) {
            case 1: {
                String left = ci1.getContactName();
                String right = ci2.getContactName();
                // Empty names sort after non-empty ones: "" against "Ann" returns 1, which puts ""
                // last.
                if (left.length() == 0 && right.length() == 0) {
                    return 0;
                } else if (left.length() == 0) {
                    return 1;
                } else if (right.length() == 0) {
                    return -1;
                }
                char leftFirst = left.charAt(0);
                char rightFirst = right.charAt(0);
                // Names that start with a non-letter sort after names that start with a letter, so
                // "9Lives" against "bob" returns 1; when both or neither start with a letter, a
                // case-insensitive comparison decides, so "ann" and "Ann" tie.
                if (!Character.isLetter(leftFirst) && Character.isLetter(rightFirst)) {
                    return 1;
                } else if (!Character.isLetter(rightFirst) && Character.isLetter(leftFirst)) {
                    return -1;
                }
                return left.compareToIgnoreCase(right);
            }
            case 2: {
                String left = ci1.getContactNumber();
                String right = ci2.getContactNumber();
                // Null numbers go last, like empty names; non-null numbers compare as plain
                // strings, so "10" sorts before "9".
                if (left == null && right == null) {
                    return 0;
                } else if (left == null) {
                    return 1;
                } else if (right == null) {
                    return -1;
                }
                return left.compareTo(right);
            }
            default:
                break;
        }
        return 0;
    }

}
