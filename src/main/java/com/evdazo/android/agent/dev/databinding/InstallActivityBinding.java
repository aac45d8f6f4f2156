/*
 * Gives typed access to the install_activity layout: a RelativeLayout root holding installButton,
 * a nested LinearLayout and a text view. inflate builds the views from the layout resource and
 * hands the root to bind. bind resolves each child by id and keeps them with the root in an
 * immutable holder, throwing if any is missing.
 */
package com.evdazo.android.agent.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.agent.dev.R;

public final class InstallActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button installButton;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textView;

  private InstallActivityBinding(@NonNull RelativeLayout rootView, @NonNull Button installButton,
      @NonNull LinearLayout linearLayout, @NonNull TextView textView) {
    this.rootView = rootView;
    this.installButton = installButton;
    this.linearLayout = linearLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstallActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstallActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.install_activity, parent, false);
    // attachToParent requires a non-null parent. The inflate call above only borrows the parent
    // for layout params and leaves the root detached until this addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstallActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.installButton;
      Button installButton = rootView.findViewById(id);
      if (installButton == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view; the root passed to bind must also be a
      // RelativeLayout or the cast fails.
      return new InstallActivityBinding((RelativeLayout) rootView, installButton, linearLayout,
          textView);
    }
    // getResourceName turns the failing id into its package:type/entry name for the message, e.g.
    // one ending in id/linearLayout when only the nested layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
