/*
 * Drives device pairing. If CloudUtils reports the device as already paired, it shows the success
 * screen. Otherwise it asks for a PIN through RequestPinDialog, then displays the PIN, starts a
 * five-minute countdown and runs PinCheckAsyncTask with it. The task's result, a timeout from the
 * countdown and a user cancel all end in displayPinCheckResults. That method either stores the
 * returned account credentials and shows success, or resets the PIN display and shows an error.
 * While a check is running, the PIN and the remaining time are saved, so a recreated activity
 * resumes the same check instead of requesting a new PIN.
 */
package com.evdazo.android.mcllauncher;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.mcllauncher.pairing.PinCheckAsyncTask;
import com.evdazo.android.mcllauncher.pairing.RequestPinDialog;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.gui.MclToolBar1;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PairingActivity extends AppLauncherActivityWithMenu {

	private String pinCode = null;
	private TextView infoText = null;
	private TextView errorMessage = null;
	private TextView remainingTime = null;
	private Button requestPinCode;
	private Button comeBackLater;
	private Button cancelButton;
	private TextView pinCodeText;
	private ProgressBar progressBar = null;
	private CountDownTimer countDownTimer;
	/**
	 * Remaining validity in milliseconds, -1 until onCreate sets it; it is refreshed on every tick
	 * and written to the saved state so a recreated activity restarts the countdown from where it
	 * stopped.
	 */
	private long millisUntilFinish = -1;
	/**
	 * Non-null while a check is running; displayPinCheckResults clears it, and onSaveInstanceState
	 * and cancelButtonAction use it to tell whether a check is in progress.
	 */
	PinCheckAsyncTask pinCheckAsyncTask = null;
	RequestPinDialog requestPinDialog = null;
	private static final long PROGRESS_TOTAL = 300000; //time of activation code is valid, here 5 minutes


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pairing_activity);
		MclToolBar1 toolbar = findViewById(R.id.toolbar);
		TextView title = findViewById(R.id.title);
		RelativeLayout rootview = findViewById(R.id.launcherroot);
		setupLayout(rootview, toolbar, title, getResources().getString(R.string.title_activity_pairing));

		infoText = (TextView) findViewById(R.id.infoText);
		infoText.setText(Html.fromHtml(getResources().getString(R.string.pairing_info)));
		AppDimension.DEFAULT.applyMclTextSize(8, infoText);

		pinCodeText = (TextView) findViewById(R.id.pinCodeText);
		AppDimension.DEFAULT.applyMclTextSize(16, pinCodeText);

		errorMessage = (TextView) findViewById(R.id.errorMessage);
		AppDimension.DEFAULT.applyMclTextSize(10, errorMessage);

		requestPinCode = (Button) findViewById(R.id.requestPinCode);
		AppDimension.DEFAULT.applyMclTextSize(8, requestPinCode);

		comeBackLater = (Button) findViewById(R.id.comebacklaterbutton);
		AppDimension.DEFAULT.applyMclTextSize(8, comeBackLater);

		remainingTime = (TextView) findViewById(R.id.remaingTime);
		AppDimension.DEFAULT.applyMclTextSize(6, remainingTime);

		cancelButton = (Button) findViewById(R.id.cancelButton);
		AppDimension.DEFAULT.applyMclTextSize(8, cancelButton);

		pinCodeText.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		infoText.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		errorMessage.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		remainingTime.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		comeBackLater.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		cancelButton.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		requestPinCode.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));


		setupProgressBar();
		RelativeLayout pairingUi = (RelativeLayout) findViewById(R.id.pairingUi);
		pairingUi.addView(progressBar);

		// Both unpaired branches set countDownTimer before startPinCheck can run, and
		// startPinCheck calls start() on it without a null check.
		if (!CloudUtils.isPaired()) {
			millisUntilFinish = PROGRESS_TOTAL;
			// A saved pinCode exists only if a check was running at save time, so the check
			// restarts with the same PIN and the remaining time.
			if ((savedInstanceState != null) && ((savedInstanceState.getString("pinCode")) != null)) {
				this.pinCode = savedInstanceState.getString("pinCode");
				millisUntilFinish = savedInstanceState.getLong("millisUntilFinish");
				countDownTimer = makeCountDownTimer(millisUntilFinish);
				startPinCheck(pinCode);
			} else {
				countDownTimer = makeCountDownTimer(millisUntilFinish);
				requestPinCode(null);
			}
		} else {
			// Already paired, so the success screen is shown without the delayed admin-role check.
			displayPairingSuccessful(false);
		}
	}

	/**
	 * Ticks once per second, and both callbacks write to the activity's fields and views.
	 */
	private CountDownTimer makeCountDownTimer(long millisInFuture) {
		return new CountDownTimer(millisInFuture, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				millisUntilFinish = millisUntilFinished;

				//Set progress bar percentage
				progressBar.setProgress((int) ((PROGRESS_TOTAL - millisUntilFinish) / 3000));
				progressBar.invalidate();

				//Set remaining time
				long diff = millisUntilFinished / 1000;
				remainingTime.setText(getResources().getString(R.string.remaining_time) + " " + diff / 60 +
						":" + ((diff % 60) < 10 ? "0" + (diff % 60) : (diff % 60)));
			}

			@Override
			public void onFinish() {
				// Reports expiry as an aborted check, so the PIN views are reset and
				// displayCommError shows the timeout text as given.
				Map<String, String> result = new HashMap<String, String>();
				result.put("abort", "true");
				result.put("errorMessage",
						"Pairing procedure timeout");
				displayPinCheckResults(result);
				pinCode = null;
			}
		};
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The dialog and the running task are torn down before saving; cancelling leaves the
		// field's reference in place, and the condition below relies on it to save the PIN.
		if ((requestPinDialog != null) && requestPinDialog.isShowing()) {
			requestPinDialog.hideMe();
			requestPinDialog.dismiss();
		}
		if (pinCheckAsyncTask != null) {
			pinCheckAsyncTask.cancel(true);
		}
		super.onSaveInstanceState(outState);
		// Only a running check with a PIN is saved, and onCreate restores on the pinCode key.
		if ((pinCheckAsyncTask != null) && (pinCode != null)) {
			outState.putString("pinCode", pinCode);
			outState.putLong("millisUntilFinish", millisUntilFinish);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// Stops the background check and closes the dialog before the activity goes away, whether
		// it is left by back, come back later or the terminate button.
		if (pinCheckAsyncTask != null) {
			pinCheckAsyncTask.cancel(true);
		}
		if (requestPinDialog != null && requestPinDialog.isShowing()) {
			requestPinDialog.dismiss();
		}
		super.finish();
	}

	/**
	 * This method gives back the result of the pin request; if the pin was obtained it will
	 * start the pin check procedure <br>
	 * <br>
	 * The key set of the input map will be at least :<br>
	 * - errorMessage<br>
	 * - pin (if errorMessage is null)<br>.
	 * <br>
	 *
	 * @param result the map containing the results
	 */

	public void displayPinRequestResult(Map<String, String> result) {
		String errorText = result.get("errorMessage");
		// Also reached from displayPinCheckResults when storing credentials fails; that result
		// carries an errorMessage, so it returns here.
		if (errorText != null) {
			displayCommError(result.get("errorMessage"));
			return;
		}
		String pinCode = result.get("pin");
		startPinCheck(pinCode);

	}

	/**
	 * Logs the error, restores the explanatory text and shows the retry and come-back-later
	 * buttons. Only texts containing the wrong-date or timeout phrases are shown as given, and any
	 * other text is replaced by the generic PIN request error.
	 */
	private void displayCommError(String errorTxt) {
		Log.e("MclDroidJava", errorTxt);
		infoText.setText(Html.fromHtml(getResources().getString(R.string.pairing_text)));
		if (errorTxt != null && errorTxt.contains("The current date on your device may be wrong")) {
			errorMessage.setText(errorTxt);
		} else if (errorTxt != null && errorTxt.contains("Pairing procedure timeout")) {
			errorMessage.setText(errorTxt);
		} else {
			errorMessage.setText("There was an error during requesting a PIN code for this device");
		}

		errorMessage.setVisibility(View.VISIBLE);
		requestPinCode.setVisibility(View.VISIBLE);
		comeBackLater.setVisibility(View.VISIBLE);
		return;
	}

	/**
	 * Requires a non-null countDownTimer and a PIN of at least four characters; the countdown
	 * starts, the UI switches to the PIN view, and the background check is launched with the same
	 * PIN.
	 */
	private void startPinCheck(String pinCode) {
		countDownTimer.start();
		this.pinCode = pinCode;
		infoText.setText(Html.fromHtml(getResources().getString(R.string.pairing_info)));
		pinCodeText.setText(insertSpace(this.pinCode));
		requestPinCode.setVisibility(View.INVISIBLE);
		comeBackLater.setVisibility(View.INVISIBLE);
		pinCodeText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		remainingTime.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.VISIBLE);

		pinCheckAsyncTask = new PinCheckAsyncTask(this);
		pinCheckAsyncTask.execute(this.pinCode);

	}

	/**
	 * Splits the PIN after its fourth character, e.g. 12345678 becomes 1234 5678; a shorter PIN
	 * throws StringIndexOutOfBoundsException.
	 */
	private String insertSpace(String pinCode) {
		return pinCode.substring(0, 4) + " " + pinCode.substring(4);
	}

	/**
	 * Gets the results of the pin check and takes the appropriate action:
	 * <ul>
	 * <li>if paired and not cancelled, store the account info and show the success screen
	 * <li>otherwise reset the pin display and show the error, if any
	 * </ul>
	 *
	 * @param result the map containing the results
	 */
	public void displayPinCheckResults(Map<String, String> result) {
		// Clearing the reference first marks no check as running, so cancelButtonAction and
		// onSaveInstanceState ignore the finished task.
		this.pinCheckAsyncTask = null;

		// Credentials are stored only for an error-free result while no cancel is flagged; a save
		// failure goes back to the error path through displayPinRequestResult.
		if (result.get("errorMessage") == null && !REQUEST_PIN_CANCELLED.get()) {
			boolean saveSuccessful = storeAccountInfo(result);
			if (saveSuccessful) {
				displayPairingSuccessful(DeviceAdminUtil.isAdminRoleMandatory());
			} else {
				result.put("errorMessage", "Error while saving credentials on device.");
				displayPinRequestResult(result);
			}
		} else {
			// Resets the cancel flag for the next attempt and hides all PIN views; an abort
			// without errorMessage only clears the display.
			REQUEST_PIN_CANCELLED.set(false);
			pinCode = null;
			pinCodeText.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			remainingTime.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);
			pinCodeText.setText(null);
			if (result.get("errorMessage") != null) {
				displayCommError(result.get("errorMessage"));
			}
		}
	}


	private void displayPairingSuccessful(boolean requestAdminRole) {
		// Cancelling the countdown keeps its onFinish from reporting a timeout after success.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		infoText.setVisibility(View.INVISIBLE);
		pinCodeText.setVisibility(View.VISIBLE);
		pinCodeText.setText(getResources().getString(R.string.pairing_success));
		progressBar.setVisibility(View.INVISIBLE);
		remainingTime.setVisibility(View.INVISIBLE);
		requestPinCode.setVisibility(View.INVISIBLE);
		comeBackLater.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility(View.VISIBLE);
		// cancelButtonAction compares against this text to make the button close the activity.
		cancelButton.setText(getResources().getString(R.string.terminate_pairing));
		errorMessage.setText(null);
		errorMessage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		if(requestAdminRole) {
			// Runs checkAdminRole on the main thread 3000 ms after the success text appears.
			new Handler(Looper.getMainLooper()).postDelayed(
					new Runnable() {
						public void run() {
							checkAdminRole();
						}
					}, 3000);
		}
	}

	private boolean storeAccountInfo(Map<String, String> result) {
		// Takes the acc.code, acc.pwd and acc.domain entries from the check result; a missing key
		// is passed as null.
		return persistAccountInfo(result.get("acc.code"), result.get("acc.pwd"), result.get("acc.domain"));
	}


	/**
	 * Builds the progress bar in code: the red rectangle drawn in onDraw is the visible bar, its
	 * width scaled by progress out of 100, and its top at y 30 matches the top padding.
	 */
	private void setupProgressBar() {
		Paint textPaint = new Paint();
		textPaint.setColor(Color.RED);
		progressBar = new ProgressBar(this, null, android.R.style.Widget_ProgressBar) {
			protected synchronized void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// E.g. on a 400 px wide canvas at progress 25, the rectangle spans 0..100 px.
				canvas.drawRect(0, 30, canvas.getWidth() * progressBar.getProgress() / 100, canvas.getHeight(), textPaint);
			}
		};
		progressBar.setId(R.id.progressBar);
		progressBar.setProgressDrawable(new ColorDrawable(Color.GREEN));
		progressBar.setProgress(0);
		progressBar.setPadding(0, 30, 0, 0);
		// Half the device width, placed under the PIN text and stretched to the remaining-time
		// label's edges.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(AppDimension.deviceWidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.BELOW, R.id.pinCodeText);
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.remaingTime);
		progressParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.remaingTime);
		progressBar.setLayoutParams(progressParams);
		// onCreate calls this before any PIN is restored, so pinCode is still null here and the
		// bar starts invisible.
		progressBar.setVisibility(pinCode == null ? View.INVISIBLE : View.VISIBLE);

	}

	/**
	 * Set by a user cancel so that a result arriving without an error is not stored;
	 * displayPinCheckResults resets it.
	 */
	private final AtomicBoolean REQUEST_PIN_CANCELLED = new AtomicBoolean(false);

	public void cancelButtonAction(View v) {
		// After success the button reads terminate_pairing and only closes the activity; otherwise
		// it aborts a running check.
		if (getResources().getString(R.string.terminate_pairing).equals(cancelButton.getText())) {
			finish();
		} else {
			synchronized (REQUEST_PIN_CANCELLED) {
				if ((pinCheckAsyncTask != null)) {
					REQUEST_PIN_CANCELLED.set(true);
					// The aborted result is fed straight into displayPinCheckResults rather than
					// waiting for the cancelled task to report.
					pinCheckAsyncTask.cancel(true);
					Map<String, String> result = new HashMap<String, String>();
					result.put("abort", "true");
					result.put("errorMessage",
							"Pairing procedure cancelled");
					displayPinCheckResults(result);
				}
				pinCode = null;
			}
		}
	}

	public void comeBackLaterAction(View v) {
		finish();
	}

	/**
	 * The View argument is not used; onCreate passes null to open the PIN dialog at once.
	 */
	public void requestPinCode(View v) {
		errorMessage.setVisibility(View.INVISIBLE);
		errorMessage.setText("");
		requestPinCode.setVisibility(View.INVISIBLE);
		comeBackLater.setVisibility(View.INVISIBLE);
		requestPinDialog = new RequestPinDialog(this);
		requestPinDialog.show();
	}

	public void onDisplayRequestPinDialog() {
		errorMessage.setVisibility(View.INVISIBLE);
		errorMessage.setText("");

		requestPinCode.setVisibility(View.INVISIBLE);
		comeBackLater.setVisibility(View.INVISIBLE);
	}

	/**
	 * Brings back the retry and come-back-later buttons that requestPinCode hid.
	 */
	public void onCancelRequestPinDialog() {
		requestPinCode.setVisibility(View.VISIBLE);
		comeBackLater.setVisibility(View.VISIBLE);
		return;
	}

	/**
	 * Posts to the main looper so it can be called from a background thread; a null message hides
	 * the error view.
	 */
	public void postTemporaryErrorMessage(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				errorMessage.setText(msg);
				errorMessage.setVisibility(msg == null ? View.INVISIBLE : View.VISIBLE);
			}
		});
	}
}
