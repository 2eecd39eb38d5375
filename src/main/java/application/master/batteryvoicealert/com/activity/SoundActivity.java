/*
 * Shows and edits the full-charge alarm's sound options, which are kept in BatterySettings, and
 * opens the low-battery and connection screens. onCreate binds the views and fills them from
 * storage with refreshLabels before it attaches any change listener, so that first fill writes
 * nothing back. Each listener, dialog button or picker result writes one setting and then calls
 * refreshLabels, which redraws the labels from storage rather than from widget state. The number
 * pickers, seek bars and radio group store a value on every change, while most dialog buttons only
 * switch a feature flag on or off.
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
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;

public class SoundActivity extends Activity {

    TextView vibrationText, extraTimeText, autoStopText, alarmDelayText, alarmToneText;
    CheckBox alarmDelayCheck, autoStopCheck, vibrationCheck, alarmRepeatCheck, doNotDisturbCheck, silentRingCheck;
    BatterySettings settings;
    AppHelper appHelper;
    Context context;

    private void bindViews() {
        alarmToneText = findViewById(R.id.txt_alaram_tone);
        vibrationText = findViewById(R.id.txt_vibration);
        extraTimeText = findViewById(R.id.txt_extra_time);
        alarmRepeatCheck = findViewById(R.id.chk_alarm_repeat);
        silentRingCheck = findViewById(R.id.chek_silent_ring);
        vibrationCheck = findViewById(R.id.chk_vibration);
        autoStopCheck = findViewById(R.id.chk_auto_stop);
        autoStopText = findViewById(R.id.txt_auto_stop);
        alarmDelayText = findViewById(R.id.txt_alarm_dealy);
        alarmDelayCheck = findViewById(R.id.chk_alarm_dealy);
        doNotDisturbCheck = findViewById(R.id.chk_alarm_donot);
    }

    /**
     * Rebuilds every label and check state from settings alone. setChecked fires a check listener
     * only when the state really changes, so calling this from inside a listener usually does not
     * re-enter it. The exception is when a dialog button has flipped a flag: Cancel in the
     * auto-stop dialog turns auto-stop off, so this unchecks the box and its listener runs once
     * more with false.
     */
    private void refreshLabels() {
        //change label according to data
        if (settings.getAlarmTone() != null) {
            // The tone is stored as a URI string, which is resolved to a path and cut down to a
            // file name. Any exception along the way shows "Default", the same text used when no
            // tone is stored.
            try {
                alarmToneText.setText(appHelper.getFileName(appHelper.getPathFromUri(Uri.parse(settings.getAlarmTone()))));
            } catch (Exception e) {
                alarmToneText.setText("Default");
            }
        } else {
            alarmToneText.setText("Default");
        }
        alarmRepeatCheck.setChecked(settings.isRepeatAlarm());
        silentRingCheck.setChecked(settings.isRingInSilentAlarm());
        vibrationCheck.setChecked(settings.isAlarmVibration());
        if (settings.isAlarmVibration()) {
            vibrationText.setText("Vibration On");
        } else
            vibrationText.setText("Vibration Off");

        // The stored extra time is in minutes. 0 shows the immediate message, 1 and 60 get
        // singular wording ("1 minute", "1 hour"), and any other value, e.g. 15, reads "Wait for
        // 15 minutes after fully charged".
        if (settings.getSaveExtraTime() == 0) extraTimeText.setText("Alaram will alert immediately");
        else if (settings.getSaveExtraTime() == 1)
            extraTimeText.setText("Wait for " + 1 + " minute after fully charged");
        else if (settings.getSaveExtraTime() == 60)
            extraTimeText.setText("Wait for " + 1 + " hour after fully charged");
        else
            extraTimeText.setText("Wait for " + settings.getSaveExtraTime() + " minutes after fully charged");


        //auto stop
        autoStopCheck.setChecked(settings.isAutoStopAlarm());
        if (settings.isAutoStopAlarm()) {
            // The time is shown as minutes, matching the 1 to 60 range of the auto-stop picker.
            autoStopText.setText("Alaram stops after " + settings.getAutoStopAlarmTime() + " minute(s)");
        } else autoStopText.setText("Off");

        //alarm delay
        alarmDelayCheck.setChecked(settings.isAlarmDelay());
        if (settings.isAlarmDelay()) {
            // The delay is shown as seconds, matching the 1 to 10 range of the delay picker.
            alarmDelayText.setText("Alarm starts after " + settings.getAlarmDelayTime() + " second(s)");
        } else alarmDelayText.setText("Off");

        doNotDisturbCheck.setChecked(settings.isNotStopUntilUnplugging());

    }

    /**
     * The auto-stop check listener opens this picker after it has already stored the flag as on.
     * Okay saves the shown value and keeps auto-stop on, and Cancel turns it off. Closing the
     * dialog any other way runs neither button, so the flag stays as the check listener left it.
     */
    public void showAutoStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        // Because attachToRoot is false, the parent only supplies layout parameters, and setView
        // is what places the inflated view in the dialog.
        View dialogView = li.inflate(R.layout.dialog_auto_stop, findViewById(R.id.battery_full), false);
        final NumberPicker picker = dialogView.findViewById(R.id.np);
        picker.setMinValue(1);
        picker.setMaxValue(60);
        // Zero means no time is stored yet. The picker then keeps the minimum of 1 that
        // setMinValue forced, so it is never set below its range.
        if (settings.getAutoStopAlarmTime() != 0) picker.setValue(settings.getAutoStopAlarmTime());
        picker.setWrapSelectorWheel(true);

        //pick current value
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each scroll is stored immediately, so Cancel does not undo a picked time. It
                // only turns auto-stop off. Okay stores the value shown.
                settings.setAutoStopAlarmTime(newVal);
            }
        });
        builder.setView(dialogView);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Storing the picker value again saves the preselected value even when the user
                // never scrolled.
                settings.setAutoStopAlarmTime(picker.getValue());
                settings.setAutoStopAlarm(true);
                refreshLabels();
                dialog.cancel();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                settings.setAutoStopAlarm(false);
                refreshLabels();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Follows the same flow as the auto-stop dialog, but for a start delay of 1 to 10 seconds.
     * Each scroll is saved at once, Okay saves the shown value and turns the delay on, and Cancel
     * only turns the delay off without restoring the earlier time.
     */
    public void showAlarmDelayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.dialog_dealy_time, findViewById(R.id.battery_delay), false);
        final NumberPicker picker = dialogView.findViewById(R.id.npp);
        picker.setMinValue(1);
        picker.setMaxValue(10);
        if (settings.getAlarmDelayTime() != 0) picker.setValue(settings.getAlarmDelayTime());
        picker.setWrapSelectorWheel(true);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                settings.setAlarmDelayTime(newVal);
            }
        });
        builder.setView(dialogView);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                settings.setAlarmDelayTime(picker.getValue());
                settings.setAlarmDelay(true);
                refreshLabels();
                dialog.cancel();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                settings.setAlarmDelay(false);
                refreshLabels();
                dialog.cancel();
            }
        });
        builder.create().show();

    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Uri uri = null;
                switch (requestCode) {
                    // Request code 5 is the one setAlaramTone passes in. Only a RESULT_OK result
                    // reaches this point, and a null picked URI is ignored, so the previous tone
                    // and label stay.
                    case 5:
                        uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (uri != null) {
                            settings.setAlarmTone(uri.toString());
                            refreshLabels();
                        }
                        break;

                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        context = this;
        settings = new BatterySettings(context);
        appHelper = new AppHelper(context);
        bindViews();
        refreshLabels();
        alarmRepeatCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setRepeatAlarm(isChecked);
            }
        });

        silentRingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setRingInSilentAlarm(isChecked);
            }
        });

        // Vibration also changes the text beside its box, so unlike the repeat and silent-ring
        // boxes this one redraws the labels.
        vibrationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setAlarmVibration(isChecked);
                refreshLabels();
            }
        });

        // The flag is stored before the dialog opens. The dialog's buttons then either keep it on
        // with a chosen time or turn it off, which unchecks this box through refreshLabels.
        autoStopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setAutoStopAlarm(isChecked);
                if (isChecked) {
                    showAutoStopDialog();
                } else {
                    refreshLabels();
                }

            }
        });

        // Unchecking only redraws the labels, so the stored delay time is kept and preselected the
        // next time the dialog opens.
        alarmDelayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setAlarmDelay(isChecked);
                if (isChecked) {
                    showAlarmDelayDialog();
                } else {
                    refreshLabels();
                }
            }
        });

        doNotDisturbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setNotStopUntilUnplugging(isChecked);
                refreshLabels();
            }
        });

    }


    public void openLowBatterySetting(View view) {
        appHelper.startActivity(LowBattreyAlarmSettingActivity.class);
    }

    public void setAlaramTone(View view) {
        // Asks the system ringtone picker for alarm-type sounds, and the null existing URI means
        // nothing is preselected. The choice comes back to onActivityResult under request code 5.
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Bundle) null);
        startActivityForResult(intent, 5);
    }

    public void setConnectionSound(View view) {
        appHelper.startActivity(ConnectionActivity.class);
    }

    /**
     * Both seek bars get their progress from storage before their listeners are attached, so
     * opening the dialog saves nothing. After that every move is saved at once, which is why Okay
     * and Cancel behave the same and only redraw the labels.
     */
    public void setVolume(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.dialog_ring_level, findViewById(R.id.battery_ring_level), false);
        SeekBar alarmLevel = dialogView.findViewById(R.id.seekbar_alaram);
        SeekBar lowAlarmLevel = dialogView.findViewById(R.id.seekbar_low_alaram);
        alarmLevel.setProgress(settings.getAlarmRingLevel());
        lowAlarmLevel.setProgress(settings.getLowAlarmRingLevel());

        alarmLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setAlarmRingLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        lowAlarmLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setLowAlarmRingLevel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        builder.setView(dialogView);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                refreshLabels();
                dialog.cancel();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                refreshLabels();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The saved radio id is checked before the listener is attached, so restoring it neither saves
     * nor closes the dialog. The dialog is created first because the listener needs that reference
     * to dismiss it after a pick.
     */
    public void showExtraTime(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.dialog_extra_time, findViewById(R.id.battery_full), false);
        final RadioGroup radioGroup = dialogView.findViewById(R.id.radio_extra_time);
        if (settings.getSaveExtraId() != 0) radioGroup.check(settings.getSaveExtraId());
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The view id is stored so the choice can be restored next time. A stored id of 0
                // is treated as no choice.
                settings.setSaveExtraId(checkedId);
                RadioButton radioButton = radioGroup.findViewById(checkedId);
                String extra = (String) radioButton.getText();
                // The minutes are parsed from the button's own text. Text containing "Immediately"
                // becomes "0"; otherwise spaces and unit words are removed, "minutes" before
                // "minute" so no stray "s" is left, e.g. "15 minutes" becomes "15minutes" and then
                // "15". Any other leftover text makes parseInt throw NumberFormatException.
                if (extra.contains("Immediately")) extra = "0";
                extra = extra.replace(" ", "");
                extra = extra.replace("minutes", "");
                extra = extra.replace("minute", "");
                extra = extra.replace("hour", "");
                settings.setSaveExtraTime(Integer.parseInt(extra));
                dialog.dismiss();
                refreshLabels();
            }
        });
    }

}
