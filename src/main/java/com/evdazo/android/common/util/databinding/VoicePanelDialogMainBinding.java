/*
 * Keeps typed references to the controls of the main voice panel dialog: up/down buttons and
 * sliders for pitch, speed and volume, calibration and speech-test controls, a threshold slider,
 * and the level bars. Both inflate methods build R.layout.voice_panel_dialog_main and pass the
 * root to bind. bind finds every child by ID in a fixed order and returns a binding only when all
 * are present. The root must be a LinearLayout, which also serves as voicePanelDialog.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;
import com.evdazo.gui.voicepanel.seekbar.SeekBarHint;

/**
 * Fields are final and set once through the private constructor, so a binding never holds a null
 * view.
 */
public final class VoicePanelDialogMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonCalibration;

  @NonNull
  public final Button buttonCancelCalibration;

  @NonNull
  public final ImageButton buttonInfoScreen;

  @NonNull
  public final ImageButton buttonPitchDown;

  @NonNull
  public final ImageButton buttonPitchUp;

  @NonNull
  public final Button buttonSpeechTest;

  @NonNull
  public final ImageButton buttonSpeedDown;

  @NonNull
  public final ImageButton buttonSpeedUp;

  @NonNull
  public final ImageButton buttonVolumeDown;

  @NonNull
  public final ImageButton buttonVolumeUp;

  @NonNull
  public final AppCompatTextView calibrationMessage;

  @NonNull
  public final ImageView microphoneIcon;

  @NonNull
  public final TextView operatorName;

  @NonNull
  public final ProgressBar progressBarVuMeterEnergy;

  @NonNull
  public final ProgressBar progressBarVuMeterThreshold;

  /**
   * Declared as SeekBarHint from another package. findViewById's result is cast on assignment, so
   * the layout must use this type or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final SeekBarHint seekBarPitch;

  @NonNull
  public final SeekBarHint seekBarSpeed;

  /**
   * A plain SeekBar, unlike the three SeekBarHint sliders, so SeekBarHint-specific methods are not
   * available on it.
   */
  @NonNull
  public final SeekBar seekBarThreshold;

  @NonNull
  public final SeekBarHint seekBarVolume;

  @NonNull
  public final LinearLayout speechGauges;

  /**
   * Not looked up by ID: bind stores the root itself here, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout voicePanelDialog;

  /**
   * Private so that only bind creates instances, after it has checked every argument.
   */
  private VoicePanelDialogMainBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonCalibration, @NonNull Button buttonCancelCalibration,
      @NonNull ImageButton buttonInfoScreen, @NonNull ImageButton buttonPitchDown,
      @NonNull ImageButton buttonPitchUp, @NonNull Button buttonSpeechTest,
      @NonNull ImageButton buttonSpeedDown, @NonNull ImageButton buttonSpeedUp,
      @NonNull ImageButton buttonVolumeDown, @NonNull ImageButton buttonVolumeUp,
      @NonNull AppCompatTextView calibrationMessage, @NonNull ImageView microphoneIcon,
      @NonNull TextView operatorName, @NonNull ProgressBar progressBarVuMeterEnergy,
      @NonNull ProgressBar progressBarVuMeterThreshold, @NonNull SeekBarHint seekBarPitch,
      @NonNull SeekBarHint seekBarSpeed, @NonNull SeekBar seekBarThreshold,
      @NonNull SeekBarHint seekBarVolume, @NonNull LinearLayout speechGauges,
      @NonNull LinearLayout voicePanelDialog) {
    this.rootView = rootView;
    this.buttonCalibration = buttonCalibration;
    this.buttonCancelCalibration = buttonCancelCalibration;
    this.buttonInfoScreen = buttonInfoScreen;
    this.buttonPitchDown = buttonPitchDown;
    this.buttonPitchUp = buttonPitchUp;
    this.buttonSpeechTest = buttonSpeechTest;
    this.buttonSpeedDown = buttonSpeedDown;
    this.buttonSpeedUp = buttonSpeedUp;
    this.buttonVolumeDown = buttonVolumeDown;
    this.buttonVolumeUp = buttonVolumeUp;
    this.calibrationMessage = calibrationMessage;
    this.microphoneIcon = microphoneIcon;
    this.operatorName = operatorName;
    this.progressBarVuMeterEnergy = progressBarVuMeterEnergy;
    this.progressBarVuMeterThreshold = progressBarVuMeterThreshold;
    this.seekBarPitch = seekBarPitch;
    this.seekBarSpeed = seekBarSpeed;
    this.seekBarThreshold = seekBarThreshold;
    this.seekBarVolume = seekBarVolume;
    this.speechGauges = speechGauges;
    this.voicePanelDialog = voicePanelDialog;
  }

  /**
   * The root must be added to a window or parent for any bound control to be shown.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicePanelDialogMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without container LayoutParams and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoicePanelDialogMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with false lets the inflater derive the root's LayoutParams from it; the
    // conditional addView below does the single attach, which needs a non-null parent.
    View root = inflater.inflate(R.layout.voice_panel_dialog_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing ID, or ClassCastException if a view or
   * the root has an unexpected type.
   */
  @NonNull
  public static VoicePanelDialogMainBinding bind(@NonNull View rootView) {
    // Kept outside the block so that, after a break, it still holds the ID that failed for the
    // error message.
    int id;
    // Labelled block: every failed lookup breaks past the return to the throw. For example, if all
    // views up to calibrationMessage are found but microphoneIcon is not, id equals
    // R.id.microphoneIcon at the break, so that is reported.
    missingId: {
      id = R.id.buttonCalibration;
      ImageButton buttonCalibration = rootView.findViewById(id);
      if (buttonCalibration == null) {
        break missingId;
      }

      id = R.id.buttonCancelCalibration;
      Button buttonCancelCalibration = rootView.findViewById(id);
      if (buttonCancelCalibration == null) {
        break missingId;
      }

      id = R.id.buttonInfoScreen;
      ImageButton buttonInfoScreen = rootView.findViewById(id);
      if (buttonInfoScreen == null) {
        break missingId;
      }

      id = R.id.buttonPitchDown;
      ImageButton buttonPitchDown = rootView.findViewById(id);
      if (buttonPitchDown == null) {
        break missingId;
      }

      id = R.id.buttonPitchUp;
      ImageButton buttonPitchUp = rootView.findViewById(id);
      if (buttonPitchUp == null) {
        break missingId;
      }

      id = R.id.buttonSpeechTest;
      Button buttonSpeechTest = rootView.findViewById(id);
      if (buttonSpeechTest == null) {
        break missingId;
      }

      id = R.id.buttonSpeedDown;
      ImageButton buttonSpeedDown = rootView.findViewById(id);
      if (buttonSpeedDown == null) {
        break missingId;
      }

      id = R.id.buttonSpeedUp;
      ImageButton buttonSpeedUp = rootView.findViewById(id);
      if (buttonSpeedUp == null) {
        break missingId;
      }

      id = R.id.buttonVolumeDown;
      ImageButton buttonVolumeDown = rootView.findViewById(id);
      if (buttonVolumeDown == null) {
        break missingId;
      }

      id = R.id.buttonVolumeUp;
      ImageButton buttonVolumeUp = rootView.findViewById(id);
      if (buttonVolumeUp == null) {
        break missingId;
      }

      id = R.id.calibrationMessage;
      AppCompatTextView calibrationMessage = rootView.findViewById(id);
      if (calibrationMessage == null) {
        break missingId;
      }

      id = R.id.microphoneIcon;
      ImageView microphoneIcon = rootView.findViewById(id);
      if (microphoneIcon == null) {
        break missingId;
      }

      // The resource name is snake_case while the field is camelCase; only the R.id name must
      // match the layout.
      id = R.id.operator_name;
      TextView operatorName = rootView.findViewById(id);
      if (operatorName == null) {
        break missingId;
      }

      id = R.id.progressBarVuMeterEnergy;
      ProgressBar progressBarVuMeterEnergy = rootView.findViewById(id);
      if (progressBarVuMeterEnergy == null) {
        break missingId;
      }

      id = R.id.progressBarVuMeterThreshold;
      ProgressBar progressBarVuMeterThreshold = rootView.findViewById(id);
      if (progressBarVuMeterThreshold == null) {
        break missingId;
      }

      id = R.id.seekBarPitch;
      SeekBarHint seekBarPitch = rootView.findViewById(id);
      if (seekBarPitch == null) {
        break missingId;
      }

      id = R.id.seekBarSpeed;
      SeekBarHint seekBarSpeed = rootView.findViewById(id);
      if (seekBarSpeed == null) {
        break missingId;
      }

      id = R.id.seekBarThreshold;
      SeekBar seekBarThreshold = rootView.findViewById(id);
      if (seekBarThreshold == null) {
        break missingId;
      }

      id = R.id.seekBarVolume;
      SeekBarHint seekBarVolume = rootView.findViewById(id);
      if (seekBarVolume == null) {
        break missingId;
      }

      id = R.id.speechGauges;
      LinearLayout speechGauges = rootView.findViewById(id);
      if (speechGauges == null) {
        break missingId;
      }

      // Cast comes after every lookup, so a missing child is reported before a wrong root type
      // would be.
      LinearLayout voicePanelDialog = (LinearLayout) rootView;

      return new VoicePanelDialogMainBinding((LinearLayout) rootView, buttonCalibration,
          buttonCancelCalibration, buttonInfoScreen, buttonPitchDown, buttonPitchUp,
          buttonSpeechTest, buttonSpeedDown, buttonSpeedUp, buttonVolumeDown, buttonVolumeUp,
          calibrationMessage, microphoneIcon, operatorName, progressBarVuMeterEnergy,
          progressBarVuMeterThreshold, seekBarPitch, seekBarSpeed, seekBarThreshold, seekBarVolume,
          speechGauges, voicePanelDialog);
    }
    // getResourceName turns the failing numeric ID into its package:type/name form so that the
    // exception is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
