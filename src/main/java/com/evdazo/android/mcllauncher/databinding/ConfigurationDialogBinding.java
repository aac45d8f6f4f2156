/*
 * Holds the views of the configuration dialog layout: its cancel and close buttons, progress bar,
 * title text and step text. inflate creates the layout from R.layout.configuration_dialog,
 * attaching it to the parent only on request, and passes the root to bind. bind looks the views up
 * in a fixed order and stops at the first one not found. It then throws NullPointerException
 * carrying that view's resource name.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;

/**
 * Binding for {@link RelativeLayout} used by {@code configuration_dialog.xml}.
 */
public final class ConfigurationDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelConfig;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ProgressBar configurationProgress;

  @NonNull
  public final TextView popupTitle;

  @NonNull
  public final TextView stepText;

  private ConfigurationDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelConfig, @NonNull Button closeButton,
      @NonNull ProgressBar configurationProgress, @NonNull TextView popupTitle,
      @NonNull TextView stepText) {
    this.rootView = rootView;
    this.cancelConfig = cancelConfig;
    this.closeButton = closeButton;
    this.configurationProgress = configurationProgress;
    this.popupTitle = popupTitle;
    this.stepText = stepText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfigurationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent leaves the root without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfigurationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root itself, so attachToParent true with a null
    // parent fails.
    View root = inflater.inflate(R.layout.configuration_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfigurationDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block keeps the last attempted id in id, so a break reports exactly which lookup
    // failed.
    missingId: {
      id = R.id.cancelConfig;
      Button cancelConfig = rootView.findViewById(id);
      if (cancelConfig == null) {
        break missingId;
      }

      // The resource id is close_button while the field is closeButton; a rename in the layout
      // must change this line.
      id = R.id.close_button;
      Button closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.configurationProgress;
      ProgressBar configurationProgress = rootView.findViewById(id);
      if (configurationProgress == null) {
        break missingId;
      }

      id = R.id.popupTitle;
      TextView popupTitle = rootView.findViewById(id);
      if (popupTitle == null) {
        break missingId;
      }

      id = R.id.stepText;
      TextView stepText = rootView.findViewById(id);
      if (stepText == null) {
        break missingId;
      }

      // The cast assumes the root of configuration_dialog.xml is a RelativeLayout.
      return new ConfigurationDialogBinding((RelativeLayout) rootView, cancelConfig, closeButton,
          configurationProgress, popupTitle, stepText);
    }
    // Reached only through a break, so id is the first view in lookup order that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
