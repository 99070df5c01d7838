/*
 * Wires the close button of ReceiveInfoActivity to its closeBtnClick method through a debounced
 * click listener; findRequiredView fails when the layout lacks that view, and unbind has nothing
 * to release.
 */
package com.netease.iplay.boon;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.netease.iplay.R;

public class ReceiveInfoActivity$$ViewBinder<T extends ReceiveInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'closeBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.closeBtnClick();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
