/*
 * Binds the legal dialog layout, whose LinearLayout root holds a single required TextView, so
 * callers reach the text through a field. inflate builds the layout and passes it to bind, which
 * looks up that TextView and throws NullPointerException naming its ID if it is absent.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;

public final class LegalDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text;

  private LegalDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LegalDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LegalDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.legal_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LegalDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text;
      // With only one lookup, id is never reassigned, so the error path always names this view.
      TextView text = rootView.findViewById(id);
      if (text == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException, not the missing-view error, if the layout's
      // top element is not a LinearLayout.
      return new LegalDialogBinding((LinearLayout) rootView, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
