/*
 * Holds typed references to the icon and label views of the app_picker_list_item layout. The
 * inflate methods build the view tree and hand it to bind, which finds each child by ID and either
 * returns a complete holder or throws naming the first view it could not find.
 */
package com.google.zxing.client.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.zxing.client.android.R;

public final class AppPickerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView appPickerListItemIcon;

  @NonNull
  public final TextView appPickerListItemLabel;

  private AppPickerListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView appPickerListItemIcon, @NonNull TextView appPickerListItemLabel) {
    this.rootView = rootView;
    this.appPickerListItemIcon = appPickerListItemIcon;
    this.appPickerListItemLabel = appPickerListItemLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppPickerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppPickerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is never attached during inflation; parent only supplies layout params, and the
    // addView below does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.app_picker_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppPickerListItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    // id is set before each lookup, so on break it holds the absent view's ID: a missing label
    // makes the message end with id/app_picker_list_item_label.
    missingId: {
      id = R.id.app_picker_list_item_icon;
      ImageView appPickerListItemIcon = rootView.findViewById(id);
      if (appPickerListItemIcon == null) {
        break missingId;
      }

      id = R.id.app_picker_list_item_label;
      TextView appPickerListItemLabel = rootView.findViewById(id);
      if (appPickerListItemLabel == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new AppPickerListItemBinding((LinearLayout) rootView, appPickerListItemIcon,
          appPickerListItemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
