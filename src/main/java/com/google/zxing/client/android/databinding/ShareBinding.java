/*
 * Holds typed references to the four buttons and the EditText of the share layout. Its root is
 * kept as a plain View, so any root type is accepted without a cast. inflate builds the tree and
 * passes it to bind. bind resolves the five children by ID in a fixed order and either returns a
 * complete holder or throws naming the first view it could not find.
 */
package com.google.zxing.client.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.zxing.client.android.R;

public final class ShareBinding implements ViewBinding {
  /**
   * Plain View rather than a specific layout class, since bind never casts the root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button shareAppButton;

  @NonNull
  public final Button shareBookmarkButton;

  @NonNull
  public final Button shareClipboardButton;

  @NonNull
  public final Button shareContactButton;

  @NonNull
  public final EditText shareTextView;

  private ShareBinding(@NonNull View rootView, @NonNull Button shareAppButton,
      @NonNull Button shareBookmarkButton, @NonNull Button shareClipboardButton,
      @NonNull Button shareContactButton, @NonNull EditText shareTextView) {
    this.rootView = rootView;
    this.shareAppButton = shareAppButton;
    this.shareBookmarkButton = shareBookmarkButton;
    this.shareClipboardButton = shareClipboardButton;
    this.shareContactButton = shareContactButton;
    this.shareTextView = shareTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and its layout_ attributes get no
    // LayoutParams until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; the addView below does, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its ID is reported in the exception.
    int id;
    missingId: {
      id = R.id.share_app_button;
      Button shareAppButton = rootView.findViewById(id);
      if (shareAppButton == null) {
        break missingId;
      }

      id = R.id.share_bookmark_button;
      Button shareBookmarkButton = rootView.findViewById(id);
      if (shareBookmarkButton == null) {
        break missingId;
      }

      id = R.id.share_clipboard_button;
      Button shareClipboardButton = rootView.findViewById(id);
      if (shareClipboardButton == null) {
        break missingId;
      }

      id = R.id.share_contact_button;
      Button shareContactButton = rootView.findViewById(id);
      if (shareContactButton == null) {
        break missingId;
      }

      // Reached only after all four buttons are found. For example, a layout lacking
      // share_text_view alone throws with a message ending id/share_text_view.
      id = R.id.share_text_view;
      EditText shareTextView = rootView.findViewById(id);
      if (shareTextView == null) {
        break missingId;
      }

      return new ShareBinding(rootView, shareAppButton, shareBookmarkButton, shareClipboardButton,
          shareContactButton, shareTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
