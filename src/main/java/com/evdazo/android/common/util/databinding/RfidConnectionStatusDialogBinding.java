/*
 * Keeps typed references to every widget in the RFID connection status dialog layout, so callers
 * can reach them without repeated lookups. Both inflate methods build the tree from
 * R.layout.rfid_connection_status_dialog and pass its root to bind. bind is also the entry point
 * when the tree already exists: it finds each required child by ID and hands them all to the
 * private constructor. A binding is only ever created whole, since any absent child makes bind
 * throw instead of returning. The root must be a LinearLayout, because bind casts it.
 */
package com.evdazo.android.common.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.evdazo.android.common.util.R;

/**
 * Immutable once built: every field is final and set once by the private constructor, so inflate
 * or bind are the only ways to get an instance.
 */
public final class RfidConnectionStatusDialogBinding implements ViewBinding {
  /**
   * Top of the inflated tree, exposed through getRoot; bind passes the same object in as
   * voicePanelDialog.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonClose;

  @NonNull
  public final Button buttonDisconnect;

  @NonNull
  public final Button buttonReconnect;

  @NonNull
  public final Button buttonScanBt;

  @NonNull
  public final Button buttonScanQr;

  @NonNull
  public final View divider;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewScannedReader;

  @NonNull
  public final TextView textViewBtName;

  @NonNull
  public final TextView textViewMacAddress;

  @NonNull
  public final TextView textViewRfidAddonConnectionStatus;

  @NonNull
  public final TextView textViewRfidAddonVersion;

  @NonNull
  public final TextView textViewRfidReaderBatteryLabel;

  @NonNull
  public final TextView textViewRfidReaderBatteryValue;

  @NonNull
  public final TextView textViewRfidReaderLabel;

  @NonNull
  public final TextView textViewRfidReaderMacAddressLabel;

  @NonNull
  public final TextView textViewRfidReaderMacAddressValue;

  @NonNull
  public final TextView textViewRfidReaderStatus;

  /**
   * Not found by ID: bind assigns the root view itself here, so this field and getRoot return the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout voicePanelDialog;

  @NonNull
  public final AppCompatTextView voicePanelDialogTitle;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null before calling it.
   */
  private RfidConnectionStatusDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonClose, @NonNull Button buttonDisconnect,
      @NonNull Button buttonReconnect, @NonNull Button buttonScanBt, @NonNull Button buttonScanQr,
      @NonNull View divider, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewScannedReader, @NonNull TextView textViewBtName,
      @NonNull TextView textViewMacAddress, @NonNull TextView textViewRfidAddonConnectionStatus,
      @NonNull TextView textViewRfidAddonVersion, @NonNull TextView textViewRfidReaderBatteryLabel,
      @NonNull TextView textViewRfidReaderBatteryValue, @NonNull TextView textViewRfidReaderLabel,
      @NonNull TextView textViewRfidReaderMacAddressLabel,
      @NonNull TextView textViewRfidReaderMacAddressValue,
      @NonNull TextView textViewRfidReaderStatus, @NonNull LinearLayout voicePanelDialog,
      @NonNull AppCompatTextView voicePanelDialogTitle) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonDisconnect = buttonDisconnect;
    this.buttonReconnect = buttonReconnect;
    this.buttonScanBt = buttonScanBt;
    this.buttonScanQr = buttonScanQr;
    this.divider = divider;
    this.progressBar = progressBar;
    this.recyclerViewScannedReader = recyclerViewScannedReader;
    this.textViewBtName = textViewBtName;
    this.textViewMacAddress = textViewMacAddress;
    this.textViewRfidAddonConnectionStatus = textViewRfidAddonConnectionStatus;
    this.textViewRfidAddonVersion = textViewRfidAddonVersion;
    this.textViewRfidReaderBatteryLabel = textViewRfidReaderBatteryLabel;
    this.textViewRfidReaderBatteryValue = textViewRfidReaderBatteryValue;
    this.textViewRfidReaderLabel = textViewRfidReaderLabel;
    this.textViewRfidReaderMacAddressLabel = textViewRfidReaderMacAddressLabel;
    this.textViewRfidReaderMacAddressValue = textViewRfidReaderMacAddressValue;
    this.textViewRfidReaderStatus = textViewRfidReaderStatus;
    this.voicePanelDialog = voicePanelDialog;
    this.voicePanelDialogTitle = voicePanelDialogTitle;
  }

  /**
   * Returns the top-level view, which must be attached to a window or parent before any of the
   * bound widgets can appear.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no LayoutParams from a container and comes back detached.
   */
  @NonNull
  public static RfidConnectionStatusDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must not be null when attachToParent is true, because addView is then called on it
   * directly.
   */
  @NonNull
  public static RfidConnectionStatusDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while still giving false lets LayoutInflater build the root's LayoutParams
    // from the parent's type without attaching it. The explicit addView below then adds the view
    // exactly once.
    View root = inflater.inflate(R.layout.rfid_connection_status_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required ID not found under rootView, and
   * ClassCastException if rootView is not a LinearLayout.
   */
  @NonNull
  public static RfidConnectionStatusDialogBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break the error message can name the exact view
    // that was missing.
    int id;
    // Labelled block used as one exit for every failed lookup: a break skips the return and falls
    // through to the throw below. Example: if buttonClose is found but buttonDisconnect is not, id
    // still holds R.id.buttonDisconnect when the break runs, so that name is reported.
    missingId: {
      id = R.id.buttonClose;
      // findViewById searches the whole subtree below rootView, not only direct children, and
      // returns null when no view has this ID.
      ImageButton buttonClose = rootView.findViewById(id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonDisconnect;
      Button buttonDisconnect = rootView.findViewById(id);
      if (buttonDisconnect == null) {
        break missingId;
      }

      id = R.id.buttonReconnect;
      Button buttonReconnect = rootView.findViewById(id);
      if (buttonReconnect == null) {
        break missingId;
      }

      id = R.id.buttonScanBt;
      Button buttonScanBt = rootView.findViewById(id);
      if (buttonScanBt == null) {
        break missingId;
      }

      id = R.id.buttonScanQr;
      Button buttonScanQr = rootView.findViewById(id);
      if (buttonScanQr == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewScannedReader;
      RecyclerView recyclerViewScannedReader = rootView.findViewById(id);
      if (recyclerViewScannedReader == null) {
        break missingId;
      }

      id = R.id.textViewBtName;
      TextView textViewBtName = rootView.findViewById(id);
      if (textViewBtName == null) {
        break missingId;
      }

      id = R.id.textViewMacAddress;
      TextView textViewMacAddress = rootView.findViewById(id);
      if (textViewMacAddress == null) {
        break missingId;
      }

      id = R.id.textViewRfidAddonConnectionStatus;
      TextView textViewRfidAddonConnectionStatus = rootView.findViewById(id);
      if (textViewRfidAddonConnectionStatus == null) {
        break missingId;
      }

      id = R.id.textViewRfidAddonVersion;
      TextView textViewRfidAddonVersion = rootView.findViewById(id);
      if (textViewRfidAddonVersion == null) {
        break missingId;
      }

      id = R.id.textViewRfidReaderBatteryLabel;
      TextView textViewRfidReaderBatteryLabel = rootView.findViewById(id);
      if (textViewRfidReaderBatteryLabel == null) {
        break missingId;
      }

      id = R.id.textViewRfidReaderBatteryValue;
      TextView textViewRfidReaderBatteryValue = rootView.findViewById(id);
      if (textViewRfidReaderBatteryValue == null) {
        break missingId;
      }

      id = R.id.textViewRfidReaderLabel;
      TextView textViewRfidReaderLabel = rootView.findViewById(id);
      if (textViewRfidReaderLabel == null) {
        break missingId;
      }

      id = R.id.textViewRfidReaderMacAddressLabel;
      TextView textViewRfidReaderMacAddressLabel = rootView.findViewById(id);
      if (textViewRfidReaderMacAddressLabel == null) {
        break missingId;
      }

      id = R.id.textViewRfidReaderMacAddressValue;
      TextView textViewRfidReaderMacAddressValue = rootView.findViewById(id);
      if (textViewRfidReaderMacAddressValue == null) {
        break missingId;
      }

      id = R.id.textViewRfidReaderStatus;
      TextView textViewRfidReaderStatus = rootView.findViewById(id);
      if (textViewRfidReaderStatus == null) {
        break missingId;
      }

      // The root itself fills this role, so there is no lookup and no null check; a root of
      // another type fails here with ClassCastException.
      LinearLayout voicePanelDialog = (LinearLayout) rootView;

      // Looked up after the root cast, so a wrong root type is reported before a missing title.
      id = R.id.voicePanelDialogTitle;
      AppCompatTextView voicePanelDialogTitle = rootView.findViewById(id);
      if (voicePanelDialogTitle == null) {
        break missingId;
      }

      return new RfidConnectionStatusDialogBinding((LinearLayout) rootView, buttonClose,
          buttonDisconnect, buttonReconnect, buttonScanBt, buttonScanQr, divider, progressBar,
          recyclerViewScannedReader, textViewBtName, textViewMacAddress,
          textViewRfidAddonConnectionStatus, textViewRfidAddonVersion,
          textViewRfidReaderBatteryLabel, textViewRfidReaderBatteryValue, textViewRfidReaderLabel,
          textViewRfidReaderMacAddressLabel, textViewRfidReaderMacAddressValue,
          textViewRfidReaderStatus, voicePanelDialog, voicePanelDialogTitle);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
