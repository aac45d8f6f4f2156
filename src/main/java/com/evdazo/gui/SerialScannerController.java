/*
 * Holds one process-wide serial scanner controller and its pairing state, and broadcasts
 * STATE_CHANGED whenever the controller or its state changes. The static getCurrentState and
 * setCurrentState go through Holder. With no controller installed, reads report UNAVAILABLE and
 * writes are kept in initialState, which each controller built later takes as its starting state.
 * Installing a controller with set terminates the previous one before replacing it, and then
 * broadcasts.
 */
package com.evdazo.gui;

import android.content.Intent;
import android.view.View;

import com.evdazo.android.MclAndroidApplication;

public abstract class SerialScannerController {
  public static final String STATE_CHANGED = "serial.scanner.state.changed.ACTION";

  public enum SERIAL_SCANNER_STATE {
    PAIRED,
    UNPAIRED,
    PAIRING_IN_PROGRESS,
    UNAVAILABLE;
  }

  /**
   * Stores a state written while no controller is installed; it is read when a controller instance
   * is constructed.
   */
  private static SERIAL_SCANNER_STATE initialState = SERIAL_SCANNER_STATE.UNAVAILABLE;

  static public SERIAL_SCANNER_STATE getCurrentState() {
    return Holder.get() == null ? SERIAL_SCANNER_STATE.UNAVAILABLE : Holder.get().getState();
  }

  static public void setCurrentState(SERIAL_SCANNER_STATE state) {
    if (Holder.get() == null) {
      initialState = state;
    } else {
      Holder.get().setState(state);
    }
  }

  public abstract boolean canUnpair();

  public abstract boolean canInitiatePairing();

  public abstract void unpair(final View view);

  public abstract void initiatePairing(final View view);

  public abstract void terminate();

  public abstract void performIndicatorClick(final View view);

  /**
   * Holder.set runs first, so the broadcast goes out only after the old controller is terminated
   * and the new one is current.
   */
  public static void set(SerialScannerController controller) {
    Holder.set(controller);
    MclAndroidApplication.getAppContext().sendBroadcast(new Intent(STATE_CHANGED));
  }

  public static SerialScannerController get() {
    return Holder.get();
  }

  /**
   * Copies initialState at construction, so a state set before any controller existed carries over
   * to the new controller.
   */
  private SERIAL_SCANNER_STATE state = initialState;

  public SERIAL_SCANNER_STATE getState() {
    return state;
  }

  public void setState(SERIAL_SCANNER_STATE state) {
    this.state = state;
    MclAndroidApplication.getAppContext().sendBroadcast(new Intent(STATE_CHANGED));
  }


  public static class Holder {
    private static SerialScannerController current;

    public static SerialScannerController get() {
      return current;
    }

    public static void set(SerialScannerController serialScannerController) {
      // Terminates the outgoing controller before it is replaced; the first set call has none to
      // terminate.
      if (current != null) {
        current.terminate();
      }

      current = serialScannerController;
    }
  }
}
