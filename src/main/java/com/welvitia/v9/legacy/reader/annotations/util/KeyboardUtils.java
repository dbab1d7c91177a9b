/*
 * Shows, hides and checks the soft keyboard through the InputMethodManager system service. Hiding
 * needs only a view's window token. Showing is posted to the view's queue, so the focus request
 * and the show request run after pending work, once the view can take input.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welvitia.v9.shared.Application;

public class KeyboardUtils {

  private KeyboardUtils() {
    throw new UnsupportedOperationException();
  }

  public static void hideKeyboard(Activity activity) {
    // The decor view's root supplies the window token for the activity's whole window.
    hideKeyboard(activity.getWindow().getDecorView().getRootView());
  }

  public static void hideKeyboard(View rootView) {
    final InputMethodManager inputManager = getInputMethodService(rootView);
    inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
  }

  private static InputMethodManager getInputMethodService(View rootView) {
    return getInputMethodService(rootView.getContext());
  }

  private static InputMethodManager getInputMethodService(Context context) {
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  public static void showKeyboard(final View view) {
    // The view is captured by the posted runnable, and nothing happens until the view's thread
    // runs it.
    view.post(new Runnable() {
      @Override
      public void run() {
        view.requestFocus();
        // The service comes from the application context rather than from the view's context.
        final InputMethodManager inputManager = getInputMethodService(Application.getContext());
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
      }
    });
  }

  public static boolean isKeyboardVisible(Context context) {
    // isAcceptingText reports whether an editor is connected for text input, and that is used here
    // as the visibility answer.
    return getInputMethodService(context).isAcceptingText();
  }

}
