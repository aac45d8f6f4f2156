/*
 * Supplies the fragments for ViewPager2 tabs. The network info tab is always present. The mobility
 * platform tab is added only when CloudUtils.isPairedMP4() returns true.
 */
package com.evdazo.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.gui.MobilityPlatformInfoFragment;
import com.evdazo.gui.NetworkInfoFragment;

/**
 * Adapter class constructs and returns the appropriate fragment for each tab.
 */
public class NetworkInfoPagerAdapter extends FragmentStateAdapter
{
  public NetworkInfoPagerAdapter(Fragment fragment) {
    super(fragment);
  }

  @Override
  public Fragment createFragment(int i) {
    switch(i)
    {
      case 0:
        return new NetworkInfoFragment();
      case 1:
        return new MobilityPlatformInfoFragment();
      default:
        // Only positions 0 and 1 have fragments, so any other index, such as 2 or -1, throws.
        throw new IllegalArgumentException(String.format("position %d is out of bound.", i));
    }
  }

  @Override
  public int getItemCount()
  {
    // The pairing is re-checked on each call, so position 1 is reachable only while isPairedMP4()
    // returns true.
    return CloudUtils.isPairedMP4() ? 2 : 1;
  }
}
