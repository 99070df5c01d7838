/*
 * Wires AboutActivity's views for ButterKnife. bind looks up each required view in source, stores
 * three of them in the activity's fields and gives three of them debounced click listeners that
 * call the activity's handlers. unbind clears only the stored fields. findRequiredView fails when
 * an id is absent, so the layout must contain all five ids.
 */
package com.netease.iplay;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AboutActivity$$ViewBinder<T extends com.netease.iplay.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.versionNameText, "field 'versionNameText'");
    target.versionNameText = finder.castView(view, R.id.versionNameText, "field 'versionNameText'");
    view = finder.findRequiredView(source, R.id.titleText, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.titleText, "field 'titleText'");
    // This view is both a bound field and a click target, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.checkUpdateTextView, "field 'checkUpdateTextView' and method 'checkUpdateClick'");
    target.checkUpdateTextView = finder.castView(view, R.id.checkUpdateTextView, "field 'checkUpdateTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.checkUpdateClick();
      }
    });
    // closeBtn and mzText are only looked up to attach listeners; no activity field holds them.
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'closeBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.closeBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.mzText, "method 'onMzTextClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onMzTextClick();
      }
    });
  }

  @Override public void unbind(T target) {
    // Listeners already set on the views stay attached; only the references held by the activity
    // are dropped.
    target.versionNameText = null;
    target.titleText = null;
    target.checkUpdateTextView = null;
  }
}
