/*
 * Binds the fragment_network_info layout's connectivity, IP address, network name, network type
 * and signal views to typed final fields. Inflating goes through the layout inflater and then
 * bind, which resolves each child in a fixed order. bind returns a binding only when all nine
 * children exist; otherwise it throws a NullPointerException naming the first missing one. The
 * binding keeps no state beyond these references.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

/**
 * All nine child fields are guaranteed non-null, because construction happens only after every
 * lookup in bind succeeds.
 */
@SuppressWarnings("ALL")
public final class FragmentNetworkInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView connectivityType;

  @NonNull
  public final TextView ipAddress;

  @NonNull
  public final TextView ipAddressLabel;

  @NonNull
  public final TextView networkNameLabel;

  @NonNull
  public final TextView networkNameValue;

  @NonNull
  public final TextView networkTypeLabel;

  @NonNull
  public final TextView signalLabel;

  @NonNull
  public final TextView signalLevelDbm;

  @NonNull
  public final ImageView signalLevelIcon;

  /**
   * Reachable only from bind, so no instance can hold an unresolved view.
   */
  private FragmentNetworkInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView connectivityType, @NonNull TextView ipAddress,
      @NonNull TextView ipAddressLabel, @NonNull TextView networkNameLabel,
      @NonNull TextView networkNameValue, @NonNull TextView networkTypeLabel,
      @NonNull TextView signalLabel, @NonNull TextView signalLevelDbm,
      @NonNull ImageView signalLevelIcon) {
    this.rootView = rootView;
    this.connectivityType = connectivityType;
    this.ipAddress = ipAddress;
    this.ipAddressLabel = ipAddressLabel;
    this.networkNameLabel = networkNameLabel;
    this.networkNameValue = networkNameValue;
    this.networkTypeLabel = networkTypeLabel;
    this.signalLabel = signalLabel;
    this.signalLevelDbm = signalLevelDbm;
    this.signalLevelIcon = signalLevelIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that bind was given, typed as ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentNetworkInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent: no parent layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflated layout's root comes back and is what bind
    // needs. When attachToParent is true the code adds the view itself, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_network_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkInfoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing ID is reported below.
    int id;
    // Each failed check breaks out here, leaving id at the ID just tried. For instance, if
    // connectivityType and ipAddress are found but ipAddressLabel is not, id equals
    // R.id.ipAddressLabel and that name appears in the exception. Only the first absent view is
    // ever reported.
    missingId: {
      id = R.id.connectivityType;
      TextView connectivityType = rootView.findViewById(id);
      if (connectivityType == null) {
        break missingId;
      }

      id = R.id.ipAddress;
      TextView ipAddress = rootView.findViewById(id);
      if (ipAddress == null) {
        break missingId;
      }

      id = R.id.ipAddressLabel;
      TextView ipAddressLabel = rootView.findViewById(id);
      if (ipAddressLabel == null) {
        break missingId;
      }

      id = R.id.networkNameLabel;
      TextView networkNameLabel = rootView.findViewById(id);
      if (networkNameLabel == null) {
        break missingId;
      }

      id = R.id.networkNameValue;
      TextView networkNameValue = rootView.findViewById(id);
      if (networkNameValue == null) {
        break missingId;
      }

      id = R.id.networkTypeLabel;
      TextView networkTypeLabel = rootView.findViewById(id);
      if (networkTypeLabel == null) {
        break missingId;
      }

      id = R.id.signalLabel;
      TextView signalLabel = rootView.findViewById(id);
      if (signalLabel == null) {
        break missingId;
      }

      id = R.id.signalLevelDbm;
      TextView signalLevelDbm = rootView.findViewById(id);
      if (signalLevelDbm == null) {
        break missingId;
      }

      id = R.id.signalLevelIcon;
      ImageView signalLevelIcon = rootView.findViewById(id);
      if (signalLevelIcon == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with a ClassCastException even when
      // every child was found.
      return new FragmentNetworkInfoBinding((ConstraintLayout) rootView, connectivityType, ipAddress,
          ipAddressLabel, networkNameLabel, networkNameValue, networkTypeLabel, signalLabel,
          signalLevelDbm, signalLevelIcon);
    }
    // Reached only through a break. The resource name makes the message identify the missing view
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
