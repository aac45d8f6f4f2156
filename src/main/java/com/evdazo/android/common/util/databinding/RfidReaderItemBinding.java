/*
 * Wraps one row of the RFID reader list and keeps direct references to its name, MAC address and
 * RSSI text views. inflate builds the row from R.layout.rfid_reader_item and hands the root to
 * bind. bind requires all three text views and throws if any is absent. The root must be a
 * ConstraintLayout.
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

public final class RfidReaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textViewBtName;

  @NonNull
  public final TextView textViewMacAddress;

  @NonNull
  public final TextView textViewRssi;

  private RfidReaderItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textViewBtName,
      @NonNull TextView textViewMacAddress, @NonNull TextView textViewRssi) {
    this.rootView = rootView;
    this.textViewBtName = textViewBtName;
    this.textViewMacAddress = textViewMacAddress;
    this.textViewRssi = textViewRssi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RfidReaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RfidReaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so that the inflater can supply the row's LayoutParams; attaching
    // happens solely through the addView below.
    View root = inflater.inflate(R.layout.rfid_reader_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RfidReaderItemBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block to the throw, with id still holding the failing
    // ID. For example, if only the RSSI view is missing, the message names R.id.textViewRssi.
    missingId: {
      id = R.id.textViewBtName;
      TextView textViewBtName = rootView.findViewById(id);
      if (textViewBtName == null) {
        break missingId;
      }

      id = R.id.textViewMacAddress;
      TextView textViewMacAddress = rootView.findViewById(id);
      if (textViewMacAddress == null) {
        break missingId;
      }

      id = R.id.textViewRssi;
      TextView textViewRssi = rootView.findViewById(id);
      if (textViewRssi == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the row's root is not a ConstraintLayout.
      return new RfidReaderItemBinding((ConstraintLayout) rootView, textViewBtName,
          textViewMacAddress, textViewRssi);
    }
    // Converts the numeric ID into its resource name so that the exception says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
