/*
 * Binds the views of the activity_home layout to typed final fields. inflate builds the view tree
 * from that layout and passes its root to bind. bind looks up each required child by id and
 * creates the object through the private constructor. Callers display getRoot() and reach the
 * search button, the four type radio buttons, their grid, the image and the two texts through the
 * public fields. If any id is missing, binding stops with a NullPointerException that names it.
 */
package com.lorroren.smarllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorroren.smarllock.R;

/**
 * Each field is final and assigned once in the constructor, so one binding stays tied to the
 * single view tree it was built from.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSearchForDevice;

  @NonNull
  public final ImageView ivGraphic;

  @NonNull
  public final RadioButton rbTypeDhanukaLock;

  @NonNull
  public final RadioButton rbTypeNoPass;

  @NonNull
  public final RadioButton rbTypePass;

  @NonNull
  public final RadioButton rbTypeTt;

  /**
   * Typed as a GridLayout, not a RadioGroup, even though the radio buttons sit under the same
   * root.
   */
  @NonNull
  public final GridLayout rgType;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView tvLogout;

  /**
   * Private, so instances come only from bind, which has already confirmed that every view exists.
   */
  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull Button btnSearchForDevice,
      @NonNull ImageView ivGraphic, @NonNull RadioButton rbTypeDhanukaLock,
      @NonNull RadioButton rbTypeNoPass, @NonNull RadioButton rbTypePass,
      @NonNull RadioButton rbTypeTt, @NonNull GridLayout rgType, @NonNull TextView text1,
      @NonNull TextView tvLogout) {
    this.rootView = rootView;
    this.btnSearchForDevice = btnSearchForDevice;
    this.ivGraphic = ivGraphic;
    this.rbTypeDhanukaLock = rbTypeDhanukaLock;
    this.rbTypeNoPass = rbTypeNoPass;
    this.rbTypePass = rbTypePass;
    this.rbTypeTt = rbTypeTt;
    this.rgType = rgType;
    this.text1 = text1;
    this.tvLogout = tvLogout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always runs detached, even when attaching; parent is still passed so the inflater
    // can create layout params that suit it.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the view that was
    // not found; reaching the return means all nine were present.
    missingId: {
      id = R.id.btn_search_for_device;
      Button btnSearchForDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchForDevice == null) {
        break missingId;
      }

      id = R.id.iv_graphic;
      ImageView ivGraphic = ViewBindings.findChildViewById(rootView, id);
      if (ivGraphic == null) {
        break missingId;
      }

      id = R.id.rb_type_dhanuka_lock;
      RadioButton rbTypeDhanukaLock = ViewBindings.findChildViewById(rootView, id);
      if (rbTypeDhanukaLock == null) {
        break missingId;
      }

      id = R.id.rb_type_no_pass;
      RadioButton rbTypeNoPass = ViewBindings.findChildViewById(rootView, id);
      if (rbTypeNoPass == null) {
        break missingId;
      }

      id = R.id.rb_type_pass;
      RadioButton rbTypePass = ViewBindings.findChildViewById(rootView, id);
      if (rbTypePass == null) {
        break missingId;
      }

      id = R.id.rb_type_tt;
      RadioButton rbTypeTt = ViewBindings.findChildViewById(rootView, id);
      if (rbTypeTt == null) {
        break missingId;
      }

      id = R.id.rg_type;
      GridLayout rgType = ViewBindings.findChildViewById(rootView, id);
      if (rgType == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new ActivityHomeBinding((LinearLayout) rootView, btnSearchForDevice, ivGraphic,
          rbTypeDhanukaLock, rbTypeNoPass, rbTypePass, rbTypeTt, rgType, text1, tvLogout);
    }
    // Turns the numeric id into its package:type/entry name, e.g. ending in id/tv_logout, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
