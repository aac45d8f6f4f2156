package com.evdazo.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.evdazo.adapter.NetworkInfoPagerAdapter;
import com.evdazo.android.common.util.R;
import com.evdazo.android.common.util.databinding.NetworkInfoPopUpBinding;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Network information pop-up of the toolbar: the network page and, when paired to the mobility platform, its page.
 */
public class MclNetworkInfoDialog extends AppCompatDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final NetworkInfoPopUpBinding binding = NetworkInfoPopUpBinding.inflate(inflater, container, false);
        binding.viewPager.setAdapter(new NetworkInfoPagerAdapter(this));
        new TabLayoutMediator(binding.tabLayout, binding.viewPager,
                (tab, position) -> tab.setText(position == 0 ? R.string.network : R.string.mcl_platform)).attach();
        binding.buttonClose.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }
}
