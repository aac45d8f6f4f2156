/*
 * Gives typed access to the unpairing screen's layout: a RelativeLayout root holding an info text,
 * a menu button, a title, a title bar, a toolbar and an unpairing panel. inflate builds the tree
 * and passes it to bind, which looks up the children in a fixed order and stops at the first one
 * that is absent, reporting its resource name.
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

public final class UnpairingActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView infoText;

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

  @NonNull
  public final RelativeLayout unpairingUi;

  private UnpairingActivityBinding(@NonNull RelativeLayout rootView, @NonNull TextView infoText,
      @NonNull RelativeLayout launcherroot, @NonNull Button menubutton, @NonNull TextView title,
      @NonNull RelativeLayout titleBar, @NonNull MclToolBar1 toolbar,
      @NonNull RelativeLayout unpairingUi) {
    this.rootView = rootView;
    this.infoText = infoText;
    this.launcherroot = launcherroot;
    this.menubutton = menubutton;
    this.title = title;
    this.titleBar = titleBar;
    this.toolbar = toolbar;
    this.unpairingUi = unpairingUi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UnpairingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached root; use the three-argument form to place it in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnpairingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still applies the parent's layout params, and the addView below then
    // attaches the view, which needs a non-null parent.
    View root = inflater.inflate(R.layout.unpairing_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnpairingActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the id of the first missing one is reported.
    int id;
    // Each lookup sets id before searching, so after a break the throw reports exactly the missing
    // view; if only titleBar is absent, for example, titleBar is named and the toolbar lookup
    // never runs.
    missingId: {
      id = R.id.infoText;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      // launcherroot is not looked up; it is the root view itself, so the root must be a
      // RelativeLayout.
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
      MclToolBar1 toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unpairingUi;
      RelativeLayout unpairingUi = rootView.findViewById(id);
      if (unpairingUi == null) {
        break missingId;
      }

      return new UnpairingActivityBinding((RelativeLayout) rootView, infoText, launcherroot,
          menubutton, title, titleBar, toolbar, unpairingUi);
    }
    // getResourceName turns the int id into a name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
