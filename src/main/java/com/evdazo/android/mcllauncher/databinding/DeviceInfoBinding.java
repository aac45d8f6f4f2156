/*
 * Holds the views of the device info layout: the root, the menu button, the title, the title bar
 * and an MclToolBar1 toolbar. inflate builds R.layout.device_info and passes the root to bind.
 * bind takes launcherroot from the root itself and finds the other four views by id. On the first
 * missing view it throws NullPointerException with that id's name.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;
import com.evdazo.gui.MclToolBar1;

/**
 * Binding for {@link RelativeLayout} used by {@code device_info.xml}.
 */
public final class DeviceInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Is the same object as rootView, not a separate child.
   */
  @NonNull
  public final RelativeLayout launcherroot;

  @NonNull
  public final Button menubutton;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final MclToolBar1 toolbar;

  private DeviceInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout launcherroot, @NonNull Button menubutton, @NonNull TextView title,
      @NonNull RelativeLayout titleBar, @NonNull MclToolBar1 toolbar) {
    this.rootView = rootView;
    this.launcherroot = launcherroot;
    this.menubutton = menubutton;
    this.title = title;
    this.titleBar = titleBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding the root by hand after inflating requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.device_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Taken from the root by cast, with no lookup, so only the four ids below can cause the
      // exception.
      RelativeLayout launcherroot = (RelativeLayout) rootView;

      id = R.id.menubutton;
      Button menubutton = rootView.findViewById(id);
      if (menubutton == null) {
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

      id = R.id.toolbar;
      // The found view must be an MclToolBar1, or the assignment throws ClassCastException.
      MclToolBar1 toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new DeviceInfoBinding((RelativeLayout) rootView, launcherroot, menubutton, title,
          titleBar, toolbar);
    }
    // id holds the id whose lookup failed when the block was left by break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
