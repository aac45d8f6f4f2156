/*
 * Gives typed access to the device_details layout: a LinearLayout root holding the deviceModel and
 * deviceSsn text views, two further text views and the openAccountPopup button. inflate builds the
 * views from the layout resource and passes the root to bind. bind looks up each child by id in a
 * fixed order, stores them in an immutable holder and throws on the first id it cannot find.
 */
package com.evdazo.android.agent.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.agent.dev.R;

public final class DeviceDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceModel;

  @NonNull
  public final TextView deviceSsn;

  @NonNull
  public final Button openAccountPopup;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  private DeviceDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView deviceModel,
      @NonNull TextView deviceSsn, @NonNull Button openAccountPopup, @NonNull TextView textView,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.deviceModel = deviceModel;
    this.deviceSsn = deviceSsn;
    this.openAccountPopup = openAccountPopup;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater here and the root stays detached
    // until the addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.device_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailsBinding bind(@NonNull View rootView) {
    int id;
    // A lookup that returns null jumps past the return to the throw below, with id still set to
    // the failing view. Lookups run in field order, so only the first missing view is reported.
    missingId: {
      id = R.id.device_model;
      TextView deviceModel = rootView.findViewById(id);
      if (deviceModel == null) {
        break missingId;
      }

      id = R.id.device_ssn;
      TextView deviceSsn = rootView.findViewById(id);
      if (deviceSsn == null) {
        break missingId;
      }

      id = R.id.openAccountPopup;
      Button openAccountPopup = rootView.findViewById(id);
      if (openAccountPopup == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout, even when
      // every child was found.
      return new DeviceDetailsBinding((LinearLayout) rootView, deviceModel, deviceSsn,
          openAccountPopup, textView, textView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
