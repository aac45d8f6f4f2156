/*
 * Wraps the views of the fragment_clone layout in typed, final fields. Both inflate overloads
 * build the layout and hand its root to bind, which can also be called on an existing view tree.
 * bind looks up the nine child views in a fixed order and throws at the first absent one.
 * Otherwise it passes them all to the private constructor, so a returned binding never holds a
 * null view.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;

public final class FragmentCloneBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView cloneButton;

  @NonNull
  public final TextView cloneText;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final Button menubutton;

  @NonNull
  public final ImageView nfcLogo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView qrbitmap;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  private FragmentCloneBinding(@NonNull RelativeLayout rootView, @NonNull ImageView cloneButton,
      @NonNull TextView cloneText, @NonNull TextView errorView, @NonNull Button menubutton,
      @NonNull ImageView nfcLogo, @NonNull ProgressBar progressBar, @NonNull ImageView qrbitmap,
      @NonNull TextView title, @NonNull RelativeLayout titleBar) {
    this.rootView = rootView;
    this.cloneButton = cloneButton;
    this.cloneText = cloneText;
    this.errorView = errorView;
    this.menubutton = menubutton;
    this.nfcLogo = nfcLogo;
    this.progressBar = progressBar;
    this.qrbitmap = qrbitmap;
    this.title = title;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCloneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, and the root
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, even with a parent, because inflating with attach set returns
    // the parent rather than the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.fragment_clone, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the root and all its descendants, and its result is cast to the declared
   * type on assignment. A view with the right id but another type therefore throws
   * ClassCastException instead of counting as missing.
   */
  @NonNull
  public static FragmentCloneBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.clone_button;
      ImageView cloneButton = rootView.findViewById(id);
      if (cloneButton == null) {
        break missingId;
      }

      id = R.id.cloneText;
      TextView cloneText = rootView.findViewById(id);
      if (cloneText == null) {
        break missingId;
      }

      id = R.id.errorView;
      TextView errorView = rootView.findViewById(id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.menubutton;
      Button menubutton = rootView.findViewById(id);
      if (menubutton == null) {
        break missingId;
      }

      id = R.id.nfc_logo;
      ImageView nfcLogo = rootView.findViewById(id);
      if (nfcLogo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.qrbitmap;
      ImageView qrbitmap = rootView.findViewById(id);
      if (qrbitmap == null) {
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

      // The root itself must be a RelativeLayout; any other type throws ClassCastException here
      // even after all nine lookups succeed.
      return new FragmentCloneBinding((RelativeLayout) rootView, cloneButton, cloneText, errorView,
          menubutton, nfcLogo, progressBar, qrbitmap, title, titleBar);
    }
    // Reached only through a break. For example, if the layout lacks cloneText, lookups stop after
    // clone_button, id holds R.id.cloneText, and getResourceName turns it into the full
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
