/*
 * Binds the network_info layout's connection type, IP and Wi-Fi SSID label and value pairs to
 * typed final fields under a ConstraintLayout root. Inflating runs through the inflater and then
 * bind. bind checks all six children in order and either returns the binding or throws a
 * NullPointerException naming the first absent ID. Nothing else is stored.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

/**
 * The six text fields come in label and value pairs, and none is null once an instance exists,
 * because bind checks each one first.
 */
@SuppressWarnings("ALL")
public final class NetworkInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView connectionTypeLabel;

  @NonNull
  public final TextView connectionTypeValue;

  @NonNull
  public final TextView ipLabel;

  @NonNull
  public final TextView ipValue;

  @NonNull
  public final TextView wifiSSIDLabel;

  @NonNull
  public final TextView wifiSSIDValue;

  /**
   * Private; bind is the only caller and passes only views it has confirmed.
   */
  private NetworkInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView connectionTypeLabel, @NonNull TextView connectionTypeValue,
      @NonNull TextView ipLabel, @NonNull TextView ipValue, @NonNull TextView wifiSSIDLabel,
      @NonNull TextView wifiSSIDValue) {
    this.rootView = rootView;
    this.connectionTypeLabel = connectionTypeLabel;
    this.connectionTypeValue = connectionTypeValue;
    this.ipLabel = ipLabel;
    this.ipValue = ipValue;
    this.wifiSSIDLabel = wifiSSIDLabel;
    this.wifiSSIDValue = wifiSSIDValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the inflated root for bind. Manual attachment
    // follows when requested, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.network_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkInfoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing ID is reported below.
    int id;
    // On a failed lookup the break skips the return, so the throw below sees id set to the missing
    // view's ID. For example, with both connection type views and ipLabel present but ipValue
    // absent, the message names R.id.ipValue.
    missingId: {
      id = R.id.connectionTypeLabel;
      TextView connectionTypeLabel = rootView.findViewById(id);
      if (connectionTypeLabel == null) {
        break missingId;
      }

      id = R.id.connectionTypeValue;
      TextView connectionTypeValue = rootView.findViewById(id);
      if (connectionTypeValue == null) {
        break missingId;
      }

      id = R.id.ipLabel;
      TextView ipLabel = rootView.findViewById(id);
      if (ipLabel == null) {
        break missingId;
      }

      id = R.id.ipValue;
      TextView ipValue = rootView.findViewById(id);
      if (ipValue == null) {
        break missingId;
      }

      id = R.id.wifiSSIDLabel;
      TextView wifiSSIDLabel = rootView.findViewById(id);
      if (wifiSSIDLabel == null) {
        break missingId;
      }

      id = R.id.wifiSSIDValue;
      TextView wifiSSIDValue = rootView.findViewById(id);
      if (wifiSSIDValue == null) {
        break missingId;
      }

      // A non-ConstraintLayout root causes a ClassCastException here, after all six lookups have
      // succeeded.
      return new NetworkInfoBinding((ConstraintLayout) rootView, connectionTypeLabel,
          connectionTypeValue, ipLabel, ipValue, wifiSSIDLabel, wifiSSIDValue);
    }
    // Converts the missing ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
