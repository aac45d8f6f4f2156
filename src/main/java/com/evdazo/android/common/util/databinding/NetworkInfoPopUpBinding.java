/*
 * Binds the network_info_pop_up layout, in which only the close button is checked. The divider,
 * the two fragment containers, the tab layout and the view pager are looked up without checks and
 * may be null. The inflate overloads delegate to bind. bind throws only when the close button is
 * missing.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.evdazo.android.common.util.R;

@SuppressWarnings("ALL")
public final class NetworkInfoPopUpBinding implements ViewBinding {
  /**
   * Kept as a plain View and never cast, so bind accepts a root of any type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton buttonClose;

  /**
   * This and the following nullable fields stay null when the layout has no view with that ID, so
   * callers must null-check before use.
   */
  @Nullable
  public final View divider;

  @Nullable
  public final FrameLayout mobilityPlatformInfoFragment;

  @Nullable
  public final FrameLayout networkInfoFragment;

  @Nullable
  public final TabLayout tabLayout;

  @Nullable
  public final ViewPager2 viewPager;

  private NetworkInfoPopUpBinding(@NonNull View rootView, @NonNull ImageButton buttonClose,
      @Nullable View divider, @Nullable FrameLayout mobilityPlatformInfoFragment,
      @Nullable FrameLayout networkInfoFragment, @Nullable TabLayout tabLayout,
      @Nullable ViewPager2 viewPager) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.divider = divider;
    this.mobilityPlatformInfoFragment = mobilityPlatformInfoFragment;
    this.networkInfoFragment = networkInfoFragment;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkInfoPopUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NetworkInfoPopUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; when attachToParent is true the root is added by hand, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.network_info_pop_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NetworkInfoPopUpBinding bind(@NonNull View rootView) {
    // Only the close button is required; the other views may be absent in some layout variants.
    int id;
    // buttonClose is the only check that can break here, so any exception always names the close
    // button's ID.
    missingId: {
      id = R.id.buttonClose;
      ImageButton buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      // No null check follows these lookups; a missing view becomes a null field instead of an
      // exception.
      View divider = rootView.findViewById(R.id.divider);

      FrameLayout mobilityPlatformInfoFragment = rootView.findViewById(R.id.mobilityPlatformInfoFragment);

      FrameLayout networkInfoFragment = rootView.findViewById(R.id.networkInfoFragment);

      TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);

      ViewPager2 viewPager = rootView.findViewById(R.id.viewPager);

      // The root goes in uncast, unlike bindings that require a specific layout type.
      return new NetworkInfoPopUpBinding(rootView, buttonClose, divider, mobilityPlatformInfoFragment,
          networkInfoFragment, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
