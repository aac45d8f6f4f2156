/*
 * Binds the views of the fragment_mobility_platform_info layout to typed final fields, so callers
 * reach the account, last-contact and message text views and the last-contact icon without
 * repeated lookups. Both inflate overloads inflate the layout unattached and pass its root to
 * bind. bind resolves every child by ID and either builds the instance or throws, naming the first
 * child it could not find. Instances hold no other state.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

/**
 * Every public field is non-null, because bind never reaches the constructor when any of the nine
 * lookups fails.
 */
@SuppressWarnings("ALL")
public final class FragmentMobilityPlatformInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView accountLabel;

  @NonNull
  public final TextView accountValue;

  @NonNull
  public final ImageView iconLastContact;

  @NonNull
  public final TextView lastContactDate;

  @NonNull
  public final TextView lastContactElapsedTime;

  @NonNull
  public final TextView lastContactLabel;

  @NonNull
  public final TextView lastContactTime;

  @NonNull
  public final TextView mobilityPlatformLabel;

  @NonNull
  public final TextView mpMessage;

  /**
   * Private, so every instance has to pass through bind's checks; it only stores views that are
   * already resolved.
   */
  private FragmentMobilityPlatformInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView accountLabel, @NonNull TextView accountValue,
      @NonNull ImageView iconLastContact, @NonNull TextView lastContactDate,
      @NonNull TextView lastContactElapsedTime, @NonNull TextView lastContactLabel,
      @NonNull TextView lastContactTime, @NonNull TextView mobilityPlatformLabel,
      @NonNull TextView mpMessage) {
    this.rootView = rootView;
    this.accountLabel = accountLabel;
    this.accountValue = accountValue;
    this.iconLastContact = iconLastContact;
    this.lastContactDate = lastContactDate;
    this.lastContactElapsedTime = lastContactElapsedTime;
    this.lastContactLabel = lastContactLabel;
    this.lastContactTime = lastContactTime;
    this.mobilityPlatformLabel = mobilityPlatformLabel;
    this.mpMessage = mpMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent with false means the root gets no parent layout params and is attached nowhere.
   */
  @NonNull
  public static FragmentMobilityPlatformInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMobilityPlatformInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root itself rather
    // than the parent, and bind receives that root. The parent only supplies layout params here,
    // and attaching is done by hand below. A caller passing true must supply a non-null parent.
    View root = inflater.inflate(R.layout.fragment_mobility_platform_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMobilityPlatformInfoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing ID is reported below.
    int id;
    // A break from this labeled block skips the return and falls to the throw, with id still
    // holding the last ID tried. For example, if accountLabel and accountValue resolve but
    // iconLastContact does not, the message names iconLastContact's resource. Reordering the
    // lookups changes which missing view gets reported.
    missingId: {
      id = R.id.accountLabel;
      TextView accountLabel = rootView.findViewById(id);
      if (accountLabel == null) {
        break missingId;
      }

      id = R.id.accountValue;
      TextView accountValue = rootView.findViewById(id);
      if (accountValue == null) {
        break missingId;
      }

      id = R.id.iconLastContact;
      ImageView iconLastContact = rootView.findViewById(id);
      if (iconLastContact == null) {
        break missingId;
      }

      id = R.id.lastContactDate;
      TextView lastContactDate = rootView.findViewById(id);
      if (lastContactDate == null) {
        break missingId;
      }

      id = R.id.lastContactElapsedTime;
      TextView lastContactElapsedTime = rootView.findViewById(id);
      if (lastContactElapsedTime == null) {
        break missingId;
      }

      id = R.id.lastContactLabel;
      TextView lastContactLabel = rootView.findViewById(id);
      if (lastContactLabel == null) {
        break missingId;
      }

      id = R.id.lastContactTime;
      TextView lastContactTime = rootView.findViewById(id);
      if (lastContactTime == null) {
        break missingId;
      }

      id = R.id.mobilityPlatformLabel;
      TextView mobilityPlatformLabel = rootView.findViewById(id);
      if (mobilityPlatformLabel == null) {
        break missingId;
      }

      id = R.id.mpMessage;
      TextView mpMessage = rootView.findViewById(id);
      if (mpMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with a ClassCastException instead of the missing-view exception.
      return new FragmentMobilityPlatformInfoBinding((ConstraintLayout) rootView, accountLabel,
          accountValue, iconLastContact, lastContactDate, lastContactElapsedTime, lastContactLabel,
          lastContactTime, mobilityPlatformLabel, mpMessage);
    }
    // Turns the numeric ID into its full resource name, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
