/*
 * Binds the dialog_alert layout, whose root is a ConstraintLayout, to typed fields. Those fields
 * are dismiss and OK MaterialButtons, a warning image, and MaterialTextView title and body.
 * inflate builds the view tree and hands its root to bind. bind checks all five children in turn
 * and returns a binding only when every one exists. Otherwise it throws, naming the first missing
 * id.
 */
package com.lorroren.smarllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.lorroren.smarllock.R;

public final class DialogAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Material components are held by their specific types, so their Material-specific methods can
   * be called directly.
   */
  @NonNull
  public final MaterialButton btnDismiss;

  @NonNull
  public final MaterialButton btnOk;

  @NonNull
  public final ImageView imgWarning;

  @NonNull
  public final MaterialTextView tvWarningBody;

  @NonNull
  public final MaterialTextView tvWarningTitle;

  private DialogAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnDismiss, @NonNull MaterialButton btnOk,
      @NonNull ImageView imgWarning, @NonNull MaterialTextView tvWarningBody,
      @NonNull MaterialTextView tvWarningTitle) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnOk = btnOk;
    this.imgWarning = imgWarning;
    this.tvWarningBody = tvWarningBody;
    this.tvWarningTitle = tvWarningTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for building dialog content with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when parent is non-null it still shapes the layout params before any
    // explicit attach.
    View root = inflater.inflate(R.layout.dialog_alert, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent true with a null parent throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Lookups run in field order; a break leaves id at the first one that returned null.
    missingId: {
      id = R.id.btn_dismiss;
      MaterialButton btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      // The id spelling btn_Ok, with its capital O, must match the layout exactly; the same holds
      // for imgWarning and the tv_warning ids below.
      id = R.id.btn_Ok;
      MaterialButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.imgWarning;
      ImageView imgWarning = ViewBindings.findChildViewById(rootView, id);
      if (imgWarning == null) {
        break missingId;
      }

      id = R.id.tv_warningBody;
      MaterialTextView tvWarningBody = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningBody == null) {
        break missingId;
      }

      id = R.id.tv_warningTitle;
      MaterialTextView tvWarningTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningTitle == null) {
        break missingId;
      }

      // Reached only with all five views found; the root must be a ConstraintLayout for this cast.
      return new DialogAlertBinding((ConstraintLayout) rootView, btnDismiss, btnOk, imgWarning,
          tvWarningBody, tvWarningTitle);
    }
    // Converts the numeric id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
