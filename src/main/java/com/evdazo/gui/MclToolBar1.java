/*
 * Builds a horizontal toolbar with a tappable title, a row of status indicators and a clock. The
 * title cycles through the form name or device identity, the logged operator and the current date.
 * init creates every child view, adds them in a fixed left-to-right order and sets text to half
 * the toolbar height. While the toolbar is attached to a window, broadcast receivers refresh the
 * title on each time tick and on ID-name changes, show or hide the remote-screen indicator, and
 * refresh the scanner indicator. The default time format, the date pattern and the voice notifier
 * are static, so every instance shares them.
 */
package com.evdazo.gui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.intent.Const;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.DateUtil;
import com.evdazo.util.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class MclToolBar1 extends LinearLayout{
	/**
	 * Cached for all instances once the engine returns a non-empty system hour format. Until then
	 * it stays null and the lookup is retried on each init.
	 */
	private static DateFormat cachedDefaultTimeFormat;

	private TextView titleText;
	/**
	 * Position in the title rotation. It is used modulo the title count, so clicks can keep
	 * incrementing it. buildAvailableTitleTexts resets it whenever the number of titles changes.
	 */
	private short titleTextIndex = 0;

	/**
	 * Together with an available voice service, decides whether the voice notifier is added. Only
	 * the public seven-argument constructor sets it.
	 */
	private boolean isEngineProcess = false;

	private PhoneIndicator phoneIndicator;


	private int toolbarTextColor = Color.WHITE;
	private String mclformName = null;

	private IApplicationInfo applicationInfo = null;


	/**
	 * appDimension must be assigned before init, because init reads the toolbar height from it.
	 * attrs is not forwarded to the superclass here.
	 */
	public MclToolBar1(Context context, AttributeSet attrs, String mclformName, int textColor, AppDimension appDimension, boolean isEngineProcess, IApplicationInfo appInfo){
		super(context);
		this.appDimension = appDimension;
		this.isEngineProcess = isEngineProcess;
		init(context, mclformName, textColor, appInfo);
	}
	/**
	 * Path for XML inflation: it forwards attrs to the superclass and uses the default dimension.
	 * The unused boolean only gives it a signature distinct from the public constructor.
	 */
	private MclToolBar1(Context context, AttributeSet attrs, String mclformName, int textColor, boolean ignored){
		super(context, attrs);
		appDimension = AppDimension.DEFAULT;
		init(context, mclformName, textColor, applicationInfo);
	}

	public MclToolBar1(Context context){
		this(context, null, null, Color.WHITE, AppDimension.DEFAULT, false, null);
	}

	/**
	 * Routes layout inflation through the private constructor, so the view is sized with
	 * AppDimension.DEFAULT.
	 */
	public MclToolBar1(Context context, AttributeSet attrs){
		this(context, attrs, null, Color.WHITE, true);
	}

	public MclToolBar1(Context context, String mclformName, int textColor){
		this(context, null, mclformName, textColor, AppDimension.DEFAULT, false, null);
	}

	private MclClock digitalClock;
	private MclRfidIndicator mclRfidIndicator;
	private MclRemoteScreenIndicator mclRemoteScreenIndicator;
	private SerialScannerIndicator serialScannerIndicator;
	private MclNavigationIndicator mclNavIndicator;
	private MclHelpIndicator mclHelpIndicator;

	private MclBatteryIndicator mclBatteryIndicator;
	private MclWifiIndicator mclWifiIndicator;

	private MclNotifier mclNotifier;

	/**
	 * Number of titles found at the last build. A different count triggers a reset of
	 * titleTextIndex.
	 */
	private short nbrTitles;

	/**
	 * Only the title's layout params have weight 1, so the title takes all width the indicators
	 * leave free. The order of the addView calls is the on-screen order.
	 */
	private void init(final Context context, final String mclformName, final int toolbarTextColor, IApplicationInfo appInfo){
		this.mclformName = mclformName;
		this.applicationInfo = appInfo;

		setOrientation(HORIZONTAL);
		setMinimumHeight(getResources().getInteger(R.integer.minToolBarHeight));

		final int toolbarHeight = appDimension.getToolbarHeight();

		// Skipped in the layout editor preview, where the asset background is not loaded.
		if(!isInEditMode()){
			final Resources resources = context.getResources();
			final Bitmap toolbarBack = FileUtils.getAssetBitmap("images/Toolbar_back.png");
			setBackgroundDrawable(new BitmapDrawable(resources, toolbarBack));
		}

		digitalClock = new MclClock(context);
		digitalClock.setTextColor(toolbarTextColor);
		digitalClock.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// This resource size is only initial; adjustSize replaces it with half the toolbar height
		// at the end of init.
		digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getInteger(R.integer.textToolBar));
		digitalClock.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		digitalClock.setFormat(getDefaultTimeFormat());
		final LayoutParams clockParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);
		// For example, a toolbar height of 48 gives a 12 px gap to the right of the clock.
		clockParams.rightMargin = toolbarHeight / 4;

		titleText = new TextView(context);
		if(Build.VERSION.SDK_INT >= 26){
			titleText.setDefaultFocusHighlightEnabled(false);
		}
		titleText.setSingleLine();
		titleText.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getInteger(R.integer.textToolBar));
		titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// Each tap advances the rotation to the next available title.
		titleText.setOnClickListener(new OnClickListener(){
			public void onClick(final View v){
				rotateTitleText();
			}
		});

		mclRemoteScreenIndicator = new MclRemoteScreenIndicator(context);
		final LayoutParams rsIndParams = new
				LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);

		final LayoutParams titleTextParams = new
				LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		titleText.setTextColor(toolbarTextColor);

		titleText.setContentDescription("ScreenTitle");

		titleTextParams.leftMargin = titleTextParams.rightMargin = toolbarHeight / 4;
		mclWifiIndicator = new MclWifiIndicator(context);
		if(Build.VERSION.SDK_INT >= 26){
			mclWifiIndicator.setDefaultFocusHighlightEnabled(false);
		}
		mclWifiIndicator.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v){
				showNetworkPopup();
			}
		});
	
		final LayoutParams wifiParams =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f);
		mclBatteryIndicator = new MclBatteryIndicator(context);
		final LayoutParams batParams =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f);

		mclHelpIndicator = new MclHelpIndicator(context);
		mclHelpIndicator.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				showHelpPopup(context);
			}
		});
		final LayoutParams helpParams =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f);
		// The help icon stays out of the layout until a caller passes true to setHelpVisible.
		setHelpVisible(false);

		serialScannerIndicator = new SerialScannerIndicator(context);
		final LayoutParams serialParams =
				new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);

		mclRfidIndicator = new MclRfidIndicator(context);
		final LayoutParams rfidParms =
				new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0f);

		mclNotifier = new MclNotifier(context);
		// Square notifier at 80% of the height. For a height of 50: 40×40 px, 10 px top and bottom
		// margins, and 16 px side margins (50/3 truncated).
		final LayoutParams notifierParams =
				new LayoutParams((int)(toolbarHeight*.8), (int)(toolbarHeight*.8), 0f);
		notifierParams.leftMargin = notifierParams.rightMargin = toolbarHeight/3;
		notifierParams.bottomMargin = notifierParams.topMargin = (int)(toolbarHeight*.2);

		mclNavIndicator = new MclNavigationIndicator(context);
		final LayoutParams navIconParams =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f);

		final boolean useVoiceNotifier = isVoiceNotificationEnabled();

		addView(titleText, titleTextParams);


		// Gated by Const.isEngineProcess(), not by the isEngineProcess field. The RFID indicator
		// also needs the FEATURES/RFID property to equal "Y", ignoring case, and a non-null
		// applicationInfo.
		if(Const.isEngineProcess()){
			addView(serialScannerIndicator, serialParams);
			if(applicationInfo != null && "Y".equalsIgnoreCase(applicationInfo.getMclProperties().get("FEATURES", "RFID"))){

				addView(mclRfidIndicator, rfidParms);
			}
		}
		// Below API 21, phoneIndicator stays null; the attach and detach code checks for that
		// before registering or unregistering its receiver. It starts GONE.
		if(Build.VERSION.SDK_INT >= 21){
			phoneIndicator = new PhoneIndicator(context);
			final LayoutParams signalParams =
					new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f);
			phoneIndicator.setVisibility(View.GONE);
			addView(phoneIndicator, signalParams);
		}

		addView(mclHelpIndicator, helpParams);

		addView(mclNavIndicator, navIconParams);

		addView(mclNotifier, notifierParams);

		// The voice notifier is static and shared. An existing instance is removed from its
		// previous parent first, because a view can have only one parent. It is then reset to
		// state 0 and hidden.
		if(useVoiceNotifier){
			if(mclVoiceNotifier == null){
				mclVoiceNotifier = new MclVoiceNotifier(context);
			}else{
				final ViewGroup parent = (ViewGroup) mclVoiceNotifier.getParent();
				parent.removeView(mclVoiceNotifier);
			}
			final LayoutParams voiceParams =
					new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
			addView(mclVoiceNotifier, voiceParams);
			mclVoiceNotifier.setState(0);
			mclVoiceNotifier.setVisibility(View.GONE);
		}

		addView(mclRemoteScreenIndicator, rsIndParams);
		mclRemoteScreenIndicator.setVisibility(View.GONE);
		MobilityPlatformConnectionIndicator mobilityPlatformConnectionIndicator =  new MobilityPlatformConnectionIndicator(context);
		addView(mobilityPlatformConnectionIndicator, new
				LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f) );
		mobilityPlatformConnectionIndicator.setOnClickListener(view -> showNetworkPopup());
		addView(mclWifiIndicator, wifiParams);
		addView(mclBatteryIndicator, batParams);
		addView(digitalClock, clockParams);

		// Replaces the resource text sizes with half the toolbar height for both clock and title.
		adjustSize(toolbarHeight);

		// Fixes the toolbar at full parent width and exactly the dimension's toolbar height.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight));
	}

	/**
	 * Finds the indicator's child position by a linear equality search. Returns 2 when the
	 * indicator is not among the children.
	 */
	public int getViewIndexForRemoteScreenIndicator(){
		for(int index = 0; index < getChildCount(); index++){
			final View child = getChildAt(index);
			if(child.equals(mclRemoteScreenIndicator)){
				return index;
			}
		}
		return 2;
	}

	/**
	 * Static, so it can open help without a toolbar instance. The show runnable registers the
	 * dialog's decor view with ScreenshotUtils before showing. Dismissal removes that view and
	 * tells MclDialogManager to hide the dialog.
	 */
	public static void showHelpPopup(final Context context){
		final HelpDialog helpDialog = new HelpDialog(context);
		helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			public void onDismiss(final DialogInterface dialog){
				ScreenshotUtils.removeView(dialog, ((Dialog)dialog).getWindow().getDecorView());
				MclDialogManager.hide(helpDialog);
			}
		});
		MclDialogManager.show(helpDialog, new Runnable(){
			public void run(){
				ScreenshotUtils.addView(helpDialog, helpDialog.getWindow().getDecorView());
				helpDialog.show();
			}
		});
	}

	/**
	 * The dialog is shown only when the view's context is an AppCompatActivity; otherwise the tap
	 * has no effect.
	 */
	private void showNetworkPopup(){
		MclNetworkInfoDialog popUp = new MclNetworkInfoDialog();

		if(getContext() instanceof AppCompatActivity){
			popUp.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "network_pop_up");
		}
	}

	/**
	 * True only when a voice service exists and the constructor's isEngineProcess flag was true.
	 */
	private boolean isVoiceNotificationEnabled(){
		if(MclEngineProxy.GetVoiceService() == null){
			return false;
		}else if(isEngineProcess){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Static, so a pattern set through any toolbar changes the date title of all toolbars. It is
	 * handed to the engine's FormatDate.
	 */
	private static String dateFormatPattern = "%LONG%";
	/**
	 * The Date Format is a MCL pattern like %LONG% (default)
	 *
	 * @param dateFormatPattern
	 */
	public void setDateFormatPattern(final String dateFormatPattern){
		this.dateFormatPattern = dateFormatPattern;
	}

    /**
     * Returns null when no format is cached and the engine's system hour format is empty.
     */
    private DateFormat getDefaultTimeFormat(){
        if(cachedDefaultTimeFormat == null){
            final String mclDefaultFormat = MclEngineProxyHelper.getSystemHourFormat();
            if(!StringUtil.isEmpty(mclDefaultFormat)){
                cachedDefaultTimeFormat = DateUtil.buildDateFormatFromMclMDFPattern(mclDefaultFormat);
            }
        }
        return cachedDefaultTimeFormat;
    }

	/**
	 * A null format is ignored, and the clock keeps its current format.
	 */
	public void setTimeFormat(final DateFormat timeFormat){
		if(timeFormat != null){
			this.digitalClock.setFormat(timeFormat);
		}
	}

	private static MclVoiceNotifier mclVoiceNotifier;

	public static MclVoiceNotifier getMclVoiceNotifier(){
		return mclVoiceNotifier;
	}

	private void rotateTitleText(){
		titleTextIndex++;
		setTitleText();
	}
	/**
	 * Rebuilds the list on each call, so operator log-in or log-out and date changes appear. With
	 * three titles and index 4, it shows entry 4 % 3 = 1.
	 */
	public void setTitleText(){

		final List<String> titleTexts = buildAvailableTitleTexts();
		final String titleText1 = titleTexts.get(titleTextIndex % titleTexts.size());

		titleText.setText(titleText1);
	}

	private AppDimension appDimension;

	public void showNavigationIcon(){
		mclNavIndicator.setVisibility(View.VISIBLE);
	}

	public void setNavigationConnected(final boolean isConnected){
		mclNavIndicator.setConnected(isConnected);
	}

	/**
	 * Always adds the identity entry and the date, so the list holds 2 or 3 items and the modulo
	 * in setTitleText never divides by zero.
	 */
	private List<String> buildAvailableTitleTexts(){
		final List<String> result = new ArrayList<String>();

		if(mclformName != null){
			result.add(mclformName);
		}else{
			final String sysIdName = NamedVariableProvider.getSYS_ID_NAME();

			// Uses the ESN when the system ID name is missing or is the placeholder "?".
			result.add(sysIdName == null || "?".equals(sysIdName) ? NamedVariableProvider.buildSYS_ESN(getContext()) : sysIdName);
		}
		final String operator = getLoggedOperator();

		if(operator != null){
			result.add(operator);
		}
		result.add(MclEngineProxy.GetDateTimeService().FormatDate(new GregorianCalendar(), dateFormatPattern));

		// Example: with no form name, an operator logs in and the size goes from 2 to 3. The index
		// becomes 1, so the operator name is shown first.
		if(result.size() != nbrTitles){
			// start at the logged operator when there is no form name; otherwise start at 0 (mclformName or the ESN, sys ID name)
			titleTextIndex = (short)((mclformName == null && operator != null) ? 1 : 0);
			nbrTitles = (short)result.size();
		}
		return result;
	}

	/**
	 * Returns USR_NAME, or USR_ID when the name is empty. Returns null when there is no provider,
	 * no one is logged in, or both values are empty.
	 */
	private String getLoggedOperator(){
		final NamedVariableProvider nvp = NamedVariableProvider.getInstance();
		if(nvp == null){
			return null;
		}
		if(!NamedVariableProvider.isLogged()){
			return null;
		}
		final String name = nvp.getOperatorVariableValue("USR_NAME");
		if(!StringUtil.isEmpty(name)){
			return name;
		}
		final String id = nvp.getOperatorVariableValue("USR_ID");
		if(!StringUtil.isEmpty(id)){
			return id;
		}
		return null;
	}

	/**
	 * A height of 48 gives 24 px text for both clock and title. requestLayout lets the new sizes
	 * take effect.
	 */
	public void adjustSize(int height){
		digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/2);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height/2);
		requestLayout();
	}

	private BroadcastReceiver sysIdNameChangeReceiver = new BroadcastReceiver(){
		public void onReceive(final Context context, final Intent intent){

			setTitleText();

		}
	};

	private BroadcastReceiver remoteScreenNotificationReceiver = new BroadcastReceiver(){
		public void onReceive(final Context context,
				final Intent intent){

			// Number of connected observers, 0 when the extra is missing. The indicator is shown
			// only for a positive count.
			final int nConnected = intent.getIntExtra("nConnected", 0);

			if(nConnected > 0){
				mclRemoteScreenIndicator.setVisibility(View.VISIBLE);
			}else{
				mclRemoteScreenIndicator.setVisibility(View.GONE);
			}
		}
	};

	private IntentFilter intentFilter = new IntentFilter(android.content.Intent.ACTION_TIME_TICK);
	/**
	 * Redrawing the title on each tick keeps the date entry current. The tick also reruns the
	 * title-count check that can reset the rotation.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver(){
		public void onReceive(final Context context, final Intent intent){

			setTitleText();
            invalidate();
		}
	};

	private BroadcastReceiver serialScannerStateChangeReceiver = new BroadcastReceiver(){
		public void onReceive(final Context context, final Intent intent){

			if(serialScannerIndicator != null){
				serialScannerIndicator.refresh();
			}
		}
	};

	/**
	 * The title is filled before the receivers are registered, so it shows text immediately. Each
	 * receiver registered here is unregistered in onDetachedFromWindow.
	 */
	protected void onAttachedToWindow(){
		setTitleText();
		getContext().registerReceiver(sysIdNameChangeReceiver, new IntentFilter("com.evdazo.android.sys.id.name"));
		getContext().registerReceiver(remoteScreenNotificationReceiver, new IntentFilter("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED"));
		getContext().registerReceiver(timeTickReceiver, intentFilter);

		getContext().registerReceiver(serialScannerStateChangeReceiver, new IntentFilter("serial.scanner.state.changed.ACTION"));
		if(phoneIndicator != null){
			getContext().registerReceiver(phoneIndicator.receiver, new IntentFilter("android.intent.action.PHONE_STATE"));
		}
		super.onAttachedToWindow();
	}

	/**
	 * Each unregister sits in its own try block, so a receiver that is not registered
	 * (IllegalArgumentException) does not stop the others from being removed.
	 */
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		try{
			getContext().unregisterReceiver(sysIdNameChangeReceiver);
		}catch(IllegalArgumentException e){
			Log.e("MCLDJ", e.getMessage(), e);
		}
		try{
			getContext().unregisterReceiver(remoteScreenNotificationReceiver);
		}catch(IllegalArgumentException e){
			Log.e("MCLDJ", e.getMessage(), e);
		}
		try{
			getContext().unregisterReceiver(timeTickReceiver);
		}catch(IllegalArgumentException e){
			Log.e("MCLDJ", e.getMessage(), e);
		}
		try{
			getContext().unregisterReceiver(serialScannerStateChangeReceiver);
		}catch(IllegalArgumentException e){
			Log.e("MCLDJ", e.getMessage(), e);
		}
		if(phoneIndicator != null){
			try{
				getContext().unregisterReceiver(phoneIndicator.receiver);
			}catch(IllegalArgumentException e){
				// Logged at verbose level, unlike the other receivers, which log as errors.
				Log.v("MCLDJ", "Missing phone permission is causing this:" + e.getMessage(), e);
			}
		}
	}

	/**
	 * GONE takes the icon out of the layout, so the weighted title widens into its space.
	 */
	public void setHelpVisible(boolean visible){
		mclHelpIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
