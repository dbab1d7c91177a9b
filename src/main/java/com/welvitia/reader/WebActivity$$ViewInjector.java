/*
 * Binds WebActivity's webView field to the view with id web_view during injection, failing when
 * that view is absent, and sets the field back to null on reset.
 */
package com.welvitia.reader;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;

public class WebActivity$$ViewInjector<T extends WebActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.web_view, "field 'webView'");
  }

  @Override public void reset(T target) {
    target.webView = null;
  }
}
