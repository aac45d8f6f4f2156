/*
 * Binds one permission row layout with a ConstraintLayout root: an icon ImageView, name and
 * description text views, and a Switch. inflate builds the layout and passes it to bind, which
 * requires all four children and throws NullPointerException with the resource name of the first
 * one absent. Otherwise it returns a holder of the five views in final fields.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;

public final class PermissionMetaDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewPermissionIcon;

  @NonNull
  public final Switch switchPermissionStatus;

  @NonNull
  public final TextView textViewPermissionDescription;

  @NonNull
  public final TextView textViewPermissionName;

  private PermissionMetaDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewPermissionIcon, @NonNull Switch switchPermissionStatus,
      @NonNull TextView textViewPermissionDescription, @NonNull TextView textViewPermissionName) {
    this.rootView = rootView;
    this.imageViewPermissionIcon = imageViewPermissionIcon;
    this.switchPermissionStatus = switchPermissionStatus;
    this.textViewPermissionDescription = textViewPermissionDescription;
    this.textViewPermissionName = textViewPermissionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionMetaDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent lets the row take layout params from that container. With attachToParent true
   * the row is added at once, which requires the parent to be non-null.
   */
  @NonNull
  public static PermissionMetaDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row root. Otherwise inflate would
    // return the parent, and bind would search and cast the parent instead.
    View root = inflater.inflate(R.layout.permission_meta_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionMetaDataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageViewPermissionIcon;
      ImageView imageViewPermissionIcon = rootView.findViewById(id);
      if (imageViewPermissionIcon == null) {
        break missingId;
      }

      // The lookup casts to android.widget.Switch, so a view of a different class under this ID
      // throws ClassCastException here rather than the missing-view error.
      id = R.id.switchPermissionStatus;
      Switch switchPermissionStatus = rootView.findViewById(id);
      if (switchPermissionStatus == null) {
        break missingId;
      }

      id = R.id.textViewPermissionDescription;
      TextView textViewPermissionDescription = rootView.findViewById(id);
      if (textViewPermissionDescription == null) {
        break missingId;
      }

      id = R.id.textViewPermissionName;
      TextView textViewPermissionName = rootView.findViewById(id);
      if (textViewPermissionName == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a ConstraintLayout.
      return new PermissionMetaDataBinding((ConstraintLayout) rootView, imageViewPermissionIcon,
          switchPermissionStatus, textViewPermissionDescription, textViewPermissionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
