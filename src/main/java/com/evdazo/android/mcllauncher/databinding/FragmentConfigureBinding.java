/*
 * Wraps the views of the fragment_configure layout in typed, final fields, built by either inflate
 * overload or by bind on an existing tree. configureContainer is not looked up by id: bind takes
 * the root itself for it, so that field and getRoot return the same object. The other seven views
 * are found in a fixed order, and the first absent one raises an exception, so a returned binding
 * never holds a null view.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.DrawableRelativeLayout;

public final class FragmentConfigureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout configureContainer;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button menubutton;

  @NonNull
  public final SurfaceView preview;

  @NonNull
  public final ImageView stagingQrIcon;

  @NonNull
  public final DrawableRelativeLayout subContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  private FragmentConfigureBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout configureContainer, @NonNull TextView infoText,
      @NonNull Button menubutton, @NonNull SurfaceView preview, @NonNull ImageView stagingQrIcon,
      @NonNull DrawableRelativeLayout subContainer, @NonNull TextView title,
      @NonNull RelativeLayout titleBar) {
    this.rootView = rootView;
    this.configureContainer = configureContainer;
    this.infoText = infoText;
    this.menubutton = menubutton;
    this.preview = preview;
    this.stagingQrIcon = stagingQrIcon;
    this.subContainer = subContainer;
    this.title = title;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the returned view is the layout's root, not the parent; parent
    // only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_configure, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigureBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout fails with
      // ClassCastException before any missing child can be reported.
      RelativeLayout configureContainer = (RelativeLayout) rootView;

      id = R.id.infoText;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.menubutton;
      Button menubutton = rootView.findViewById(id);
      if (menubutton == null) {
        break missingId;
      }

      id = R.id.preview;
      SurfaceView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.staging_qr_icon;
      ImageView stagingQrIcon = rootView.findViewById(id);
      if (stagingQrIcon == null) {
        break missingId;
      }

      id = R.id.sub_container;
      // The found view must be a DrawableRelativeLayout; a plain layout with this id throws
      // ClassCastException on assignment rather than taking the missing-id path.
      DrawableRelativeLayout subContainer = rootView.findViewById(id);
      if (subContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleBar;
      RelativeLayout titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      // Casting rootView again cannot fail, because the same cast already succeeded at the top of
      // the block.
      return new FragmentConfigureBinding((RelativeLayout) rootView, configureContainer, infoText,
          menubutton, preview, stagingQrIcon, subContainer, title, titleBar);
    }
    // For example, if preview is absent, id is R.id.preview and the message ends with its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
