/*
 * Binds the activity_unlock layout, whose root is a RelativeLayout, to four typed views: a
 * disconnect button, a toggle-lock button, an unlock image and a device text. inflate produces the
 * tree and bind verifies each child before building the immutable binding.
 */
package com.lorroren.smarllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorroren.smarllock.R;

public final class ActivityUnlockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as AppCompatButton, while btnToggleLock is a plain Button; each field uses its own
   * view's declared type.
   */
  @NonNull
  public final AppCompatButton btnDisconnect;

  @NonNull
  public final Button btnToggleLock;

  @NonNull
  public final ImageView ivUnlock;

  @NonNull
  public final TextView tvDevice;

  private ActivityUnlockBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnDisconnect, @NonNull Button btnToggleLock,
      @NonNull ImageView ivUnlock, @NonNull TextView tvDevice) {
    this.rootView = rootView;
    this.btnDisconnect = btnDisconnect;
    this.btnToggleLock = btnToggleLock;
    this.ivUnlock = ivUnlock;
    this.tvDevice = tvDevice;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always detached here; attaching, if requested, is done on the next line and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_unlock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUnlockBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Each id is set before its lookup, so after a break the exception below names the first
    // absent view.
    missingId: {
      id = R.id.btn_disconnect;
      AppCompatButton btnDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      // The same id names appear in the scan-unlock layout; each binding searches only under its
      // own root, so the two do not collide.
      id = R.id.btn_toggle_lock;
      Button btnToggleLock = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleLock == null) {
        break missingId;
      }

      id = R.id.iv_unlock;
      ImageView ivUnlock = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.tv_device;
      TextView tvDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvDevice == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root.
      return new ActivityUnlockBinding((RelativeLayout) rootView, btnDisconnect, btnToggleLock,
          ivUnlock, tvDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
