/*
 * Wraps the seven child views of the fragment_unpairing layout in typed, final fields. Either
 * inflate overload builds the layout and passes its root to bind. bind finds the views in
 * declaration order and throws at the first absent one. Otherwise it hands them to the private
 * constructor, so a returned binding never holds a null view.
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

public final class FragmentUnpairingBinding implements ViewBinding {
  /**
   * The view given to bind, cast to RelativeLayout and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final Button menubutton;

  @NonNull
  public final Button showUnpairDialogButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final ImageView unpairingIcon;

  @NonNull
  public final RelativeLayout unpairingUi;

  private FragmentUnpairingBinding(@NonNull RelativeLayout rootView, @NonNull TextView infoText,
      @NonNull Button menubutton, @NonNull Button showUnpairDialogButton, @NonNull TextView title,
      @NonNull RelativeLayout titleBar, @NonNull ImageView unpairingIcon,
      @NonNull RelativeLayout unpairingUi) {
    this.rootView = rootView;
    this.infoText = infoText;
    this.menubutton = menubutton;
    this.showUnpairDialogButton = showUnpairDialogButton;
    this.title = title;
    this.titleBar = titleBar;
    this.unpairingIcon = unpairingIcon;
    this.unpairingUi = unpairingUi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnpairingBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root stays unattached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnpairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the layout's root rather than the parent, which
    // is what bind expects.
    View root = inflater.inflate(R.layout.fragment_unpairing, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnpairingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.infoText;
      TextView infoText = rootView.findViewById(id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.menubutton;
      Button menubutton = rootView.findViewById(id);
      if (menubutton == null) {
        break missingId;
      }

      id = R.id.show_unpair_dialog_button;
      // Assignment casts the found view to Button, so a view of another type with this id throws
      // ClassCastException rather than reaching the missing-id path.
      Button showUnpairDialogButton = rootView.findViewById(id);
      if (showUnpairDialogButton == null) {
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

      id = R.id.unpairing_icon;
      ImageView unpairingIcon = rootView.findViewById(id);
      if (unpairingIcon == null) {
        break missingId;
      }

      id = R.id.unpairingUi;
      RelativeLayout unpairingUi = rootView.findViewById(id);
      if (unpairingUi == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout, or this cast throws after all seven lookups
      // pass.
      return new FragmentUnpairingBinding((RelativeLayout) rootView, infoText, menubutton,
          showUnpairDialogButton, title, titleBar, unpairingIcon, unpairingUi);
    }
    // For example, if unpairing_icon is absent, the five lookups before it pass, id is
    // R.id.unpairing_icon, and its full resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
