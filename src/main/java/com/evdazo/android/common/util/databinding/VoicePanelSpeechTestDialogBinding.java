/*
 * Binds the speech test dialog layout: four star images, an operator name, a test icon, a result
 * text and one optional linear layout. inflate creates the layout and passes its root to bind.
 * bind looks up each required view in order and throws on the first one absent, naming its
 * resource. The optional view is fetched without a check and may be null.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

public final class VoicePanelSpeechTestDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageViewSpeechStar1;

  @NonNull
  public final ImageView imageViewSpeechStar2;

  @NonNull
  public final ImageView imageViewSpeechStar3;

  @NonNull
  public final ImageView imageViewSpeechStar4;

  /**
   * This is the only field that may be null. bind stores whatever the lookup returned, so callers
   * must check it before use.
   */
  @Nullable
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView operatorName;

  @NonNull
  public final ImageView speechTestIcon;

  @NonNull
  public final AppCompatTextView voiceTestResult;

  private VoicePanelSpeechTestDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageViewSpeechStar1, @NonNull ImageView imageViewSpeechStar2,
      @NonNull ImageView imageViewSpeechStar3, @NonNull ImageView imageViewSpeechStar4,
      @Nullable LinearLayout linearLayout, @NonNull TextView operatorName,
      @NonNull ImageView speechTestIcon, @NonNull AppCompatTextView voiceTestResult) {
    this.rootView = rootView;
    this.imageViewSpeechStar1 = imageViewSpeechStar1;
    this.imageViewSpeechStar2 = imageViewSpeechStar2;
    this.imageViewSpeechStar3 = imageViewSpeechStar3;
    this.imageViewSpeechStar4 = imageViewSpeechStar4;
    this.linearLayout = linearLayout;
    this.operatorName = operatorName;
    this.speechTestIcon = speechTestIcon;
    this.voiceTestResult = voiceTestResult;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicePanelSpeechTestDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoicePanelSpeechTestDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attachment happens on the next lines, and
    // only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.voice_panel_speech_test_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoicePanelSpeechTestDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    missingId: {
      // The checks run from the first star to the fourth, so when several stars are missing,
      // imageViewSpeechStar1 is the one named in the error.
      id = R.id.imageViewSpeechStar1;
      ImageView imageViewSpeechStar1 = rootView.findViewById(id);
      if (imageViewSpeechStar1 == null) {
        break missingId;
      }

      id = R.id.imageViewSpeechStar2;
      ImageView imageViewSpeechStar2 = rootView.findViewById(id);
      if (imageViewSpeechStar2 == null) {
        break missingId;
      }

      id = R.id.imageViewSpeechStar3;
      ImageView imageViewSpeechStar3 = rootView.findViewById(id);
      if (imageViewSpeechStar3 == null) {
        break missingId;
      }

      id = R.id.imageViewSpeechStar4;
      ImageView imageViewSpeechStar4 = rootView.findViewById(id);
      if (imageViewSpeechStar4 == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant.
      LinearLayout linearLayout = rootView.findViewById(R.id.linearLayout);

      // The optional lookup above did not update id, so the optional view can never appear in the
      // error message. Note that the resource ID is operator_name while the field is operatorName.
      id = R.id.operator_name;
      TextView operatorName = rootView.findViewById(id);
      if (operatorName == null) {
        break missingId;
      }

      id = R.id.speechTestIcon;
      ImageView speechTestIcon = rootView.findViewById(id);
      if (speechTestIcon == null) {
        break missingId;
      }

      id = R.id.voiceTestResult;
      AppCompatTextView voiceTestResult = rootView.findViewById(id);
      if (voiceTestResult == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Otherwise this cast throws ClassCastException after
      // all the lookups have passed.
      return new VoicePanelSpeechTestDialogBinding((ConstraintLayout) rootView, imageViewSpeechStar1,
          imageViewSpeechStar2, imageViewSpeechStar3, imageViewSpeechStar4, linearLayout,
          operatorName, speechTestIcon, voiceTestResult);
    }
    // id holds the last ID that was checked and returned null. For example, a missing
    // voiceTestResult gives a message ending in id/voiceTestResult.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
