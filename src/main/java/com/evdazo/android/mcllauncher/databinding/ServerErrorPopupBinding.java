/*
 * Wraps the server error popup layout, a LinearLayout holding a message text, an OK button and a
 * title image, so callers reach those views through typed fields. The inflate overloads build the
 * view tree and hand it to bind, which finds each child by id and either returns a filled binding
 * or throws, naming the first id it could not find.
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

public final class ServerErrorPopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button okButton;

  @NonNull
  public final ImageView popupTitle;

  @NonNull
  public final LinearLayout serverErrorPopupRoot;

  private ServerErrorPopupBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
      @NonNull Button okButton, @NonNull ImageView popupTitle,
      @NonNull LinearLayout serverErrorPopupRoot) {
    this.rootView = rootView;
    this.message = message;
    this.okButton = okButton;
    this.popupTitle = popupTitle;
    this.serverErrorPopupRoot = serverErrorPopupRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerErrorPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerErrorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout params from the parent without
    // attaching the view, and addView below does the attaching, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.server_error_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerErrorPopupBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the id of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        // Jumps out of the labeled block to the throw, with id still holding the id that failed.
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

      // The popup root is the root view itself, so rootView must be a LinearLayout or this cast
      // throws.
      LinearLayout serverErrorPopupRoot = (LinearLayout) rootView;

      return new ServerErrorPopupBinding((LinearLayout) rootView, message, okButton, popupTitle,
          serverErrorPopupRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
