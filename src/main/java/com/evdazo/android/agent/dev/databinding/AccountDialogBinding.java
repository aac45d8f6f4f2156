/*
 * Gives typed access to the account_dialog layout. inflate builds the views from the layout
 * resource and hands the root to bind, which finds the two EditText children by id and keeps them
 * with the root in one immutable holder. A root that is not a LinearLayout, or a layout without
 * either field, makes bind fail.
 */
package com.evdazo.android.agent.dev.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.agent.dev.R;

public final class AccountDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText accountId;

  @NonNull
  public final EditText accountPassword;

  private AccountDialogBinding(@NonNull LinearLayout rootView, @NonNull EditText accountId,
      @NonNull EditText accountPassword) {
    this.rootView = rootView;
    this.accountId = accountId;
    this.accountPassword = accountPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with false so the inflater can size the root with the parent's layout
    // params without attaching it. Attaching is left to the addView below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.account_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountDialogBinding bind(@NonNull View rootView) {
    // Holds the id of the latest lookup, so after a break it names the first view found missing,
    // e.g. accountPassword when only that field is absent.
    int id;
    missingId: {
      id = R.id.accountId;
      EditText accountId = rootView.findViewById(id);
      if (accountId == null) {
        break missingId;
      }

      id = R.id.accountPassword;
      EditText accountPassword = rootView.findViewById(id);
      if (accountPassword == null) {
        break missingId;
      }

      return new AccountDialogBinding((LinearLayout) rootView, accountId, accountPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
