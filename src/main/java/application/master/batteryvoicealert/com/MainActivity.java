/*
 * Shows the battery's level, temperature, health and technology on one screen and lets the user
 * toggle a battery alert service. onCreate shows a loading overlay while an interstitial ad loads,
 * binds the views and registers a receiver for battery broadcasts. Each broadcast recomputes the
 * percentage, and bigger jumps are animated by a background thread whose ticks reach a handler
 * that advances the ring toward the shared batteryLevel field. The alert state is a flag in
 * BatterySettings, which both toggle methods and the receiver read or write before starting or
 * stopping AlaramService to match.
 */
package application.master.batteryvoicealert.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;
import application.master.batteryvoicealert.com.activity.AlaramSettingsActivity;
import application.master.batteryvoicealert.com.service.AlaramService;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class MainActivity extends Activity {
	BatterySettings alarmPrefs;
	Context context;
	ImageView alarmImage;
	/**
	 * Static, so the reference outlives this activity and is replaced each time initViews runs in
	 * a new instance.
	 */
	public static Button theftButton;
	AppHelper appHelper;
	TextView  alarmText, theftText;
	TextView tempText, healthText, technologyText;
	private RingProgressBar progressBar;
	IntentFilter batteryFilter;

	int batteryStatus;

	private void initViews() {
		progressBar = findViewById(R.id.progress_bar_2);
		alarmImage = findViewById(R.id.img_alaram);
		theftButton = findViewById(R.id.img_theft);
		tempText = findViewById(R.id.txt_temp);
		technologyText = findViewById(R.id.txt_remain_time);
		healthText = findViewById(R.id.txt_health);
		alarmText = findViewById(R.id.txt_alaram);
		theftText= findViewById(R.id.txt_theft);
		
	}

	/**
	 * Last value the ring was drawn at; the receiver compares each new level with it to choose
	 * between animating and setting the ring at once.
	 */
	private int lastProgress = 0;

	/**
	 * Sends max+1 ticks from a new thread, 50 ms apart; views are only touched in progressHandler.
	 * For max 90 that is 91 ticks, about 4.5 s.
	 */
	private void animateProgress(final int max) {
		final java.lang.Runnable r = new java.lang.Runnable() {
			public void run() {

				for (int i = 0; i <= max; i++) {
					try {
						Thread.sleep(50);
						progressHandler.sendEmptyMessage(0);

					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		};
		new java.lang.Thread(r).start();
	}

	/**
	 * Built while the activity is constructed, so its messages are handled on that thread. Each
	 * tick adds one to progressCounter until it reaches batteryLevel as read at handling time;
	 * later ticks do nothing, and a newer broadcast resets the counter and target mid-run.
	 */
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {

		public void handleMessage(Message msg) {
			if ((msg.what == 0) && (progressCounter < batteryLevel)) {
				progressCounter++;
				updateRingColor(progressCounter, progressBar);
				progressBar.setProgress(progressCounter);
				progressBar
						.setOnProgressListener(new RingProgressBar.OnProgressListener() {

							@Override
							public void a() {
							}

						});
				lastProgress = progressCounter;

			}
		};
	};
	private RelativeLayout adProgressLayout;

	/**
	 * The upper bound of each band is inclusive: 20 gives the low color, 21 through 90 the medium
	 * one, and 91 or more the full one.
	 */
	private void updateRingColor(int percentage, RingProgressBar progressBar) {
		if (percentage <= 20)
			progressBar.setRingProgressColor(getResources().getColor(
					R.color.battrey_low));
		else if (percentage > 20 && percentage <= 90)
			progressBar.setRingProgressColor(getResources().getColor(
					R.color.battrey_medium));
		else
			progressBar.setRingProgressColor(getResources().getColor(
					R.color.battrey_full));
	}

	/**
	 * Codes with no case here, such as the cold or unknown health values, give "Unknown".
	 */
	private String describeHealth(int health) {
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_GOOD:
			return "Good";
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			return "Over Heat";
		case BatteryManager.BATTERY_HEALTH_DEAD:
			return "Dead";
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			return "Over Voltage";
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			return "Failure";
		default:
			return "Unknown";
		}
	}

	private int progressCounter = 0;

	/**
	 * Battery broadcasts are sticky, so this also runs right after registration with the current
	 * state, which fills the screen on launch.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			boolean present = intent.getBooleanExtra("present", false);
			String technology = intent.getStringExtra("technology");
			int plugged = intent.getIntExtra("plugged", -1);
			int scale = intent.getIntExtra("scale", -1);
			int health = intent.getIntExtra("health", 0);
			int status = intent.getIntExtra("status", 0);
			int rawlevel = intent.getIntExtra("level", -1);
			int voltage = intent.getIntExtra("voltage", 0);
			int temperature = intent.getIntExtra("temperature", 0);

			// Reset before the presence check, so with no battery present the level stays 0 and
			// the views keep their old text.
			batteryLevel = 0;
			batteryStatus = status;
			Log.i("BatteryLevel", intent.getExtras().toString());

			if (present) {
				progressCounter = 0;
				// Skips extras that are missing, which default to -1, and a zero scale; level 45
				// on scale 50 gives 4500 / 50 = 90.
				if (rawlevel >= 0 && scale > 0) {
					batteryLevel = (rawlevel * 100) / scale;
				}

				// Animate only when the level moved by more than one step
				if (lastProgress != batteryLevel && lastProgress + 1 != batteryLevel) {
					animateProgress(batteryLevel);
				} else {
					updateRingColor(batteryLevel, progressBar);
					progressBar.setProgress(batteryLevel);
				}

				// Temperature comes in tenths of a degree, and integer division drops the
				// fraction, so 315 shows as 31°C.
				tempText.setText(Math.round(temperature/10) + "°C");
				healthText.setText(describeHealth(health));
				technologyText.setText(technology);
				// Any status other than charging, including full or discharging, clears the flag
				// and stops the service, so the alert stays on only while charging.
				if(status!=BatteryManager.BATTERY_STATUS_CHARGING){
					alarmPrefs.setBatteryAlertOn(false);
					alarmText.setTextColor(getResources().getColor(android.R.color.darker_gray));
					MainActivity.this.context.stopService(new Intent(MainActivity.this.context, AlaramService.class));
				}
			}

		}

	};

	/**
	 * Matched by the unregisterReceiver call in onDestroy.
	 */
	private void registerBatteryReceiver() {

		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}
	int batteryLevel=0;

	private InterstitialAd interstitialAd;

	/**
	 * A loaded ad is shown at once and the overlay hidden; on error the overlay is hidden after 2
	 * s.
	 */
	private void loadAd() {

		interstitialAd = new InterstitialAd(this,
				getString(R.string.fb_interstitial));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onInterstitialDisplayed(Ad ad) {

			}

			@Override
			public void onError(Ad ad, AdError error) {
				Log.i("hr", "onError:n " + error.getErrorCode() + " "
						+ error.getErrorMessage());
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						adProgressLayout.setVisibility(View.GONE);

					}
				}, 2000);

			}

			@Override
			public void onInterstitialDismissed(Ad ad) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
					return;
				}
				adProgressLayout.setVisibility(View.GONE);
				interstitialAd.show();
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onLoggingImpression(Ad ad) {

			}
		});
		interstitialAd.loadAd();
	}

	public void menu(View v) {
		appHelper.startActivity(AlaramSettingsActivity.class);
	}
	
	@Override
	public void onBackPressed() {
	// Sets RESULT_OK for any caller that started this screen for a result, then closes it.
	setResult(RESULT_OK);
	finish();
	}

	
	@TargetApi(23)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		 adProgressLayout = findViewById(R.id.ll_Ad_Progress);
		// The delayed task below hides the overlay after 5 s, even if the ad never loads or fails.
		adProgressLayout.setVisibility(View.VISIBLE);
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				adProgressLayout.setVisibility(View.GONE);

			}
		}, 5000);
		loadAd();
		// Must come before AppHelper creation and receiver registration, since both use this
		// field.
		context = this;
		appHelper = new AppHelper(context);
		alarmPrefs = new BatterySettings(this);
		initViews();

		batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);

		registerBatteryReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(batteryReceiver);
		
	}

	/**
	 * Flips the stored flag and the label color, then starts or stops AlaramService only if its
	 * running state differs from the new flag.
	 */
	public void startAlaram(View v) {
		if (alarmPrefs.isBatteryAlertOn()) {
			alarmPrefs.setBatteryAlertOn(false);
			alarmText.setTextColor(getResources().getColor(android.R.color.darker_gray));
			if (appHelper.isServiceRunning(AlaramService.class)) {
				context.stopService(new Intent(context,
						AlaramService.class));
			}
		} else {
			alarmPrefs.setBatteryAlertOn(true);
			alarmText.setTextColor(getResources().getColor(R.color.battrey_background));
			if (!appHelper.isServiceRunning(AlaramService.class)) {
				context.startService(new Intent(context,
						AlaramService.class));
			}

		}

	}
	/**
	 * Shares the flag and service with startAlaram, so either control changes both. The label
	 * changes only when the service is actually started or stopped, so it may not follow the flag
	 * if the service was already in that state.
	 */
	public void startTheft(View v) {
		if (alarmPrefs.isBatteryAlertOn()) {
			alarmPrefs.setBatteryAlertOn(false);
			if (appHelper.isServiceRunning(AlaramService.class)) {
				stopService(new Intent(context,
						AlaramService.class));
				theftButton.setText("Start");
			}
		} else {
			alarmPrefs.setBatteryAlertOn(true);
			if (!appHelper.isServiceRunning(AlaramService.class)) {
				startService(new Intent(context,
						AlaramService.class));
				theftButton.setText("Stop");
			}

		}

	}
}
