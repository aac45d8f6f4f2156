/*
 * Holds typed references to the views of the auth_dialog layout. inflate builds the view tree and
 * hands its root to bind, which looks up the WebView with id webv and wraps both in a binding.
 * Callers use getRoot for the whole layout and the webv field for the web view.
 */
package com.evdazo.android.comm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.comm.R;

public final class AuthDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webv;

  private AuthDialogBinding(@NonNull LinearLayout rootView, @NonNull WebView webv) {
    this.rootView = rootView;
    this.webv = webv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view by hand only when asked. A null parent is
    // therefore accepted when attachToParent is false, but passing true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.auth_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.webv;
      WebView webv = rootView.findViewById(id);
      if (webv == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException.
      return new AuthDialogBinding((LinearLayout) rootView, webv);
    }
    // Reached only when the lookup returned null, so the exception names the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
