/*
 * Keeps typed references to the icons, image and text views of the serial scanner pairing popup
 * layout. inflate builds R.layout.serial_scanner_pairing and passes the root to bind. bind
 * requires every child by ID and needs the root to be a LinearLayout; an absent child makes it
 * throw rather than return a partial binding.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

public final class SerialScannerPairingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView code128;

  @NonNull
  public final TextView macNotAvailableWarningMessage;

  @NonNull
  public final ImageView operatorIcon;

  @NonNull
  public final TextView popupTitle;

  private SerialScannerPairingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeIcon, @NonNull ImageView code128,
      @NonNull TextView macNotAvailableWarningMessage, @NonNull ImageView operatorIcon,
      @NonNull TextView popupTitle) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.code128 = code128;
    this.macNotAvailableWarningMessage = macNotAvailableWarningMessage;
    this.operatorIcon = operatorIcon;
    this.popupTitle = popupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SerialScannerPairingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SerialScannerPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here. When attachToParent is true it must be non-null,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.serial_scanner_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SerialScannerPairingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw below with id left at the failing ID, so lookup order
    // decides which missing view is named first.
    missingId: {
      // The resource IDs use snake_case names while the fields are camelCase. Only the R.id name
      // must match the layout; renaming the field leaves the lookup unchanged.
      id = R.id.close_icon;
      ImageView closeIcon = rootView.findViewById(id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.code128;
      ImageView code128 = rootView.findViewById(id);
      if (code128 == null) {
        break missingId;
      }

      id = R.id.mac_not_available_warning_message;
      TextView macNotAvailableWarningMessage = rootView.findViewById(id);
      if (macNotAvailableWarningMessage == null) {
        break missingId;
      }

      id = R.id.operator_icon;
      ImageView operatorIcon = rootView.findViewById(id);
      if (operatorIcon == null) {
        break missingId;
      }

      id = R.id.popupTitle;
      TextView popupTitle = rootView.findViewById(id);
      if (popupTitle == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a wrong root type surfaces as
      // ClassCastException here, not as a missing-ID error.
      return new SerialScannerPairingBinding((LinearLayout) rootView, closeIcon, code128,
          macNotAvailableWarningMessage, operatorIcon, popupTitle);
    }
    // Builds the message from the resource name of the ID that failed, not from its raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
