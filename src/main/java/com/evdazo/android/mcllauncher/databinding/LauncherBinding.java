/*
 * Holds typed references to the launcher layout's views that code reaches by ID, so callers use
 * fields instead of repeated lookups. Either inflate method builds the layout and hands its root
 * to bind, which finds each required child by ID and stops at the first one absent, throwing an
 * error that names it. When all are found, bind passes them to the private constructor. The root
 * must be a RelativeLayout and also serves as the launcherroot field.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.gui.MclToolBar1;

public final class LauncherBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView bottomscroll;

  @NonNull
  public final RelativeLayout enableAdmin;

  @NonNull
  public final TextView engineVersion;

  @NonNull
  public final DesktopActivity.CustomGridView gridview;

  /**
   * Not looked up by ID: bind fills it with the root view itself, so it and getRoot() return the
   * same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout launcherroot;

  @NonNull
  public final ImageView lockImage;

  @NonNull
  public final TextView lockReason;

  @NonNull
  public final Button loginbutton;

  @NonNull
  public final Button menubutton;

  @NonNull
  public final RelativeLayout modal;

  @NonNull
  public final RelativeLayout setTimezone;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final MclToolBar1 toolbar;

  @NonNull
  public final ImageView topscroll;

  @NonNull
  public final RelativeLayout userBlocked;

  @NonNull
  public final TextView userBlockedMessage;

  @NonNull
  public final ImageView warningImage;

  @NonNull
  public final ImageView warningImage2;

  @NonNull
  public final ImageView warningImageTimezone;

  /**
   * Private so that instances come only from bind, which has already checked each argument for
   * null; the references are stored unchanged.
   */
  private LauncherBinding(@NonNull RelativeLayout rootView, @NonNull ImageView bottomscroll,
      @NonNull RelativeLayout enableAdmin, @NonNull TextView engineVersion,
      @NonNull DesktopActivity.CustomGridView gridview, @NonNull RelativeLayout launcherroot,
      @NonNull ImageView lockImage, @NonNull TextView lockReason, @NonNull Button loginbutton,
      @NonNull Button menubutton, @NonNull RelativeLayout modal, @NonNull RelativeLayout setTimezone,
      @NonNull TextView title, @NonNull RelativeLayout titleBar, @NonNull MclToolBar1 toolbar,
      @NonNull ImageView topscroll, @NonNull RelativeLayout userBlocked,
      @NonNull TextView userBlockedMessage, @NonNull ImageView warningImage,
      @NonNull ImageView warningImage2, @NonNull ImageView warningImageTimezone) {
    this.rootView = rootView;
    this.bottomscroll = bottomscroll;
    this.enableAdmin = enableAdmin;
    this.engineVersion = engineVersion;
    this.gridview = gridview;
    this.launcherroot = launcherroot;
    this.lockImage = lockImage;
    this.lockReason = lockReason;
    this.loginbutton = loginbutton;
    this.menubutton = menubutton;
    this.modal = modal;
    this.setTimezone = setTimezone;
    this.title = title;
    this.titleBar = titleBar;
    this.toolbar = toolbar;
    this.topscroll = topscroll;
    this.userBlocked = userBlocked;
    this.userBlockedMessage = userBlockedMessage;
    this.warningImage = warningImage;
    this.warningImage2 = warningImage2;
    this.warningImageTimezone = warningImageTimezone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LauncherBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds getRoot() to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, even when attaching. The parent then only supplies the root's
    // layout params, and the returned view is the layout root rather than the parent. Attaching
    // happens by hand below.
    View root = inflater.inflate(R.layout.launcher, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException;
    // with false, a null parent is allowed.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LauncherBinding bind(@NonNull View rootView) {
    // Each step sets this before its lookup, so after a break it holds the ID of the view that was
    // not found.
    int id;
    // Labeled block used as an early exit. A missing view breaks out to the error path after it,
    // while a complete set returns from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.bottomscroll;
      // findViewById checks the root itself and its descendants. The result is cast to the
      // declared type, so a view of another class under this ID throws ClassCastException here
      // rather than the missing-view error.
      ImageView bottomscroll = rootView.findViewById(id);
      if (bottomscroll == null) {
        break missingId;
      }

      id = R.id.enableAdmin;
      RelativeLayout enableAdmin = rootView.findViewById(id);
      if (enableAdmin == null) {
        break missingId;
      }

      id = R.id.engineVersion;
      TextView engineVersion = rootView.findViewById(id);
      if (engineVersion == null) {
        break missingId;
      }

      id = R.id.gridview;
      DesktopActivity.CustomGridView gridview = rootView.findViewById(id);
      if (gridview == null) {
        break missingId;
      }

      // A cast of the root rather than a lookup, so no null check or id update is needed; a root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout launcherroot = (RelativeLayout) rootView;

      id = R.id.lock_image;
      ImageView lockImage = rootView.findViewById(id);
      if (lockImage == null) {
        break missingId;
      }

      id = R.id.lock_reason;
      TextView lockReason = rootView.findViewById(id);
      if (lockReason == null) {
        break missingId;
      }

      id = R.id.loginbutton;
      Button loginbutton = rootView.findViewById(id);
      if (loginbutton == null) {
        break missingId;
      }

      id = R.id.menubutton;
      Button menubutton = rootView.findViewById(id);
      if (menubutton == null) {
        break missingId;
      }

      id = R.id.modal;
      RelativeLayout modal = rootView.findViewById(id);
      if (modal == null) {
        break missingId;
      }

      id = R.id.setTimezone;
      RelativeLayout setTimezone = rootView.findViewById(id);
      if (setTimezone == null) {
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
      MclToolBar1 toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topscroll;
      ImageView topscroll = rootView.findViewById(id);
      if (topscroll == null) {
        break missingId;
      }

      id = R.id.userBlocked;
      RelativeLayout userBlocked = rootView.findViewById(id);
      if (userBlocked == null) {
        break missingId;
      }

      id = R.id.userBlockedMessage;
      TextView userBlockedMessage = rootView.findViewById(id);
      if (userBlockedMessage == null) {
        break missingId;
      }

      id = R.id.warning_image;
      ImageView warningImage = rootView.findViewById(id);
      if (warningImage == null) {
        break missingId;
      }

      id = R.id.warning_image2;
      ImageView warningImage2 = rootView.findViewById(id);
      if (warningImage2 == null) {
        break missingId;
      }

      id = R.id.warning_image_timezone;
      ImageView warningImageTimezone = rootView.findViewById(id);
      if (warningImageTimezone == null) {
        break missingId;
      }

      return new LauncherBinding((RelativeLayout) rootView, bottomscroll, enableAdmin, engineVersion,
          gridview, launcherroot, lockImage, lockReason, loginbutton, menubutton, modal,
          setTimezone, title, titleBar, toolbar, topscroll, userBlocked, userBlockedMessage,
          warningImage, warningImage2, warningImageTimezone);
    }
    // Converts the failing numeric ID to its package:type/entry resource name, so a layout lacking
    // lock_reason yields a message ending in id/lock_reason.
    String missingId = rootView.getResources().getResourceName(id);
    // Both inflate methods end in bind, so they can throw this as well.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
