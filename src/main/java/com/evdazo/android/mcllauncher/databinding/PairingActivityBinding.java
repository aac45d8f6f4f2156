/*
 * Gives typed access to the pairing screen: title bar, toolbar, the menu, cancel,
 * comebacklaterbutton and requestPinCode buttons, the pairingUi container, and text views
 * including pinCodeText and remaingTime. inflate builds the layout and passes it to bind, which
 * looks up each required child by ID in order and aborts at the first missing one with a
 * NullPointerException naming it. Otherwise it builds the binding. The RelativeLayout root is both
 * getRoot() and the launcherroot field.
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

public final class PairingActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button comebacklaterbutton;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView infoText;

  /**
   * Filled with the root view itself, not found by ID, so it is the same object getRoot() returns.
   */
  @NonNull
  public final RelativeLayout launcherroot;

  @NonNull
  public final Button menubutton;

  @NonNull
  public final RelativeLayout pairingUi;

  @NonNull
  public final TextView pinCodeText;

  @NonNull
  public final TextView remaingTime;

  @NonNull
  public final Button requestPinCode;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final MclToolBar1 toolbar;

  /**
   * Private so that only bind creates instances, after checking every looked-up view for null.
   */
  private PairingActivityBinding(@NonNull RelativeLayout rootView, @NonNull Button cancelButton,
      @NonNull Button comebacklaterbutton, @NonNull TextView errorMessage,
      @NonNull TextView infoText, @NonNull RelativeLayout launcherroot, @NonNull Button menubutton,
      @NonNull RelativeLayout pairingUi, @NonNull TextView pinCodeText,
      @NonNull TextView remaingTime, @NonNull Button requestPinCode, @NonNull TextView title,
      @NonNull RelativeLayout titleBar, @NonNull MclToolBar1 toolbar) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.comebacklaterbutton = comebacklaterbutton;
    this.errorMessage = errorMessage;
    this.infoText = infoText;
    this.launcherroot = launcherroot;
    this.menubutton = menubutton;
    this.pairingUi = pairingUi;
    this.pinCodeText = pinCodeText;
    this.remaingTime = remaingTime;
    this.requestPinCode = requestPinCode;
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
  public static PairingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the root gets no container layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PairingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not the parent. Attaching
    // happens by hand below and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.pairing_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairingActivityBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so the error path after the labeled block can name the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.comebacklaterbutton;
      Button comebacklaterbutton = rootView.findViewById(id);
      if (comebacklaterbutton == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      // The root serves as launcherroot directly, so this step has no lookup and no id update. A
      // root that is not a RelativeLayout throws ClassCastException here before any later lookup
      // runs.
      RelativeLayout launcherroot = (RelativeLayout) rootView;

      id = R.id.menubutton;
      Button menubutton = rootView.findViewById(id);
      if (menubutton == null) {
        break missingId;
      }

      id = R.id.pairingUi;
      RelativeLayout pairingUi = rootView.findViewById(id);
      if (pairingUi == null) {
        break missingId;
      }

      id = R.id.pinCodeText;
      TextView pinCodeText = rootView.findViewById(id);
      if (pinCodeText == null) {
        break missingId;
      }

      id = R.id.remaingTime;
      TextView remaingTime = rootView.findViewById(id);
      if (remaingTime == null) {
        break missingId;
      }

      id = R.id.requestPinCode;
      Button requestPinCode = rootView.findViewById(id);
      if (requestPinCode == null) {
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

      // Reached only when all twelve lookups found a view.
      return new PairingActivityBinding((RelativeLayout) rootView, cancelButton,
          comebacklaterbutton, errorMessage, infoText, launcherroot, menubutton, pairingUi,
          pinCodeText, remaingTime, requestPinCode, title, titleBar, toolbar);
    }
    // getResourceName gives the package:type/entry form, so a layout without requestPinCode yields
    // a message ending in id/requestPinCode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
