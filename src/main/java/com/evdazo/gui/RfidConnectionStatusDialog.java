/*
 * Provides a dialog that shows the RFID add-on and reader connection state and lets the user find
 * and connect a reader. updateUI derives one Mode from the current reader object and the
 * isBtScanMode flag, then shows or hides every widget for that mode. Readers come from three
 * sources: the add-on's own scan, a Bluetooth LE scan, or a QR scan. All three sources lead to
 * connectToReader. A connection listener registered in onAttach and removed in onDetach calls
 * updateUI again on the UI thread whenever the reader connects or disconnects. The LE scan is
 * stopped on close and on detach.
 */
package com.evdazo.gui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.AbstractRfidReader;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.R;
import com.evdazo.android.common.util.databinding.RfidConnectionStatusDialogBinding;
import com.evdazo.android.common.util.device.permission.Permission;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.commons.addon.rfid.v3.VisibleReaderParcelable;
import com.evdazo.android.commons.addon.rfid.v4.IReaderConnectionListenerV4;
import com.evdazo.remotescreen.ScreenshotUtils;

import java.util.HashSet;
import java.util.Set;

public class RfidConnectionStatusDialog extends AppCompatDialogFragment {

    private static final String TAG = "RfidConnectionStatusDialog";

    // fields
    private boolean isBtScanMode = false;

    /**
     * Set in onCreateView. updateUI returns early while it is null, so mode changes that arrive
     * before the view exists are not drawn.
     */
    private RfidConnectionStatusDialogBinding binding;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * One adapter is shared by the add-on scan results and the LE scan callback; tapping a row
     * connects to that row's address.
     */
    private final ScannedRfidReaderAdapter adapter = new ScannedRfidReaderAdapter(address -> connectToReader(address));

    private enum Mode {
        /** RFID add on is not installed or not connected. No MclMobileReader can be detected,*/
        NO_ADDON,
        /** Only the add on had been detected. No MclMobileReader has connected yet. */
        NO_READER,
        /** in bluetooth LE scan mode*/
        SCAN_BT,
        /** A MclMobileReader has connected. */
        READER_CONNECTED;
    }

    /**
     * Spaces rows by spaceHeight pixels on every side except above the first row. For example,
     * with 4, row 0 gets (4, 0, 4, 4) and every later row gets (4, 4, 4, 4).
     */
    static class MarginItemDecoration extends RecyclerView.ItemDecoration {
        private final int spaceHeight;

        public MarginItemDecoration(int spaceHeight) {
            this.spaceHeight = spaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);
            if(parent.getChildAdapterPosition(view) == 0) {
                outRect.set(spaceHeight, 0, spaceHeight, spaceHeight);
            } else {
                outRect.set(spaceHeight, spaceHeight, spaceHeight, spaceHeight);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = RfidConnectionStatusDialogBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();

        binding.recyclerViewScannedReader.setAdapter(adapter);
        binding.recyclerViewScannedReader.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerViewScannedReader.addItemDecoration(new MarginItemDecoration(4));

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The scan flag is set and the UI redrawn before scanning, so the result list is visible
        // while entries arrive.
        binding.buttonScanBt.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity == null) return;

