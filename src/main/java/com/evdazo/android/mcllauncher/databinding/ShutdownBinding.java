/*
 * Looks up the six required child views of the shutdown layout and keeps them, with the root, as
 * fields, so callers need no further findViewById calls. Both inflate overloads end in bind, which
 * checks each view in a fixed order and builds an instance only when all are found. A missing view
 * stops the lookup with an exception naming its resource.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;

/**
 * A view binding class for the layout {@code layout/shutdown.xml}
 */
public final class ShutdownBinding implements ViewBinding {
  /**
   * The root view.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A view with id {@code errorTextView}.
   */
  @NonNull
  public final TextView errorTextView;

  /**
   * A view with id {@code exitbutton}.
   */
  @NonNull
  public final Button exitbutton;

  /**
   * A view with id {@code imageView}.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * A view with id {@code relocate}.
   */
  @NonNull
  public final Button relocate;

  /**
   * A view with id {@code retry}.
   */
  @NonNull
  public final Button retry;

  /**
   * A view with id {@code textView}.
   */
  @NonNull
  public final TextView textView;

  /**
   * Private, so instances come only from bind, which has already found every view.
   */
  private ShutdownBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView errorTextView, @NonNull Button exitbutton, @NonNull ImageView imageView,
      @NonNull Button relocate, @NonNull Button retry, @NonNull TextView textView) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
    this.exitbutton = exitbutton;
    this.imageView = imageView;
    this.relocate = relocate;
    this.retry = retry;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShutdownBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the inflated root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShutdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent only supplies layout parameters, and attachment
    // happens below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.shutdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShutdownBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block with id still holding that view's ID,
    // which skips the construction below.
    missingId: {
      id = R.id.errorTextView;
      TextView errorTextView = rootView.findViewById(id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.exitbutton;
      Button exitbutton = rootView.findViewById(id);
      if (exitbutton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.relocate;
      Button relocate = rootView.findViewById(id);
      if (relocate == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = rootView.findViewById(id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // The root view must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new ShutdownBinding((RelativeLayout) rootView, errorTextView, exitbutton,
          imageView, relocate, retry, textView);
    }
    // Turns the numeric ID of the first missing view into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
