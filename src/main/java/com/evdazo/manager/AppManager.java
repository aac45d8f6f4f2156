/*
 * Adapts the screen-pin app manager base class for a device whose API has no silent install,
 * uninstall or default-launcher support: those calls only log an error, and the reported vendor
 * software version and label come from the barcode scanner API.
 */
package com.evdazo.manager;

import android.content.Context;
import android.util.Log;

import com.evdazo.android.common.util.AbstractScreenPinAppManager;
import com.evdazo.scanner.ScannerImpl;

public class AppManager extends AbstractScreenPinAppManager {

  @Override
  public void initialize(Context context) {
    super.initialize(context);
  }

  @Override
  public int installApp(String appFullPath) {
    Log.e("MclDroidJava", "Silent install app with imc api not supported");
    // Nothing is installed; the same value 1 is returned by uninstallApp for its unsupported case.
    return 1;
  }

  @Override
  public int uninstallApp(String packageName) {
    Log.e("MclDroidJava", "Silent uninstall app with imc api not supported");
    return 1;
  }

  @Override
  public void setDefaultLauncher(String packageName) {
    Log.e("MclDroidJava", "setDefaultLauncher with imc api not supported");
  }

  @Override
  public String getConstructorSoftwareVersion() {
    // The version string is whatever the scanner implementation reports for its barcode API.
    return ScannerImpl.getBarcodeApiVersion();
  }

  @Override
  public String getConstructorSoftwareLabel() {
    return "Barcode API";
  }

}
