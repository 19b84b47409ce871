/*
 * Builds Material Snackbars with white message text and action text in the theme's colorPrimary.
 * Each make overload creates the Snackbar and then styles it through initSnackBar with a line
 * limit. The limit is four unless the caller passes maxLines.
 */
package com.meltarix.portal.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.web.mobile.android.mail.R;

public class ColoredSnackbar {

    /**
     * Message line limit used by the overloads that take no maxLines argument.
     */
    private static final int DEFAULT_MAX_LINES_VALUE = 4;

    private ColoredSnackbar() {}

    /** Turn a snackbar to colored snackbar */
    public static Snackbar make(View container, int stringId, int length) {
        Snackbar snackbar = Snackbar.make(container, stringId, length);
        initSnackBar(container, snackbar, DEFAULT_MAX_LINES_VALUE);
        return snackbar;
    }

    /** Turn a snackbar to colored snackbar */
    public static Snackbar make(View container, String text, int length) {
        Snackbar snackbar = Snackbar.make(container, text, length);
        initSnackBar(container, snackbar, DEFAULT_MAX_LINES_VALUE);
        return snackbar;
    }

    /** Turn a snackbar to colored snackbar */
    public static Snackbar make(View container, String text, int length, int maxLines) {
        Snackbar snackbar = Snackbar.make(container, text, length);
        initSnackBar(container, snackbar, maxLines);
        return snackbar;
    }

    /**
     * Same as the text variant with a line limit, but the message comes from a string resource.
     */
    public static Snackbar make(View container, int stringId, int length, int maxLines) {
        Snackbar snackbar = Snackbar.make(container, stringId, length);
        initSnackBar(container, snackbar, maxLines);
        return snackbar;
    }

    /**
     * A maxLines of zero or less leaves the text view's existing line limit unchanged.
     */
    private static void initSnackBar(View coordinatorLayout, Snackbar snackbar, int maxLines) {
        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        TextView action = snackBarView.findViewById(R.id.snackbar_action);

        textView.setTextColor(Color.WHITE);
        if (maxLines > 0) {
            textView.setMaxLines(maxLines);
        }

        TypedValue typedValue = new TypedValue();
        // The theme comes from the container's context. Passing true resolves references, so
        // typedValue.data holds the final color value, not another attribute reference.
        coordinatorLayout.getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        action.setTextColor(typedValue.data);
    }
}
