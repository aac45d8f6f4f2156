/*
 * Wraps the views of the voice panel dialog layout so callers can reach the close button, the
 * pager and the title through typed fields. Both inflate overloads build the layout and pass its
 * root to bind. bind looks up each required child by ID, fails on the first one that is absent,
 * and creates the binding only when all of them are found.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.evdazo.android.common.util.R;

public final class VoicePanelDialogRootBinding implements ViewBinding {
  /**
   * This is the same object as voicePanelDialog. It is kept privately so that getRoot can return
   * it as the ViewBinding root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final LinearLayout voicePanelDialog;

  @NonNull
  public final AppCompatTextView voicePanelDialogTitle;

  private VoicePanelDialogRootBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonClose, @NonNull ViewPager2 viewPager,
      @NonNull LinearLayout voicePanelDialog,
      @NonNull AppCompatTextView voicePanelDialogTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.viewPager = viewPager;
    this.voicePanelDialog = voicePanelDialog;
    this.voicePanelDialogTitle = voicePanelDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicePanelDialogRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoicePanelDialogRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach the view itself. The parent is still passed so the root
    // gets layout params from it, and the view is attached on the next line only when the caller
    // asks for it.
    View root = inflater.inflate(R.layout.voice_panel_dialog_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoicePanelDialogRootBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttonClose;
      ImageButton buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root itself serves as voicePanelDialog, so bind needs a LinearLayout root. Any other
      // root type fails here with a ClassCastException rather than the missing-view error.
      LinearLayout voicePanelDialog = (LinearLayout) rootView;

      id = R.id.voicePanelDialogTitle;
      AppCompatTextView voicePanelDialogTitle = rootView.findViewById(id);
      if (voicePanelDialogTitle == null) {
        break missingId;
      }

      return new VoicePanelDialogRootBinding((LinearLayout) rootView, buttonClose, viewPager,
          voicePanelDialog, voicePanelDialogTitle);
    }
    // id still holds the ID of the lookup that returned null. For example, if buttonClose was
    // found but viewPager is missing, the message names viewPager's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
