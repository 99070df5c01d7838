/*
 * Binds AddHeadPicActivity's view fields and click handlers to the inflated layout, and releases
 * those fields again. bind looks up each of the eight ids in source, casts the view to the field's
 * type and stores it on target. Three of the views also get a click listener that forwards to the
 * matching activity method. unbind nulls the same eight fields.
 */
package com.netease.iplay;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.netease.iplay.widget.AutoAnimImageView;
import com.netease.iplay.widget.ScaleAllImageView;

public class AddHeadPicActivity$$ViewBinder<T extends AddHeadPicActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws, with the given description naming the field and method, if an id is
   * missing from source, so a layout without any one of these views fails here.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageViewHead, "field 'imageViewHead' and method 'imageViewHeadClick'");
    target.imageViewHead = finder.castView(view, R.id.imageViewHead, "field 'imageViewHead'");
    // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click is
    // still pending, so a quick double tap opens the picture chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewHeadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar1'");
    target.progressBar1 = finder.castView(view, R.id.progressBar1, "field 'progressBar1'");
    view = finder.findRequiredView(source, R.id.textViewAddPic, "field 'textViewAddPic'");
    target.textViewAddPic = finder.castView(view, R.id.textViewAddPic, "field 'textViewAddPic'");
    view = finder.findRequiredView(source, R.id.editTextAccount, "field 'editTextAccount'");
    target.editTextAccount = finder.castView(view, R.id.editTextAccount, "field 'editTextAccount'");
    view = finder.findRequiredView(source, R.id.imageViewDelete, "field 'imageViewDelete' and method 'clearEdit'");
    target.imageViewDelete = finder.castView(view, R.id.imageViewDelete, "field 'imageViewDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearEdit();
      }
    });
    view = finder.findRequiredView(source, R.id.imageViewEdit, "field 'imageViewEdit'");
    target.imageViewEdit = finder.castView(view, R.id.imageViewEdit, "field 'imageViewEdit'");
    view = finder.findRequiredView(source, R.id.registerBtn, "field 'registerBtn' and method 'registerBtnClick'");
    target.registerBtn = finder.castView(view, R.id.registerBtn, "field 'registerBtn'");
    // The same debouncing stops a quick double tap from submitting twice before registerBtnClick
    // gets to disable the button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerBtnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imageViewPhoto, "field 'imageViewPhoto'");
    target.imageViewPhoto = finder.castView(view, R.id.imageViewPhoto, "field 'imageViewPhoto'");
  }

  /**
   * Only the fields are cleared; the three click listeners stay on their views and still hold
   * target through their captured reference.
   */
  @Override
  public void unbind(T target) {
    target.imageViewHead = null;
    target.progressBar1 = null;
    target.textViewAddPic = null;
    target.editTextAccount = null;
    target.imageViewDelete = null;
    target.imageViewEdit = null;
    target.registerBtn = null;
    target.imageViewPhoto = null;
  }
}
