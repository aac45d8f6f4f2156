package com.evdazo.android.common.util.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdazo.android.common.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResLayoutsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void rfidConnectionStatusDialogLayoutInflatesThroughItsBinding() {
		// as RfidConnectionStatusDialog.onCreateView does it
		FrameLayout container = new FrameLayout(context);
		RfidConnectionStatusDialogBinding binding =
				RfidConnectionStatusDialogBinding.inflate(LayoutInflater.from(context), container, false);

		assertSame(binding.getRoot(), binding.voicePanelDialog);
		assertEquals(0, container.getChildCount());
		assertSame(binding.recyclerViewScannedReader, binding.getRoot().findViewById(R.id.recyclerViewScannedReader));
		assertTrue(binding.recyclerViewScannedReader instanceof RecyclerView);
		assertSame(binding.buttonScanBt, binding.getRoot().findViewById(R.id.buttonScanBt));
		assertSame(binding.voicePanelDialogTitle, binding.getRoot().findViewById(R.id.voicePanelDialogTitle));

		binding.textViewRfidReaderStatus.setText(R.string.no_reader_connected);
		assertEquals("No reader connected", binding.textViewRfidReaderStatus.getText().toString());
	}

	@Test
	public void layoutsInflatedWithoutBindingCarryTheRootIdsTheCodeLooksUp() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// MclInstallDirObserver: d.findViewById(R.id.infoDialogRoot) as a ViewGroup, R.id.popupTitle as a TextView
		View info = inflater.inflate(com.evdazo.android.mcllauncher.R.layout.info_dialog, null);
		assertTrue(info.findViewById(com.evdazo.android.mcllauncher.R.id.infoDialogRoot) instanceof LinearLayout);
		assertTrue(info.findViewById(com.evdazo.android.mcllauncher.R.id.popupTitle) instanceof TextView);
		// StagingActivity: findViewById(R.id.server_error_popup_root).getParent(), then its ok_button
		ViewGroup parent = new FrameLayout(context);
		inflater.inflate(com.evdazo.android.mcllauncher.R.layout.server_error_popup, parent);
		View popup = parent.findViewById(com.evdazo.android.mcllauncher.R.id.server_error_popup_root);
		assertSame(parent, popup.getParent());
		assertTrue(popup.findViewById(com.evdazo.android.mcllauncher.R.id.ok_button) instanceof android.widget.Button);
	}
}
