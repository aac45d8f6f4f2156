/*
 * Wraps the fifteen child views of the fragment_pairing layout in typed, final fields, including
 * two EditText fields and several buttons and text views. Either inflate overload builds the
 * layout and passes its root to bind, which may also be given an existing tree. bind looks the
 * views up one at a time in the order the fields are declared. It stops at the first absent one
 * and throws with its resource name. Only when all are found does it call the private constructor,
 * so a returned binding never holds a null view.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.mcllauncher.R;

public final class FragmentPairingBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to RelativeLayout; getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText accountCode;

  @NonNull
  public final EditText accountDomain;

  @NonNull
  public final LinearLayout accountDomainContainer;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView hideAdvancedLink;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button manualPairing;

  @NonNull
  public final Button menubutton;

  @NonNull
  public final RelativeLayout pairingUi;

  @NonNull
  public final TextView pinCodeText;

  @NonNull
  public final TextView remaingTime;

  @NonNull
  public final TextView showAdvancedLink;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  /**
   * Called only from bind once all fifteen lookups succeed; each field is then fixed for the
   * binding's lifetime.
   */
  private FragmentPairingBinding(@NonNull RelativeLayout rootView, @NonNull EditText accountCode,
      @NonNull EditText accountDomain, @NonNull LinearLayout accountDomainContainer,
      @NonNull Button cancelButton, @NonNull TextView errorMessage,
      @NonNull TextView hideAdvancedLink, @NonNull TextView infoText,
      @NonNull Button manualPairing, @NonNull Button menubutton, @NonNull RelativeLayout pairingUi,
      @NonNull TextView pinCodeText, @NonNull TextView remaingTime,
      @NonNull TextView showAdvancedLink, @NonNull TextView title,
      @NonNull RelativeLayout titleBar) {
    this.rootView = rootView;
    this.accountCode = accountCode;
    this.accountDomain = accountDomain;
    this.accountDomainContainer = accountDomainContainer;
    this.cancelButton = cancelButton;
    this.errorMessage = errorMessage;
    this.hideAdvancedLink = hideAdvancedLink;
    this.infoText = infoText;
    this.manualPairing = manualPairing;
    this.menubutton = menubutton;
    this.pairingUi = pairingUi;
    this.pinCodeText = pinCodeText;
    this.remaingTime = remaingTime;
    this.showAdvancedLink = showAdvancedLink;
    this.title = title;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout parameters from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: with it set, the inflater would return the parent, but bind
    // needs the layout's own root.
    View root = inflater.inflate(R.layout.fragment_pairing, parent, false);
    // parent must be non-null when attachToParent is true, as addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the whole tree under the root, so these views may sit at any depth below
   * it.
   */
  @NonNull
  public static FragmentPairingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.account_code;
      // The result is cast to EditText on assignment, so a view of another type under this id
      // throws ClassCastException instead of taking the missing-id path.
      EditText accountCode = rootView.findViewById(id);
      if (accountCode == null) {
        break missingId;
      }

      id = R.id.account_domain;
      EditText accountDomain = rootView.findViewById(id);
      if (accountDomain == null) {
        break missingId;
      }

      id = R.id.account_domain_container;
      LinearLayout accountDomainContainer = rootView.findViewById(id);
      if (accountDomainContainer == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = rootView.findViewById(id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.hide_advanced_link;
      TextView hideAdvancedLink = rootView.findViewById(id);
      if (hideAdvancedLink == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.manualPairing;
      Button manualPairing = rootView.findViewById(id);
      if (manualPairing == null) {
        break missingId;
      }

      id = R.id.menubutton;
      Button menubutton = rootView.findViewById(id);
      if (menubutton == null) {
        break missingId;
      }

      id = R.id.pairingUi;
      RelativeLayout pairingUi = rootView.findViewById(id);
      if (pairingUi == null) {
        break missingId;
      }

      id = R.id.pinCodeText;
      TextView pinCodeText = rootView.findViewById(id);
      if (pinCodeText == null) {
        break missingId;
      }

      id = R.id.remaingTime;
      TextView remaingTime = rootView.findViewById(id);
      if (remaingTime == null) {
        break missingId;
      }

      id = R.id.show_advanced_link;
      TextView showAdvancedLink = rootView.findViewById(id);
      if (showAdvancedLink == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleBar;
      RelativeLayout titleBar = rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout; otherwise this cast throws ClassCastException
      // even though every lookup passed.
      return new FragmentPairingBinding((RelativeLayout) rootView, accountCode, accountDomain,
          accountDomainContainer, cancelButton, errorMessage, hideAdvancedLink, infoText,
          manualPairing, menubutton, pairingUi, pinCodeText, remaingTime, showAdvancedLink, title,
          titleBar);
    }
    // For example, if the layout lacks manualPairing, the first seven lookups pass and id holds
    // R.id.manualPairing. getResourceName then turns it into the package:type/entry name in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // Because this throws, no partly filled binding ever reaches the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
