/*
 * Shows and edits the low-battery alarm options held in a BatterySettings object: a sound switch,
 * the alarm tone, repeat, ring-in-silent, vibration, an auto-stop time in minutes and a start
 * delay in seconds. Each control writes its value to settings at once, and refreshViews then
 * redraws the views from the stored values, so settings holds the state and the widgets only
 * mirror it. refreshViews runs once in onCreate before any listener is attached. Later calls come
 * through the listeners, and their setChecked calls fire a listener again only when a box differs
 * from the stored value. The tone is picked in the system ringtone picker and arrives in
 * onActivityResult.
 */
package application.master.batteryvoicealert.com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;

public class LowBattreyAlarmSettingActivity extends Activity {

	/**
	 * One checkbox per boolean setting; checking the auto-stop or delay box also opens a
	 * number-picker dialog.
	 */
	CheckBox lowBatterySoundBox, repeatBox, silentRingBox, vibrationBox,
			autoStopBox, delayBox;
	/**
	 * toneLabel only changes colour with the sound switch, while the other three texts show the
	 * tone name, the minutes or the seconds, or the word Off.
	 */
	TextView toneText, autoStopText, delayText,toneLabel;
	LinearLayout alarmLayout;
	Context context;
	BatterySettings settings;
	AppHelper appHelper;

	/**
	 * Must run after setContentView, since each lookup searches the current content view.
	 */
	private void bindViews() {
		alarmLayout = findViewById(R.id.linear_alaram);
		toneText = findViewById(R.id.txt_alaram_tone);
		toneLabel=findViewById(R.id.txt_alaram_tone11);
		lowBatterySoundBox = findViewById(R.id.chk_low_battery_sound);
		repeatBox = findViewById(R.id.chk_alarm_repeat);
		silentRingBox = findViewById(R.id.chek_silent_ring);
		vibrationBox = findViewById(R.id.chk_vibration);
		autoStopBox = findViewById(R.id.chk_auto_stop);
		autoStopText = findViewById(R.id.txt_auto_stop);
		delayBox = findViewById(R.id.chk_alarm_dealy);
		delayText = findViewById(R.id.txt_alarm_dealy);
	}

	/**
	 * Recomputes the views from settings; a setChecked call here re-enters that box's listener
	 * only when the box and the stored value disagree.
	 */
	private void refreshViews() {
		// A null tone means none has been picked, which is shown as Default.
		if (settings.getLowAlarmTone() == null) {
			toneText.setText("Default");
		} else {
			// The stored string is a URI; AppHelper turns it into a path and then into the file
			// name shown.
			toneText.setText(appHelper.getFileName(appHelper
					.getPathFromUri(Uri.parse(settings.getLowAlarmTone()))));
		}
		lowBatterySoundBox.setChecked(settings.isLowBatteryAlertDiff());
		if (settings.isLowBatteryAlertDiff()) {
			alarmLayout.setEnabled(true);
			
			toneLabel.setTextColor(getResources().getColor(
					android.R.color.white));
		} else {
			// With the sound switch off, the tone row is disabled and shows Default, but the
			// stored tone is kept.
			alarmLayout.setEnabled(false);
			toneLabel.setTextColor(getResources().getColor(
					R.color.black));
			toneText.setText("Default");			
		}
		repeatBox.setChecked(settings.isLowRepeatAlarm());
		silentRingBox.setChecked(settings.isLowRingInSilentAlarm());
		vibrationBox.setChecked(settings.isLowAlarmVibration());
		autoStopBox.setChecked(settings.isLowAutoStopAlarm());
		// A stored time of 5, for example, reads "Alaram stops after 5 minute(s)"; the minutes are
		// shown only while auto-stop is on.
		if (settings.isLowAutoStopAlarm()) {
			autoStopText.setText("Alaram stops after "
					+ settings.getLowAutoStopAlarmTime() + " minute(s)");
		} else {
			autoStopText.setText("Off");
		}
		delayBox.setChecked(settings.isLowAlarmDelay());
		// A stored delay of 3 reads "Alarm starts after 3 second(s)"; otherwise the text is Off.
		if (settings.isLowAlarmDelay()) {
			delayText.setText("Alarm starts after "
					+ settings.getLowAlarmDelayTime() + " second(s)");
		} else {
			delayText.setText("Off");
		}
	}