            isBtScanMode = true;
            updateUI();
            scanBt(activity);
        });

        binding.buttonScanQr.setOnClickListener(v -> scanQr());

        // Stopping the LE scan here, and again in onDetach, keeps leScanCallback from running
        // after the dialog is gone.
        binding.buttonClose.setOnClickListener(v -> {
            dismiss();
            stopScanBt();
        });

        binding.buttonDisconnect.setOnClickListener(v -> disconnectReader());

        binding.buttonReconnect.setOnClickListener(v -> reconnectToReader());

        updateUI();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // start observing reader connection
        try {
            AbstractRfidReader rfidReader = AbstractRfidReader.getRfidReader();
            if (rfidReader != null) {
                rfidReader.registerReaderConnectionListener(connectionListener);
            }
        } catch (AbstractRfidReader.NoActivatedRfidLicenseException ignore) {
            // rfid/emdk addon not installed, we know we will not use BT so do nothing, this is expected
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopScanBt();
        try {
            AbstractRfidReader rfidReader = AbstractRfidReader.getRfidReader();
            if (rfidReader != null) {
                rfidReader.unregisterReaderConnectionListener(connectionListener);
            }
        } catch (AbstractRfidReader.NoActivatedRfidLicenseException ignore) {
            // rfid/emdk addon not installed, we know we will not use BT so do nothing, this is expected
        }
    }

    /**
     * Mode priority: no reader object means NO_ADDON; a connected reader means READER_CONNECTED
     * even while isBtScanMode is set; otherwise the scan flag picks SCAN_BT over NO_READER. The
     * reader is looked up again on each call, so a failed lookup or a license exception both count
     * as no add-on.
     */
    private void updateUI() {
        // get rfid reader
        AbstractRfidReader rfidReader = null;
        try {
            rfidReader = AbstractRfidReader.getRfidReader();
        } catch (AbstractRfidReader.NoActivatedRfidLicenseException ignore) {} 

        if (binding == null) {
            Log.e(TAG, "No view bindings!"); // THIS SHOULD ALWAYS NOT HAPPEN!!!
            return;
        }

        Mode mode = (rfidReader == null) ? Mode.NO_ADDON :
                rfidReader.isReaderConnected() ? Mode.READER_CONNECTED :
                        (isBtScanMode) ? Mode.SCAN_BT : Mode.NO_READER;


        switch (mode) {
            case NO_ADDON: {
                binding.textViewRfidAddonConnectionStatus.setText(R.string.not_found);
                binding.textViewRfidAddonVersion.setText("");
                binding.textViewRfidReaderStatus.setText(R.string.addon_not_found);
                binding.textViewRfidReaderMacAddressLabel.setVisibility(View.GONE);
                binding.textViewRfidReaderMacAddressValue.setVisibility(View.GONE);
                binding.textViewRfidReaderBatteryLabel.setVisibility(View.GONE);
                binding.textViewRfidReaderBatteryValue.setVisibility(View.GONE);
                binding.recyclerViewScannedReader.setVisibility(View.GONE);
                binding.buttonScanBt.setVisibility(View.GONE);
                binding.buttonScanQr.setVisibility(View.GONE);
                binding.buttonDisconnect.setVisibility(View.GONE);
                binding.buttonReconnect.setVisibility(View.GONE);
                break;
            }
            case NO_READER: {
                binding.textViewRfidAddonConnectionStatus.setText(R.string.connected);
                binding.textViewRfidAddonVersion.setText("v" + rfidReader.getVersion());
                binding.textViewRfidReaderStatus.setText(R.string.no_reader_connected);
                binding.textViewRfidReaderMacAddressLabel.setVisibility(View.GONE);
                binding.textViewRfidReaderMacAddressValue.setVisibility(View.GONE);
                binding.textViewRfidReaderBatteryLabel.setVisibility(View.GONE);
                binding.textViewRfidReaderBatteryValue.setVisibility(View.GONE);
                binding.recyclerViewScannedReader.setVisibility(View.GONE);
                binding.buttonScanBt.setVisibility(View.VISIBLE);
                binding.buttonScanQr.setVisibility(View.VISIBLE);
                binding.buttonReconnect.setVisibility(View.VISIBLE);
                // Reconnect is shown but enabled only when the reader reports that a reconnect is
                // available.
                binding.buttonReconnect.setEnabled(rfidReader.isReconnectAvailable());
                binding.buttonDisconnect.setVisibility(View.GONE);
                break;
            }
            case SCAN_BT: {
                binding.textViewRfidAddonConnectionStatus.setText(R.string.connected);
                binding.textViewRfidAddonVersion.setText("v" + rfidReader.getVersion());
                binding.textViewRfidReaderStatus.setText(R.string.no_reader_connected);
                binding.textViewRfidReaderMacAddressLabel.setVisibility(View.GONE);
                binding.textViewRfidReaderMacAddressValue.setVisibility(View.GONE);
                binding.textViewRfidReaderBatteryLabel.setVisibility(View.GONE);
                binding.textViewRfidReaderBatteryValue.setVisibility(View.GONE);
                binding.recyclerViewScannedReader.setVisibility(View.VISIBLE);
                binding.recyclerViewScannedReader.setHasFixedSize(true);
                binding.buttonScanBt.setVisibility(View.GONE);
                binding.buttonScanQr.setVisibility(View.GONE);
                binding.buttonReconnect.setVisibility(View.GONE);
                binding.buttonDisconnect.setVisibility(View.GONE);
                break;
            }
            case READER_CONNECTED: {
                binding.textViewRfidAddonConnectionStatus.setText(R.string.connected);
                binding.textViewRfidAddonVersion.setText("v" + rfidReader.getVersion());
                binding.textViewRfidReaderStatus.setText(R.string.connected);
                binding.textViewRfidReaderMacAddressLabel.setVisibility(View.VISIBLE);
                binding.textViewRfidReaderMacAddressValue.setVisibility(View.VISIBLE);
                binding.textViewRfidReaderMacAddressValue.setText(rfidReader.getBluetoothAddress());
                binding.textViewRfidReaderBatteryLabel.setVisibility(View.VISIBLE);
                binding.textViewRfidReaderBatteryValue.setVisibility(View.VISIBLE);
                binding.textViewRfidReaderBatteryValue.setText(rfidReader.getBatteryLevel() + "%");
                binding.recyclerViewScannedReader.setVisibility(View.GONE);
                binding.buttonScanBt.setVisibility(View.GONE);
                binding.buttonScanQr.setVisibility(View.GONE);
                binding.buttonReconnect.setVisibility(View.GONE);
                binding.buttonDisconnect.setVisibility(View.VISIBLE);
                // Only this mode hides the progress bar that connectToReader shows, so it stays
                // visible until a connection is reported.
                binding.progressBar.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Asks the add-on for visible readers first. Any non-null array, even an empty one, replaces
     * the list and ends here without an LE scan. Only when there is no reader object, or
     * scanReaders returns null, does the list get cleared and an LE scan start. The LE scan is
     * passed to PermissionManager as the action to run after the GPS permission request.
     */
    private void scanBt(Activity activity) {
        // get rfid reader
        AbstractRfidReader rfidReader = null;
        try {
            rfidReader = AbstractRfidReader.getRfidReader();
        } catch (AbstractRfidReader.NoActivatedRfidLicenseException ignore) {} 

        if (rfidReader != null) {
            // try rfid wedge first
            VisibleReaderParcelable[] visibleReader = rfidReader.scanReaders();
            if (visibleReader != null) {
                adapter.clear();
                for (VisibleReaderParcelable reader : visibleReader) {
                    adapter.addItem(reader.getName(), reader.getAddress(), reader.getRssi());
                }
                return;
            }
        }
        // no rfid wedge or rfid wedge but no scans, try bluetooth LE scan
        adapter.clear();
        Set<Permission> permissions = new HashSet<>();
        permissions.add(Permission.GPS);
        PermissionManager.getInstance().requestPermissionsAndRun(activity, permissions, () -> {
            // Devices without Bluetooth have no default adapter, so the LE scan is skipped and the
            // list stays empty.
            if (bluetoothAdapter != null) {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        });
    }

    private void stopScanBt() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Uses the device scanner with the "DEFAULT_PROFILE" profile. The first argument of each scan
     * result is treated as the reader address and passed to connectToReader. The context must be
     * an MclAppContext, otherwise the cast throws. Without a scanner, the user gets a toast and
     * nothing is scanned.
     */
    private void scanQr() {
        AbstractScanner scanner = AbstractScanner.getScanner();
        Context context =  getContext();
        if (context == null) return;
        if  (scanner == null) {
            String msg = getString(R.string.no_scanner_found);
            Log.e(TAG, msg);
            Toast.makeText(context, R.string.no_scanner_found, Toast.LENGTH_LONG).show();
            return;
        }
        ScannerProfile profile =  ((MclAppContext)context).getMclProjectContext().getMclScannerProfileRepository().getProfile("DEFAULT_PROFILE");

        ScannerResultReceiver scanResultReceiver = new ScannerResultReceiver() {
            @Override public boolean scanPartial(String uuid, ScannerSymbology scannerSymbology, String s) {
                connectToReader(uuid);
                return true;
            }
            @Override public boolean scanComplete(String uuid, ScannerSymbology scannerSymbology, String s) {
                connectToReader(uuid);
                return true;
            }
            // The scan is started explicitly below, not by the trigger.
            @Override public boolean isAutoTrigger() { return false; }
            @Override public Context getContext() { return getActivity(); } // get called using the context, not scannerlib context
            @Override public void onTriggerRelease() { }
        };
        // The receiver and profile are prepared before doScan is called with the same pair.
        scanner.prepareForScan(scanResultReceiver, profile);
        scanner.doScan(scanResultReceiver, profile);
        return;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        // Registered here with the dialog and removed in dismiss, before the view goes away.
        ScreenshotUtils.addView(getDialog(), view);
    }

    @Override
    public void dismiss() {
        ScreenshotUtils.removeView(getDialog(), getView());
        super.dismiss();
    }

    /**
     * A successful connect call only shows the progress bar; the UI switches mode later, when the
     * listener's onConnect calls updateUI. An IllegalArgumentException from connect is logged and
     * its message shown in a toast.
     */
    private void connectToReader(String uuid) {
        try {
            AbstractRfidReader rfidReader = AbstractRfidReader.getRfidReader();
            if (rfidReader != null) {
                if (rfidReader.connect(uuid).isSuccess()) {
                    binding.progressBar.setVisibility(View.VISIBLE);
                } else {
                    // connection failure
                    Toast.makeText(getContext(), "Connection failed", Toast.LENGTH_LONG).show();
                }
            }
        }catch (AbstractRfidReader.NoActivatedRfidLicenseException ignore) {
            // should never happen because when we reach here, the rfid add-on is definitely installed!!!
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void disconnectReader() {
        try {
            AbstractRfidReader rfidReader = AbstractRfidReader.getRfidReader();
            if (rfidReader != null) {
                // The result is checked only to report failure; the redraw comes from the
                // listener's onDisconnect.
                if (!rfidReader.disconnect().isSuccess()) {
                    Toast.makeText(getContext(), "Disconnection failed", Toast.LENGTH_LONG).show();
                }
            }
        }catch (AbstractRfidReader.NoActivatedRfidLicenseException ignore) {
            // should never happen because when we reach here, the rfid add-on is definitely installed!!!
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void reconnectToReader() {
        try {
            AbstractRfidReader rfidReader = AbstractRfidReader.getRfidReader();
            if (rfidReader != null) {
                rfidReader.reconnect();
            }
        }catch (AbstractRfidReader.NoActivatedRfidLicenseException ignore) {
            // should never happen because when we reach here, the rfid add-on is definitely installed!!!
        }
    }

    // *****************************************************************************************************************
    // inner class
    // *****************************************************************************************************************

    private final IReaderConnectionListenerV4.Stub connectionListener = new IReaderConnectionListenerV4.Stub() {
        @Override public void onConnect(boolean success) {
            isBtScanMode = false;
            Activity activity = getActivity();
            if (activity != null) {
                // The redraw is posted to the UI thread because updateUI touches views.
                activity.runOnUiThread(() -> updateUI());
            }
        }

        @Override public void onDisconnect(boolean success) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> updateUI());
            }
        }
    };

    /**
     * Devices that report no name are skipped. Repeated callbacks for the same address replace its
     * row in the adapter rather than adding another, because the adapter removes duplicates.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, bytes) -> {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(() -> {
            if (device.getName() != null) {
                adapter.addItem(device.getName(), device.getAddress(), rssi);
            }
        });
    };
}
