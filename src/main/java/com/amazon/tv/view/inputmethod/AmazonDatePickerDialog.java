/*
 * Extends the platform date dialog with the Holo dialog theme and lets callers reorder its day,
 * month and year spinners. It finds the spinners through the platform's own view ids and re-adds
 * them in the order that getDateOrder derives from a pattern.
 */
package com.amazon.tv.view.inputmethod;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

/**
 * A date dialog with day, month and year spinners that follow the order of a date pattern.
 */
public class AmazonDatePickerDialog extends DatePickerDialog {

    public AmazonDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, android.R.style.Theme_Holo_Dialog, listener, year, month, day);
    }

    /**
     * Puts the spinners in the order in which the pattern first names day, month and year; e.g.
     * "MMM dd yyyy" gives month, day, year.
     */
    public void setDateFormatOrder(String pattern) {
        // If the platform picker has no "pickers" container, or the id lookup fails, the existing
        // order is left as it is.
        ViewGroup spinners = (ViewGroup) findSystemView("pickers");
        if (spinners == null) {
            return;
        }
        View day = findSystemView("day");
        View month = findSystemView("month");
        View year = findSystemView("year");
        // The three spinners are looked up before the container is cleared, because removeAllViews
        // detaches them.
        spinners.removeAllViews();
        for (char field : getDateOrder(pattern)) {
            spinners.addView(field == 'd' ? day : field == 'M' ? month : year);
        }
    }

    /**
     * 'd', 'M' and 'y' in the order the pattern first uses them ('L' counts as month); fields the
     * pattern leaves out follow in day, month, year order.
     */
    static char[] getDateOrder(String pattern) {
        StringBuilder order = new StringBuilder(3);
        // Appending "dMy" guarantees that all three fields appear. For example, "yyyy-MM" gives y
        // then M, and the suffix adds d, so the order is y, M, d.
        for (char c : (pattern + "dMy").toCharArray()) {
            char field = c == 'L' ? 'M' : c;
            // Only the first use of each field counts; later repeats are skipped.
            if ((field == 'd' || field == 'M' || field == 'y') && order.indexOf(String.valueOf(field)) < 0) {
                order.append(field);
            }
        }
        return order.toString().toCharArray();
    }

    private View findSystemView(String name) {
        int id = Resources.getSystem().getIdentifier(name, "id", "android");
        return id != 0 ? getDatePicker().findViewById(id) : null;
    }
}