	/**
	 * Opens a 1 to 60 minute picker for auto-stop, reached after autoStopBox's listener has
	 * already turned the flag on.
	 */
	public void showAutoStopDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		LayoutInflater li = LayoutInflater.from(context);
		// Inflated with attachToRoot false, so the parent only supplies layout parameters and the
		// view goes into the dialog.
		View promptsView = li.inflate(R.layout.dialog_auto_stop,
				findViewById(R.id.battery_full), false);
		final NumberPicker np = promptsView.findViewById(R.id.np);
		np.setMinValue(1);
		np.setMaxValue(60);
		// A stored 0 counts as unset, so the picker stays at its minimum of 1.
		if (settings.getLowAutoStopAlarmTime() != 0) {
			np.setValue(settings.getLowAutoStopAlarmTime());
		}
		np.setWrapSelectorWheel(true);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// The time is stored on every wheel move, and Okay stores the value shown, so
				// Cancel keeps the last value turned to.
				settings.setLowAutoStopAlarmTime(newVal);
			}
		});
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setPositiveButton("Okay",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Stores the shown minutes and turns auto-stop on, then redraws so the
						// text shows the new time.
						settings.setLowAutoStopAlarmTime(np.getValue());
						settings.setLowAutoStopAlarm(true);
						refreshViews();
						dialog.cancel();
					}
				});
		alertDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the flag makes refreshViews uncheck autoStopBox, which fires
						// its listener with false; that stores false again and redraws, so the box
						// ends unchecked.
						settings.setLowAutoStopAlarm(false);
						refreshViews();
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Same flow as showAutoStopDialog for the start delay, with a range of 1 to 10 seconds.
	 */
	public void showDelayDialog() {
		android.app.AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.dialog_dealy_time,
				findViewById(R.id.battery_delay), false);
		final NumberPicker np = promptsView.findViewById(R.id.npp);
		np.setMinValue(1);
		np.setMaxValue(10);
		// Zero counts as unset, leaving the picker at 1.
		if (settings.getLowAlarmDelayTime() != 0) {
			np.setValue(settings.getLowAlarmDelayTime());
		}
		np.setWrapSelectorWheel(true);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				settings.setLowAlarmDelayTime(newVal);
			}
		});
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setPositiveButton("Okay",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Stores the shown seconds and turns the delay on before redrawing.
						settings.setLowAlarmDelayTime(np.getValue());
						settings.setLowAlarmDelay(true);
						refreshViews();
						dialog.cancel();
					}
				});
		alertDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// As with auto-stop, clearing the flag makes refreshViews uncheck delayBox
						// and rerun its listener with false.
						settings.setLowAlarmDelay(false);
						refreshViews();
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Leaves the screen the same way as the system back key.
	 */
	public void back(View v) {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5 is the one setAlaramTone starts the picker with; any other result is
		// ignored.
		if (resultCode == RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A null URI leaves the stored tone as it was.
			if (uri != null) {
				settings.setLowAlarmTone(uri.toString());
				// Only the tone text is redrawn here, not the rest of the screen.
				toneText.setText(appHelper.getFileName(appHelper
						.getPathFromUri(Uri.parse(settings.getLowAlarmTone()))));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_battrey_alarm_setting);
		context = this;
		// Settings and helper must exist before bindViews and refreshViews, which use them.
		settings = new BatterySettings(context);
		appHelper = new AppHelper(context);
		bindViews();
		// Drawn before the listeners are attached, so these setChecked calls write nothing back to
		// settings.
		refreshViews();
		lowBatterySoundBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						settings.setLowBatteryAlertDiff(isChecked);
						refreshViews();
					}
				});
		repeatBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setLowRepeatAlarm(isChecked);
				refreshViews();
			}
		});
		silentRingBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setLowRingInSilentAlarm(isChecked);
				refreshViews();
			}
		});
		vibrationBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setLowAlarmVibration(isChecked);
				refreshViews();
			}
		});
		autoStopBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setLowAutoStopAlarm(isChecked);
				// Checking opens the dialog, whose buttons decide the final flag; unchecking just
				// redraws.
				if (isChecked) {
					showAutoStopDialog();
				} else {
					refreshViews();
				}
			}
		});
		delayBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setLowAlarmDelay(isChecked);
				if (isChecked) {
					showDelayDialog();
				} else {
					refreshViews();
				}
			}
		});
	}

	/**
	 * Launches the system picker of alarm sounds with no tone preselected; the choice returns to
	 * onActivityResult under request code 5.
	 */
	public void setAlaramTone(View view) {
		Intent intent = new Intent(
				RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
				"Select Tone");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				(Bundle) null);
		startActivityForResult(intent, 5);
	}
}
