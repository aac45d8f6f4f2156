/*
 * Binds the info_dialog layout's image and title views and exposes its LinearLayout root under two
 * names. Inflation delegates to bind, which resolves the two children and throws, naming the
 * missing ID, if either is absent.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

@SuppressWarnings("ALL")
public final class InfoDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, because bind takes it from the root and not from a
   * child lookup.
   */
  @NonNull
  public final LinearLayout infoDialogRoot;

  @NonNull
  public final ImageView infoImageView;

  @NonNull
  public final TextView popupTitle;

  private InfoDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout infoDialogRoot,
      @NonNull ImageView infoImageView, @NonNull TextView popupTitle) {
    this.rootView = rootView;
    this.infoDialogRoot = infoDialogRoot;
    this.infoImageView = infoImageView;
    this.popupTitle = popupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root by hand when asked; a non-null parent is then
    // required.
    View root = inflater.inflate(R.layout.info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing ID is reported below.
    int id;
    // No break can happen before id is first assigned, since the root needs no lookup. So on the
    // exception path id always holds infoImageView's or popupTitle's ID.
    missingId: {
      // The root itself is the dialog root, so this cast runs before any lookup. A root of another
      // type fails with ClassCastException, not the missing-view message.
      LinearLayout infoDialogRoot = (LinearLayout) rootView;

      id = R.id.infoImageView;
      ImageView infoImageView = rootView.findViewById(id);
      if (infoImageView == null) {
        break missingId;
      }

      id = R.id.popupTitle;
      TextView popupTitle = rootView.findViewById(id);
      if (popupTitle == null) {
        break missingId;
      }

      return new InfoDialogBinding((LinearLayout) rootView, infoDialogRoot, infoImageView,
          popupTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
