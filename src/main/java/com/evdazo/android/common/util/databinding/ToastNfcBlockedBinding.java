/*
 * Binds the NFC-blocked toast layout, whose only referenced view is its LinearLayout root. bind
 * does no child lookups, so it cannot fail on a missing ID; it only rejects a null root or a root
 * of another type.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

public final class ToastNfcBlockedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind assigns the root to both.
   */
  @NonNull
  public final LinearLayout toastNfcBlockedLayout;

  private ToastNfcBlockedBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout toastNfcBlockedLayout) {
    this.rootView = rootView;
    this.toastNfcBlockedLayout = toastNfcBlockedLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastNfcBlockedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastNfcBlockedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toast_nfc_blocked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastNfcBlockedBinding bind(@NonNull View rootView) {
    // An explicit check is needed because no findViewById call is made. Casting null succeeds, so
    // without it a null root would reach the constructor unnoticed.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the toast layout's root is not a LinearLayout.
    LinearLayout toastNfcBlockedLayout = (LinearLayout) rootView;

    return new ToastNfcBlockedBinding((LinearLayout) rootView, toastNfcBlockedLayout);
  }
}
