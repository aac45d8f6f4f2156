/*
 * Builds an Intent from positional parameters and starts an activity, optionally waiting for its
 * result. The constructor reads: 1 the action, 2 a data URI after alias handling, 3 a MIME type, 4
 * package and class as sub-items 0 and 1, 5 comma-separated categories, 6 flags, 7 whether a
 * result is expected, then triples of extra key, type and value from 8. execute assembles the
 * Intent and, when a result is expected and a BAR is pending on this thread, starts it through
 * ServiceActivity.startForResults, forwards the result to that BAR and then releases it.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.evdazo.android.commonsplugin.CommonsPlugin;
import com.evdazo.util.InstructionUtil;
import com.evdazo.util.ServiceActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BSA Instruction
 */
public class BSAStartActivityFromAgentInstruction extends AbstractInstruction {
  /**
   * Short names that are mapped to Intent's ACTION_ constants by reflection; "VIEW" becomes the
   * value of Intent.ACTION_VIEW, while a full action string not in this list is used as given.
   */
  private static final List<String> knownActions = Arrays.asList("MAIN", "VIEW", "ATTACH_DATA", "EDIT", "PICK", "CHOOSER", "GET_CONTENT", "DIAL", "CALL", "SEND", "SENDTO", "ANSWER", "INSERT", "DELETE", "RUN", "SYNC", "PICK_ACTIVITY", "SEARCH", "WEB_SEARCH", "FACTORY_TEST");
  private static final List<String> knownCategories = Arrays.asList("DEFAULT", "BROWSABLE", "TAB", "ALTERNATIVE", "SELECTED_ALTERNATIVE", "LAUNCHER", "INFO", "HOME", "PREFERENCE", "TEST", "CAR_DOCK", "DESK_DOCK", "LE_DESK_DOCK", "HE_DESK_DOCK", "CAR_MODE", "APP_MARKET");
  private Uri data;
  private String action;
  private String mimeType;
  private String packageName;
  private String className;
  private List<String> categories = new ArrayList<String>();
  private int flags;
  private boolean expectingResult;
  private Bundle extras = new Bundle();

  public BSAStartActivityFromAgentInstruction(final SmartCollection instruction) {
    super(instruction);

      this.action = instruction.safeGetString(1, "android.intent.action.VIEW");
      if (knownActions.contains(action)) {
        try {
          // A lookup failure is turned into a SyntaxErrorException against parameter 1.
          this.action = (String) Intent.class.getField("ACTION_" + action).get(Intent.class);
        }
        catch (IllegalAccessException e) {
          throw new SyntaxErrorException(1, action + " cannot be resolved");
        }
        catch (NoSuchFieldException e) {
          throw new SyntaxErrorException(1, action + " cannot be resolved");
        }
      }
      String datStr = instruction.safeGetString(2, "");

      // An empty data string leaves data null, so the Intent carries no URI.
      if (datStr.length() > 0) {
        this.data = Uri.parse(InstructionUtil.handleAliases(datStr));
      }
      this.mimeType = instruction.safeGetString(3, null);
      this.packageName = instruction.safeGetString(4, 0, null);
      this.className = instruction.safeGetString(4, 1, null);
      String cat = instruction.safeGetString(5, "");
      if (cat.length() > 0) {
        String[] catArr = cat.split(",");
        resolveCategories(catArr);
      }
      this.flags = instruction.safeGetInt(6, 0);
      this.expectingResult = instruction.safeGetBoolean(7, false);
      // Each extra is a key, a type code defaulting to "S" and a value defaulting to null, added
      // to the bundle by InstructionUtil.populateIntent.
      for (int ndx = 8; ndx < instruction.size(); ndx += 3) {
        InstructionUtil.populateIntent(extras, instruction.getString(ndx), instruction.safeGetString(ndx + 1, "S"), instruction.safeGetString(ndx + 2, null));
      }

  }

  @Override
  public void execute(Context ctx, final MclEnvironment theEnv) {
    Intent mainIntent = new Intent();
    mainIntent.setAction(action);
    // setDataAndType is used only when a MIME type was given, because Intent.setData clears any
    // type set before.
    if (mimeType == null) {
      mainIntent.setData(data);
    }
    else {
      mainIntent.setDataAndType(data, mimeType);
    }
    // Package plus class gives an explicit component; a package alone only restricts resolution to
    // that package; a class without a package is ignored.
    if (packageName != null) {
      if (className != null) {
        mainIntent.setComponent(new ComponentName(packageName, className));
      }
      else {
        mainIntent.setPackage(packageName);
      }
    }
    for (String category : categories) {
      mainIntent.addCategory(category);
    }

    // Script flags are kept and OR'd with NEW_TASK, which Android needs when starting an activity
    // from a non-activity context, and with both URI grant flags.
    mainIntent.addFlags(flags);

    // Enforce FLAG_ACTIVITY_NEW_TASK
    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    mainIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    mainIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    //Intent extras
    if (extras.size() > 0) {
      mainIntent.putExtras(extras);
    }

    // The pending BAR is consumed even when no result is expected, so any BSA clears this thread's
    // slot.
    final BARResultFromAgentInstruction barResultFromAgentInstruction = CommonsPlugin.getInstance().consumeLatestBar();
    if (!expectingResult || barResultFromAgentInstruction == null) {
      ctx.startActivity(mainIntent);
    }
    else {
      try {
        // The environment's PIN timeout bounds the wait; on timeout the runnable calls
        // OnPINTimeout, and a result goes to the BAR's onActivityResult.
        ServiceActivity.startForResults(ctx, mainIntent, theEnv.GetPINTimeout(), new Runnable() {
          @Override
          public void run() {
            theEnv.OnPINTimeout();
          }
        }, new ServiceActivity.OnResultCallback() {
          @Override
          public void onResult(int resultCode, Intent data) {
            barResultFromAgentInstruction.onActivityResult(resultCode, data, theEnv);
          }
        });
      }
      finally {
        // Runs once startForResults returns or throws, freeing the BAR's engine variables.
        barResultFromAgentInstruction.release();
      }
    }
  }

  /**
   * Categories are resolved the same way as actions, using CATEGORY_ constants, and appended in
   * the order given; duplicates are kept.
   */
  private void resolveCategories(String[] catArr) {
    for (String cat : catArr) {
      if (knownCategories.contains(cat)) {
        try {
          cat = (String) Intent.class.getField("CATEGORY_" + cat).get(Intent.class);
        }
        catch (IllegalAccessException e) {
          throw new SyntaxErrorException(1, "category " + cat + " cannot be resolved");
        }
        catch (NoSuchFieldException e) {
          throw new SyntaxErrorException(1, "category " + cat + " cannot be resolved");
        }
      }
      categories.add(cat);
    }
  }
}
