/*
 * Binds the dialog_connection layout, a LinearLayoutCompat holding a single try-again button, to a
 * typed field. inflate creates the tree and bind checks that the button exists before building the
 * binding.
 */
package com.lorroren.smarllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorroren.smarllock.R;

public final class DialogConnectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final Button btnTryAgain;

  private DialogConnectionBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull Button btnTryAgain) {
    this.rootView = rootView;
    this.btnTryAgain = btnTryAgain;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConnectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConnectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always detached; attaching, when asked for, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_connection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConnectionBinding bind(@NonNull View rootView) {
    // Only one view is required, so the check is inline with no labeled block: if it is missing,
    // the exception names btn_try_again directly.
    int id = R.id.btn_try_again;
    Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
    if (btnTryAgain == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root must be a LinearLayoutCompat, or this cast throws ClassCastException.
    return new DialogConnectionBinding((LinearLayoutCompat) rootView, btnTryAgain);
  }
}
