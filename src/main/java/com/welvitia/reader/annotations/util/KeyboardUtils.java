/*
 * Hides, shows and checks the soft keyboard through the system InputMethodManager.
 */
package com.welvitia.reader.annotations.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvitia.hereaderepubv2.Application;

public class KeyboardUtils {
    private KeyboardUtils() {
        throw new UnsupportedOperationException();
    }

    public static void hideKeyboard(Activity activity) {
        // Every view in the window shares the same window token, so the root view can stand in for
        // whichever view has focus.
        View v = activity.getWindow().getDecorView().getRootView();
        hideKeyboard(v);
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = getInputMethodService(v);
        // The flags value 0 requests a hide with no extra conditions.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodService(View view) {
        return getInputMethodService(view.getContext());
    }

    private static InputMethodManager getInputMethodService(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(final View view) {
        // Posting defers the focus request and the show call to the view's message queue, so they
        // run after the work already queued for that view.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static boolean isKeyboardVisible(Context context) {
        // isAcceptingText reports whether an editor is connected to the input method, which is
        // taken here as the sign that the keyboard is up.
        return getInputMethodService(context).isAcceptingText();
    }
}
