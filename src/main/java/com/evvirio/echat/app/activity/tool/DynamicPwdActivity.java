/*
 * Shows a time-based one-time code, drawn as one image per digit, next to a countdown indicator.
 * onCreate prepares an empty PinInfo, takes the OtpProvider, its counter and its clock from
 * DependencyInjector, then requests the seed. onStart starts a TotpCountdownTask that reports the
 * milliseconds left, which become the indicator phase, and counter changes, which recompute the
 * code; onStop stops it. refreshPin is the single path that recomputes the code and rebuilds the
 * digit views.
 */
package com.evvirio.echat.app.activity.tool;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvirio.echat.app.R;
import com.evvirio.echat.app.activity.BaseLoginActivity;
import com.evvirio.echat.app.account.Account;
import com.evvirio.echat.app.http.BaseObjectResultListener;
import com.evvirio.echat.app.api.misc.PwdSeedApi;
import com.evvirio.echat.app.util.StringUtils;
import com.evvirio.echat.app.util.ToastUtils;
import com.google.android.apps.authenticator.CountdownIndicator;
import com.google.android.apps.authenticator.OtpProvider;
import com.google.android.apps.authenticator.OtpSourceException;
import com.google.android.apps.authenticator.OtpType;
import com.google.android.apps.authenticator.PinInfo;
import com.google.android.apps.authenticator.TotpClock;
import com.google.android.apps.authenticator.TotpCountdownListener;
import com.google.android.apps.authenticator.TotpCountdownTask;
import com.google.android.apps.authenticator.TotpCounter;
import com.google.android.apps.authenticator.Utilities;
import com.google.android.apps.authenticator.testability.DependencyInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the dynamic password as one image per digit, with a countdown indicator. Nothing is
 * computed until initData has passed the server's string to currentPin.setSeed.
 */
public class DynamicPwdActivity extends BaseLoginActivity {

	private static final float PIN_TEXT_SCALEX_UNDERSCORE = 0.87f;
	private static final float PIN_TEXT_SCALEX_NORMAL = 1.0f;

	/**
	 * Refresh period of the TOTP countdown task.
	 */
	private static final long TOTP_COUNTDOWN_REFRESH_PERIOD = 100;

	private static final String TAG = DynamicPwdActivity.class.getSimpleName();

	/**
	 * Stays "" unless the launching intent carries a "title" extra.
	 */
	private String mTitle = "";

	// 显示动态密码的控件
	private LinearLayout mLayoutPinValue = null;
	// 倒计时控件
	private CountdownIndicator countdownIndicator;

	/**
	 * Computes the code from the seed and supplies the counter and clock that drive the countdown
	 * task.
	 */
	private OtpProvider mOtpProvider;

	private TotpClock mTotpClock;
	/**
	 * Its time step, in seconds, turns milliseconds remaining into a phase between 0 and 1.
	 */
	private TotpCounter mTotpCounter;
	private TotpCountdownTask mTotpCountdownTask;

	/**
	 * Phase of the TOTP countdown indicators.
	 * 
	 * @see #mTotpCountdownTask
	 */
	private double mTotpCountdownPhase;

	private LayoutInflater inflater = null;

	/**
	 * Maps each single-digit string to its digit drawable; refreshViews looks up every character
	 * of the pin here.
	 */
	private static final Map<String, Integer> MAP_PIN_RESOURCE = new HashMap<String, Integer>(
			0);
	static {
		MAP_PIN_RESOURCE.put("0", R.drawable.icon_n_0);
		MAP_PIN_RESOURCE.put("1", R.drawable.icon_n_1);
		MAP_PIN_RESOURCE.put("2", R.drawable.icon_n_2);
		MAP_PIN_RESOURCE.put("3", R.drawable.icon_n_3);
		MAP_PIN_RESOURCE.put("4", R.drawable.icon_n_4);
		MAP_PIN_RESOURCE.put("5", R.drawable.icon_n_5);
		MAP_PIN_RESOURCE.put("6", R.drawable.icon_n_6);
		MAP_PIN_RESOURCE.put("7", R.drawable.icon_n_7);
		MAP_PIN_RESOURCE.put("8", R.drawable.icon_n_8);
		MAP_PIN_RESOURCE.put("9", R.drawable.icon_n_9);
	}

