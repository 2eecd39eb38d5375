/*
 * Shows and edits the plug-in sound options in BatterySettings: a main switch, a second switch for
 * a different sound, and a tone chosen in the system ringtone picker. Each checkbox writes its
 * value to settings and then refreshViews redraws the screen from the stored values, and a picked
 * tone follows the same path through onActivityResult. The second switch and its row can only be
 * used while the main switch is on.
 */
package application.master.batteryvoicealert.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;

public class PlugInSoundActivity extends Activity {
	CheckBox plugInSoundBox, diffSoundBox;
	TextView plugInToneText, titleText1, titleText2;
	LinearLayout soundLayout, soundLayout2;
	Context context;
	AppHelper appHelper;
	BatterySettings settings;

	private void bindViews() {
		plugInSoundBox = findViewById(R.id.chek_plug_in_sound);
		diffSoundBox = findViewById(R.id.chk_diff_sound);
		titleText1 = findViewById(R.id.text1);
		titleText2 = findViewById(R.id.text2);
		plugInToneText = findViewById(R.id.txt_plug_in_tone);
		soundLayout = findViewById(R.id.linear_sound);
		soundLayout2 = findViewById(R.id.linear_sound22);
	}

	/**
	 * Rebuilds the screen from settings; a setChecked call here reaches a listener only when the
	 * box differs from the stored value.
	 */
	private void refreshViews() {
		plugInSoundBox.setChecked(settings.isPluginSound());
		if (settings.isPluginSound()) {
			soundLayout.setEnabled(true);
			titleText1.setTextColor(getResources()
					.getColor(R.color.black));
			diffSoundBox.setEnabled(true);
		} else {
			// diffSoundBox is disabled but not unchecked when the main switch is off, so its
			// stored value is kept.
			soundLayout.setEnabled(false);
			titleText1.setTextColor(getResources().getColor(R.color.black2));
			diffSoundBox.setEnabled(false);
		}
		diffSoundBox.setChecked(settings.isDiffPluginSound());
		// The second row needs both flags: with the main switch off and the different sound on,
		// the box shows checked but disabled and its row is disabled with its title in black2.
		if (settings.isDiffPluginSound() && settings.isPluginSound()) {
			soundLayout2.setEnabled(true);
			titleText2.setTextColor(getResources()
					.getColor(R.color.black));
		} else {
			soundLayout2.setEnabled(false);
			titleText2.setTextColor(getResources().getColor(R.color.black2));
		}
		// With no stored tone, the text keeps whatever the layout gives it.
		if (settings.getPluginSoundTone() != null) {
			plugInToneText.setText(appHelper.getFileName(appHelper
					.getPathFromUri(Uri.parse(settings.getPluginSoundTone()))));
		}
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 5 matches the code setPlugInTone uses; a null URI keeps the old tone.
		if (resultCode == RESULT_OK && requestCode == 5) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				settings.setPluginSoundTone(uri.toString());
				refreshViews();
			}
		}
	}

	/**
	 * Lists alarm sounds with none preselected.
	 */
	public void setPlugInTone(View view) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Bundle) null);
		startActivityForResult(intent, 5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plug_in_sound);
		context = this;
		appHelper = new AppHelper(context);
		settings = new BatterySettings(context);
		bindViews();
		// Runs before the listeners exist, so the first setChecked calls write nothing back.
		refreshViews();
		plugInSoundBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setPluginSound(isChecked);
				refreshViews();
			}
		});
		diffSoundBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.setDiffPluginSound(isChecked);
				refreshViews();
			}
		});
	}
}
