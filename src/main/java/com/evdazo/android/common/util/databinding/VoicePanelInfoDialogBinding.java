/*
 * Gives typed access to the views of the voice panel info layout: three divider views, plus the
 * label and value text views for the voice engine, the ASR and TTS languages and the headset.
 * inflate builds the layout, optionally attaches it to a parent, and passes the root to bind. bind
 * looks up all thirteen children in a fixed order, and a binding is created only if every one is
 * found. Callers then read the public fields and use getRoot to place the whole tree.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

public final class VoicePanelInfoDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The divider fields are typed as plain View, so bind only checks that each one exists, not
   * which widget draws it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final TextView textViewASRLabel;

  @NonNull
  public final TextView textViewASRLanguages;

  @NonNull
  public final TextView textViewBTHeadsetBatteryLvl;

  @NonNull
  public final TextView textViewHeadsetBTname;

  @NonNull
  public final TextView textViewHeadsetLabel;

  @NonNull
  public final TextView textViewHeadsetMacAddress;

  @NonNull
  public final TextView textViewTTSLabel;

  @NonNull
  public final TextView textViewTTSLanguages;

  @NonNull
  public final TextView textViewVoiceEngineLabel;

  @NonNull
  public final TextView textViewVoiceEngineVersion;

  private VoicePanelInfoDialogBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull View divider2, @NonNull View divider3, @NonNull TextView textViewASRLabel,
      @NonNull TextView textViewASRLanguages, @NonNull TextView textViewBTHeadsetBatteryLvl,
      @NonNull TextView textViewHeadsetBTname, @NonNull TextView textViewHeadsetLabel,
      @NonNull TextView textViewHeadsetMacAddress, @NonNull TextView textViewTTSLabel,
      @NonNull TextView textViewTTSLanguages, @NonNull TextView textViewVoiceEngineLabel,
      @NonNull TextView textViewVoiceEngineVersion) {
    // Only bind calls this private constructor, and only after every lookup has returned non-null,
    // so each @NonNull field really holds a view.
    this.rootView = rootView;
    this.divider = divider;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.textViewASRLabel = textViewASRLabel;
    this.textViewASRLanguages = textViewASRLanguages;
    this.textViewBTHeadsetBatteryLvl = textViewBTHeadsetBatteryLvl;
    this.textViewHeadsetBTname = textViewHeadsetBTname;
    this.textViewHeadsetLabel = textViewHeadsetLabel;
    this.textViewHeadsetMacAddress = textViewHeadsetMacAddress;
    this.textViewTTSLabel = textViewTTSLabel;
    this.textViewTTSLanguages = textViewTTSLanguages;
    this.textViewVoiceEngineLabel = textViewVoiceEngineLabel;
    this.textViewVoiceEngineVersion = textViewVoiceEngineVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicePanelInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no parent to produce layout params from,
    // so whoever adds the view elsewhere supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoicePanelInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater. The parent only supplies layout params, and
    // addView below attaches the view when requested.
    View root = inflater.inflate(R.layout.voice_panel_info_dialog, parent, false);
    if (attachToParent) {
      // Whenever attachToParent is true, parent must be non-null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoicePanelInfoDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      // The lookups run in this order and stop at the first miss. When several views are absent,
      // only the earliest one, divider first, is reported.
      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = rootView.findViewById(id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.textViewASRLabel;
      TextView textViewASRLabel = rootView.findViewById(id);
      if (textViewASRLabel == null) {
        break missingId;
      }

      id = R.id.textViewASRLanguages;
      TextView textViewASRLanguages = rootView.findViewById(id);
      if (textViewASRLanguages == null) {
        break missingId;
      }

      id = R.id.textViewBTHeadsetBatteryLvl;
      TextView textViewBTHeadsetBatteryLvl = rootView.findViewById(id);
      if (textViewBTHeadsetBatteryLvl == null) {
        break missingId;
      }

      id = R.id.textViewHeadsetBTname;
      TextView textViewHeadsetBTname = rootView.findViewById(id);
      if (textViewHeadsetBTname == null) {
        break missingId;
      }

      id = R.id.textViewHeadsetLabel;
      TextView textViewHeadsetLabel = rootView.findViewById(id);
      if (textViewHeadsetLabel == null) {
        break missingId;
      }

      id = R.id.textViewHeadsetMacAddress;
      TextView textViewHeadsetMacAddress = rootView.findViewById(id);
      if (textViewHeadsetMacAddress == null) {
        break missingId;
      }

      id = R.id.textViewTTSLabel;
      TextView textViewTTSLabel = rootView.findViewById(id);
      if (textViewTTSLabel == null) {
        break missingId;
      }

      id = R.id.textViewTTSLanguages;
      TextView textViewTTSLanguages = rootView.findViewById(id);
      if (textViewTTSLanguages == null) {
        break missingId;
      }

      id = R.id.textViewVoiceEngineLabel;
      TextView textViewVoiceEngineLabel = rootView.findViewById(id);
      if (textViewVoiceEngineLabel == null) {
        break missingId;
      }

      id = R.id.textViewVoiceEngineVersion;
      TextView textViewVoiceEngineVersion = rootView.findViewById(id);
      if (textViewVoiceEngineVersion == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout. A different root type throws
      // ClassCastException even when every child was found.
      return new VoicePanelInfoDialogBinding((ConstraintLayout) rootView, divider, divider2,
          divider3, textViewASRLabel, textViewASRLanguages, textViewBTHeadsetBatteryLvl,
          textViewHeadsetBTname, textViewHeadsetLabel, textViewHeadsetMacAddress, textViewTTSLabel,
          textViewTTSLanguages, textViewVoiceEngineLabel, textViewVoiceEngineVersion);
    }
    // getResourceName turns the numeric ID into the package:type/entry form for the message. For
    // example, a missing textViewTTSLabel gives a name ending in id/textViewTTSLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
