/*
 * A dialog that shows a pairing barcode bitmap, or a warning message with a warning style when no
 * bitmap is given. With a bitmap, once the dialog is shown it polls NamedVariableProvider's serial
 * scanner state every second and dismisses itself as soon as the value is not 1. Any dismissal,
 * whether by back, an outside touch, the close icon or the watcher, clears the pending poll.
 */
package com.evdazo.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;

public class SerialScannerPairingDialog extends Dialog {

  private Bitmap code128;
  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * The first run is posted one second after the dialog is shown; each run that still sees pairing
   * posts the next one.
   */
  Runnable pairingWatcher = new Runnable() {
    @Override
    public void run() {
      // state 1 means pairing is still in progress
      if (NamedVariableProvider.getInstance().getSerialScannerState() != 1) {
        dismiss();
      } else {
        handler.postDelayed(this, 1000);
      }
    }
  };

  public SerialScannerPairingDialog(final Context context, Bitmap code128) {
    // A null bitmap selects the warning style, matching the warning message that onCreate shows in
    // that case.
    super(context, code128 == null ? R.style.VoiceWarningDialog : R.style.VoiceInfoDialog);
    this.code128 = code128;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.serial_scanner_pairing);
    // The barcode view and the warning message are shown exclusively, each keyed on whether
    // code128 is null.
    findViewById(R.id.code128).setVisibility(code128 == null ? View.GONE : View.VISIBLE);
    findViewById(R.id.mac_not_available_warning_message).setVisibility(code128 == null ? View.VISIBLE : View.GONE);
    findViewById(R.id.close_icon).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Routes through the back-key path, which cancels and so dismisses the dialog, because it
        // is cancelable.
        onBackPressed();
      }
    });

    // Without a barcode no watcher is started, so the dialog stays open until the user closes it.
    if (code128 != null) {
      ((ImageView) findViewById(R.id.code128)).setImageBitmap(code128);
      setOnShowListener(new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          handler.postDelayed(pairingWatcher, 1000);
        }
      });
    }

    setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(final DialogInterface dialogInterface) {
        // Removes the scheduled watcher so it cannot call dismiss again after the dialog is gone.
        handler.removeCallbacksAndMessages(null);
      }
    });

  }
}