	// 当前用户的动态密码信息
	PinInfo currentPin = null;

	/**
	 * Without a seed there is nothing to show, so a failed request toasts and closes the screen
	 * instead of leaving it blank.
	 */
	private void initData() {
		openLoading("正在初始化......");
		PwdSeedApi api = new PwdSeedApi(DynamicPwdActivity.this);
		api.getPwdSeed(new BaseObjectResultListener<String>() {

			@Override
			public void handleBaseObjectHttpQueryResult(int responseCode,
					String msg, String data) {
				closeLoading();
				if (responseCode == 0) {
					// The seed must be stored before refreshPin, because computeAndDisplayPin
					// reads it.
					currentPin.setSeed(data);
					refreshPin();
				} else {
					ToastUtils.show(DynamicPwdActivity.this, "初始化失败");
					DynamicPwdActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Refreshes the visible TOTP verification codes and resets the countdown
	 * phase.
	 */
	final void refreshVerificationCodes() {
		// Called when the counter moves to a new value; a phase of 1.0 means a full time step
		// remains.
		refreshPin();
	    
	    // 刷新显示数据时，重置进度条
	    setTotpCountdownPhase(1.0);
	}
	
	private void refreshViews() {
		// currentPin.isHotp() is the counter-based flag set false in onCreate, so the indicator shows the
		// current phase of the time-based code.
		if (currentPin.isHotp()) {
			countdownIndicator.setVisibility(View.GONE);
		} else {
			countdownIndicator.setVisibility(View.VISIBLE);
			countdownIndicator.setPhase(mTotpCountdownPhase);
		}

		// Old digit views are cleared before rebuilding, so digits do not pile up; an empty pin
		// returns right after this, leaving the row blank.
		mLayoutPinValue.removeAllViews();

		String pinValue = "";
		// Returns when the pin is empty, which is the case until a seed has produced one.
		if (!StringUtils.isNotEmpty(currentPin.getPin())) {
			return;
		}

		pinValue = currentPin.getPin();
		final int pinLength = pinValue.length();
		for (int i = 0; i < pinLength; i++) {
			String numChar = String.valueOf(pinValue.charAt(i));

			// For example, pin "042871" gives six views showing icon_n_0, icon_n_4, icon_n_2,
			// icon_n_8, icon_n_7 and icon_n_1 in order.
			View itemView = inflater.inflate(
					R.layout.item_layout_dynamic_pwd_pin, null);
			ImageView iv = (ImageView) itemView
					.findViewById(R.id.tv_pin_number_item);
			iv.setImageResource(MAP_PIN_RESOURCE.get(numChar));
			mLayoutPinValue.addView(itemView);
		}
	}

	private void setTotpCountdownPhase(double phase) {
	    mTotpCountdownPhase = phase;
	    updateCountdownIndicators();
	}
	
	/**
	 * Example: a 30-second step gives 30000 ms, so 12000 ms remaining yields phase 0.4.
	 */
	final void setTotpCountdownPhaseFromTimeTillNextValue(long timeTillNextValueMillis) {
	    double step = Utilities.secondsToMillis(mTotpCounter.getTimeStep());
	    // Fraction of time left till next value
	    double phase = timeTillNextValueMillis / step;
	    setTotpCountdownPhase(phase);
	}

	/**
	 * Nulls the field after stopping, so a second call does nothing.
	 */
	private void stopTotpCountdownTask() {
	    if (mTotpCountdownTask != null) {
	        mTotpCountdownTask.stop();
	        mTotpCountdownTask = null;
	    }
	}

	/**
	 * Any running task is stopped first, so only one task drives the indicator and the code
	 * refreshes.
	 */
	private void updateCodesAndStartTotpCountdownTask() {
	    stopTotpCountdownTask();
	    mTotpCountdownTask = new TotpCountdownTask(
	            mTotpCounter, mTotpClock, TOTP_COUNTDOWN_REFRESH_PERIOD);
	    mTotpCountdownTask.setListener(new TotpCountdownListener() {
	
	        public void onTotpCountdown(long millisRemaining) {
	            if (isFinishing()) {
	                // No need to react to this event because the Activity is finishing anyway
	                return;
	            }
	            setTotpCountdownPhaseFromTimeTillNextValue(millisRemaining);
	        }
	
	        public void onTotpCounterValueChanged() {
	            if (isFinishing()) {
	                // No need to react to this event because the Activity is finishing anyway
	                return;
	            }
	            refreshVerificationCodes();
	        }
	    });
	    mTotpCountdownTask.startAndNotifyListener();
	}

	/**
	 * Skips the update when the indicator view was not found.
	 */
	private void updateCountdownIndicators() {
	    if (countdownIndicator != null) {
	        countdownIndicator.setPhase(mTotpCountdownPhase);
	    }
	}

	/**
	 * Does nothing while currentPin.getSeed() is still the "" set in onCreate. An OtpSourceException
	 * thrown here reaches refreshPin, which logs it.
	 */
	public void computeAndDisplayPin() throws OtpSourceException 
	{
		if (StringUtils.isEmpty(currentPin.getSeed()) == false) 
		{
			// The code is always computed as TOTP from the stored seed.
			String pin = mOtpProvider.computePin(OtpType.TOTP,currentPin.getSeed());
			currentPin.setPin(pin);
			currentPin.setHotpCodeGenerationAllowed(true);
		} 
	}

	/**
	 * If reading the extras throws, the error is logged and mTitle keeps "".
	 */
	@Override
	protected void getParameters() 
	{
		super.getParameters();
		try 
		{
			Bundle bData = getIntent().getExtras();
			if (bData != null) {
				if (bData.containsKey("title")) {
					this.mTitle = bData.getString("title");
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "try get param exception: ", e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_pwd);
		
	     // Restricts the app data directory to its owner before the authenticator classes are
	     // used; any Throwable is swallowed so the screen still opens.
	     try {
			  com.google.android.apps.authenticator.FileUtilities.restrictAccessToOwnerOnly(
					 getApplicationContext().getApplicationInfo().dataDir);
	        } catch (Throwable e) {
	            // Failures here are ignored.
	        }
	        
		// setContext must run before getOtpProvider below; onDestroy closes the injector again.
		DependencyInjector.setContext(this);
		initTopbarBackAndTitle(mTitle);
		
		// PinInfo starts time-based with an empty pin and seed, so refreshViews shows the
		// indicator but no digits until a seed arrives.
		currentPin = new PinInfo();
		currentPin.setHotp(false);
		currentPin.setHotpCodeGenerationAllowed(false);
		currentPin.setPin("");
		currentPin.setUser(Account.getLoginedAccountName(this));
		currentPin.setSeed("");

		inflater = LayoutInflater.from(this);

		mLayoutPinValue = (LinearLayout) findViewById(R.id.layout_pin_value);
		countdownIndicator = (CountdownIndicator) findViewById(R.id.countdown_icon);
		mOtpProvider = DependencyInjector.getOtpProvider();
		mTotpCounter = mOtpProvider.getTotpCounter();
		mTotpClock = mOtpProvider.getTotpClock();
		// Called last, after every view and provider field is set, because its callback runs
		// refreshPin, which uses them.
		initData();
	}

	@Override
	protected void onDestroy() {
		// The injector is closed before super.onDestroy.
		DependencyInjector.close();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so the countdown task runs only while the screen is started.
		updateCodesAndStartTotpCountdownTask();
	}

	@Override
	protected void onStop() {
		stopTotpCountdownTask();
		super.onStop();
	}
	
	/**
	 * Any exception from computing is logged and the views are still refreshed; the pin keeps its
	 * previous value, because setPin runs only on success.
	 */
	protected void refreshPin() 
	{
		try 
		{
			computeAndDisplayPin();
		} 
		catch (Exception e) {
			Log.e(TAG, "compute pin exception: ", e);
		}
		refreshViews();
	}
}
