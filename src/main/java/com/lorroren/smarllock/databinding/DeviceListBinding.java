/*
 * Binds the device_list layout to typed fields. The root is a LinearLayout holding a cancel
 * button, a RecyclerView for new devices, and empty, name and rssi text views. inflate builds the
 * tree and bind resolves the five children in order. The first missing child raises an exception
 * that names it.
 */
package com.lorroren.smarllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorroren.smarllock.R;

public final class DeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextView name;

  /**
   * A RecyclerView whose adapter and layout manager must be set by the caller; this binding only
   * locates it.
   */
  @NonNull
  public final RecyclerView newDevices;

  @NonNull
  public final TextView rssi;

  private DeviceListBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull TextView empty, @NonNull TextView name, @NonNull RecyclerView newDevices,
      @NonNull TextView rssi) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.empty = empty;
    this.name = name;
    this.newDevices = newDevices;
    this.rssi = rssi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment, e.g. when the result is shown as dialog content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; the optional parent only informs layout params until it is added
    // explicitly below.
    View root = inflater.inflate(R.layout.device_list, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // id always holds the id most recently searched for, so a break reports exactly the child that
    // was not found.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The RecyclerView's id is new_devices, which differs from the camel-case field name; the
      // lookup uses the id.
      id = R.id.new_devices;
      RecyclerView newDevices = ViewBindings.findChildViewById(rootView, id);
      if (newDevices == null) {
        break missingId;
      }

      id = R.id.rssi;
      TextView rssi = ViewBindings.findChildViewById(rootView, id);
      if (rssi == null) {
        break missingId;
      }

      // Every child was found; the root must also be a LinearLayout, or the cast throws.
      return new DeviceListBinding((LinearLayout) rootView, btnCancel, empty, name, newDevices,
          rssi);
    }
    // Resolves the missing id to its resource name so the exception says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
