/*
 * Wraps the four views of the fragment_pager layout (dotslayout, modal, pager and toolbar) in
 * typed, final fields. Either inflate overload builds the layout and hands its root to bind. bind
 * looks the four up in that order and throws naming the first absent one, so a returned binding
 * never holds a null view.
 */
package com.evdazo.android.mcllauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.pairing.DotsLayout;
import com.evdazo.gui.MclToolBar1;

public final class FragmentPagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final DotsLayout dotslayout;

  @NonNull
  public final RelativeLayout modal;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final MclToolBar1 toolbar;

  private FragmentPagerBinding(@NonNull RelativeLayout rootView, @NonNull DotsLayout dotslayout,
      @NonNull RelativeLayout modal, @NonNull ViewPager pager, @NonNull MclToolBar1 toolbar) {
    this.rootView = rootView;
    this.dotslayout = dotslayout;
    this.modal = modal;
    this.pager = pager;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the layout's own root; a given parent is used only for
    // layout parameters.
    View root = inflater.inflate(R.layout.fragment_pager, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPagerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id.
    int id;
    missingId: {
      id = R.id.dotslayout;
      DotsLayout dotslayout = rootView.findViewById(id);
      if (dotslayout == null) {
        break missingId;
      }

      id = R.id.modal;
      RelativeLayout modal = rootView.findViewById(id);
      if (modal == null) {
        break missingId;
      }

      id = R.id.pager;
      // The found view is cast to ViewPager on assignment, so a differently typed view with this
      // id throws ClassCastException.
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MclToolBar1 toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException after all
      // four lookups succeed.
      return new FragmentPagerBinding((RelativeLayout) rootView, dotslayout, modal, pager, toolbar);
    }
    // For example, with toolbar absent, the first three lookups pass, id is R.id.toolbar, and its
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
