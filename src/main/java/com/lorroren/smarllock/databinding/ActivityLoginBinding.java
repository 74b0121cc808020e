/*
 * Binds the activity_login layout's views to typed fields so login code can use them without
 * repeated lookups. The views include the user and password inputs with their layouts, a PinView,
 * a biometrics image, a Google SignInButton inside its container, the forgot-password and id
 * texts, and the login button. Either inflate overload builds the tree and hands its root to bind.
 * bind resolves all twelve children in a fixed order and either returns a complete binding or
 * throws on the first one it cannot find. Every field is therefore non-null once an instance
 * exists.
 */
package com.lorroren.smarllock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chaos.view.PinView;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lorroren.smarllock.R;

/**
 * Immutable holder: every reference is final, and the only way to create one is through bind.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final TextInputEditText etPass;

  @NonNull
  public final TextInputLayout etPassLayout;

  @NonNull
  public final TextInputLayout etPhoneLayout;

  @NonNull
  public final TextInputEditText etUser;

  @NonNull
  public final ImageView ivBiometrics;

  @NonNull
  public final LinearLayout llUserAuth;

  /**
   * Comes from the com.chaos.view library rather than the platform; a layout change that swaps the
   * widget type would break the typed assignment in bind.
   */
  @NonNull
  public final PinView pinview;

  @NonNull
  public final RelativeLayout rlGoogleAuth;

  /**
   * A Google Play services SignInButton, looked up like any other child view.
   */
  @NonNull
  public final SignInButton signInButton;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvId;

  /**
   * Private constructor that only stores references; all null checks happen earlier, in bind.
   */
  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull Button btnLogin,
      @NonNull TextInputEditText etPass, @NonNull TextInputLayout etPassLayout,
      @NonNull TextInputLayout etPhoneLayout, @NonNull TextInputEditText etUser,
      @NonNull ImageView ivBiometrics, @NonNull LinearLayout llUserAuth, @NonNull PinView pinview,
      @NonNull RelativeLayout rlGoogleAuth, @NonNull SignInButton signInButton,
      @NonNull TextView tvForgotPassword, @NonNull TextView tvId) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.etPass = etPass;
    this.etPassLayout = etPassLayout;
    this.etPhoneLayout = etPhoneLayout;
    this.etUser = etUser;
    this.ivBiometrics = ivBiometrics;
    this.llUserAuth = llUserAuth;
    this.pinview = pinview;
    this.rlGoogleAuth = rlGoogleAuth;
    this.signInButton = signInButton;
    this.tvForgotPassword = tvForgotPassword;
    this.tvId = tvId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment, for use as an activity's whole content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching, when requested, happens explicitly on the next
    // lines, which keeps both paths returning the layout's own root.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its id.
    int id;
    // id is assigned before each lookup, so after a break it names exactly the first view that was
    // missing; later views are never searched.
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.et_pass;
      TextInputEditText etPass = ViewBindings.findChildViewById(rootView, id);
      if (etPass == null) {
        break missingId;
      }

      id = R.id.et_pass_layout;
      TextInputLayout etPassLayout = ViewBindings.findChildViewById(rootView, id);
      if (etPassLayout == null) {
        break missingId;
      }

      // The resource id keeps its capital P (et_Phone_layout), while the field is etPhoneLayout;
      // the lookup needs the id's exact spelling.
      id = R.id.et_Phone_layout;
      TextInputLayout etPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneLayout == null) {
        break missingId;
      }

      id = R.id.et_user;
      TextInputEditText etUser = ViewBindings.findChildViewById(rootView, id);
      if (etUser == null) {
        break missingId;
      }

      id = R.id.iv_biometrics;
      ImageView ivBiometrics = ViewBindings.findChildViewById(rootView, id);
      if (ivBiometrics == null) {
        break missingId;
      }

      id = R.id.ll_user_auth;
      LinearLayout llUserAuth = ViewBindings.findChildViewById(rootView, id);
      if (llUserAuth == null) {
        break missingId;
      }

      id = R.id.pinview;
      PinView pinview = ViewBindings.findChildViewById(rootView, id);
      if (pinview == null) {
        break missingId;
      }

      id = R.id.rl_google_auth;
      RelativeLayout rlGoogleAuth = ViewBindings.findChildViewById(rootView, id);
      if (rlGoogleAuth == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      SignInButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.tv_forgot_password;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = R.id.tv_id;
      TextView tvId = ViewBindings.findChildViewById(rootView, id);
      if (tvId == null) {
        break missingId;
      }

      // Reached only if all twelve lookups succeeded; the root must actually be a LinearLayout, or
      // the cast throws.
      return new ActivityLoginBinding((LinearLayout) rootView, btnLogin, etPass, etPassLayout,
          etPhoneLayout, etUser, ivBiometrics, llUserAuth, pinview, rlGoogleAuth, signInButton,
          tvForgotPassword, tvId);
    }
    // Resolves the failing id to its full resource name for the exception message, e.g. one ending
    // in id/tv_id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
