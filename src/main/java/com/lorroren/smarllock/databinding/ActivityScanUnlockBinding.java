/*
 * Binds the activity_scan_unlock layout, whose root is a ConstraintLayout, to typed fields. Those
 * fields are the QR-scan and toggle-lock buttons, a lock-id text input with its layout, an unlock
 * image and its container, and a lock-status text. inflate creates the tree and passes its root to
 * bind. bind checks the seven children one by one and builds the binding only when all are found.
 */
package com.lorroren.smarllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorroren.smarllock.R;

/**
 * The root type is ConstraintLayout, so getRoot returns that type, unlike the LinearLayout roots
 * elsewhere.
 */
public final class ActivityScanUnlockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnScanQr;

  @NonNull
  public final Button btnToggleLock;

  @NonNull
  public final TextInputEditText etBtLockId;

  @NonNull
  public final TextInputLayout etLayout;

  @NonNull
  public final ImageView ivUnlock;

  @NonNull
  public final LinearLayout llUnlock;

  @NonNull
  public final TextView tvLockStatus;

  /**
   * Only stores references; construction is reachable only through bind after every lookup has
   * passed.
   */
  private ActivityScanUnlockBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnScanQr, @NonNull Button btnToggleLock,
      @NonNull TextInputEditText etBtLockId, @NonNull TextInputLayout etLayout,
      @NonNull ImageView ivUnlock, @NonNull LinearLayout llUnlock,
      @NonNull TextView tvLockStatus) {
    this.rootView = rootView;
    this.btnScanQr = btnScanQr;
    this.btnToggleLock = btnToggleLock;
    this.etBtLockId = etBtLockId;
    this.etLayout = etLayout;
    this.ivUnlock = ivUnlock;
    this.llUnlock = llUnlock;
    this.tvLockStatus = tvLockStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanUnlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanUnlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation; passing parent still lets layout params be derived from it when one is
    // given.
    View root = inflater.inflate(R.layout.activity_scan_unlock, parent, false);
    if (attachToParent) {
      // Manual attach; parent must be non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanUnlockBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // The labeled block turns seven null checks into a single failure path below, with id holding
    // the offending resource.
    missingId: {
      id = R.id.btn_scan_qr;
      Button btnScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      id = R.id.btn_toggle_lock;
      Button btnToggleLock = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleLock == null) {
        break missingId;
      }

      id = R.id.et_bt_lock_id;
      TextInputEditText etBtLockId = ViewBindings.findChildViewById(rootView, id);
      if (etBtLockId == null) {
        break missingId;
      }

      id = R.id.et_layout;
      TextInputLayout etLayout = ViewBindings.findChildViewById(rootView, id);
      if (etLayout == null) {
        break missingId;
      }

      id = R.id.iv_unlock;
      ImageView ivUnlock = ViewBindings.findChildViewById(rootView, id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.ll_unlock;
      LinearLayout llUnlock = ViewBindings.findChildViewById(rootView, id);
      if (llUnlock == null) {
        break missingId;
      }

      id = R.id.tv_lock_status;
      TextView tvLockStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLockStatus == null) {
        break missingId;
      }

      // Casts to ConstraintLayout; a layout whose root is another type fails here even when all
      // children exist.
      return new ActivityScanUnlockBinding((ConstraintLayout) rootView, btnScanQr, btnToggleLock,
          etBtLockId, etLayout, ivUnlock, llUnlock, tvLockStatus);
    }
    // Builds the error message from the resource name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
