/*
 * Holds the views of the device-unpaired popup layout: the message text, the OK button, a title
 * image and the root LinearLayout. inflate creates R.layout.device_unpaired_popup and hands the
 * root to bind. bind finds the three children by id and exposes the root a second time as
 * pseudoPopupRoot. A missing child makes it throw NullPointerException naming that id.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;

/**
 * Binding for {@link LinearLayout} used by {@code device_unpaired_popup.xml}.
 */
public final class DeviceUnpairedPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button okButton;

  /**
   * An ImageView here, unlike the TextView popupTitle in ConfigurationDialogBinding.
   */
  @NonNull
  public final ImageView popupTitle;

  /**
   * Refers to the same view as rootView.
   */
  @NonNull
  public final LinearLayout pseudoPopupRoot;

  private DeviceUnpairedPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
      @NonNull Button okButton, @NonNull ImageView popupTitle,
      @NonNull LinearLayout pseudoPopupRoot) {
    this.rootView = rootView;
    this.message = message;
    this.okButton = okButton;
    this.popupTitle = popupTitle;
    this.pseudoPopupRoot = pseudoPopupRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceUnpairedPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceUnpairedPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to the parent only after inflating, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.device_unpaired_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceUnpairedPopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break leaves the block with id set to the first child not found.
    missingId: {
      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.popupTitle;
      ImageView popupTitle = rootView.findViewById(id);
      if (popupTitle == null) {
        break missingId;
      }

      // Cast from the root after the lookups, so this view cannot be missing.
      LinearLayout pseudoPopupRoot = (LinearLayout) rootView;

      return new DeviceUnpairedPopupBinding((LinearLayout) rootView, message, okButton, popupTitle,
          pseudoPopupRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
