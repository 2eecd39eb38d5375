/*
 * Lets the user turn the unplug sound on or off, choose whether a different sound is used, and
 * pick the tone from the system ringtone picker, with every choice stored in BatterySettings.
 * refreshLabels fills the views before the two check listeners are attached, and each listener
 * stores its flag and then redraws. The unplug-sound flag gates the rest: the different-sound box
 * and the first sound row are enabled only while it is on, and the second row only while both
 * flags are on.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;

public class UnPlugSoundActivity extends Activity {
    TextView plugInToneText;
    CheckBox plugInCheck, diffSoundCheck;
    TextView label1, label2;
    LinearLayout soundLayout, soundLayoutExtra;
    Context context;
    BatterySettings settings;
    AppHelper appHelper;

    private void bindViews() {
        plugInCheck = findViewById(R.id.chek_plug_in_sound);
        diffSoundCheck = findViewById(R.id.chk_diff_sound);
        label1 = findViewById(R.id.text1);
        label2 = findViewById(R.id.text2);
        plugInToneText = findViewById(R.id.txt_plug_in_tone);
        soundLayout = findViewById(R.id.linear_sound);
        soundLayoutExtra = findViewById(R.id.linear_sound22);
    }

    /**
     * Enabled states and text colours come only from the two stored flags. Disabling the
     * different-sound box leaves its checked state and stored flag alone, so turning the unplug
     * sound back on brings back the earlier choice.
     */
    private void refreshLabels() {
        plugInCheck.setChecked(settings.isUnPlugSound());

        if (settings.isUnPlugSound()) {
            soundLayout.setEnabled(true);
            label1.setTextColor(getResources().getColor(R.color.black2));
            diffSoundCheck.setEnabled(true);
        } else {
            soundLayout.setEnabled(false);
            label1.setTextColor(getResources().getColor(R.color.black));
            diffSoundCheck.setEnabled(false);
        }

        diffSoundCheck.setChecked(settings.isDiffUnPlugSound());
        // Both flags are required, so with the unplug sound off the second row stays disabled even
        // when a different sound is still stored as on.
        if (settings.isDiffUnPlugSound() && settings.isUnPlugSound()) {
            soundLayoutExtra.setEnabled(true);
            label2.setTextColor(getResources().getColor(R.color.black2));
        } else {
            soundLayoutExtra.setEnabled(false);
            label2.setTextColor(getResources().getColor(R.color.black));
        }
        // When no tone is stored, the label keeps its layout text. Otherwise the stored URI string
        // is turned into a path and then into a file name.
        if (settings.getUnPlugSoundTone() != null)
            plugInToneText.setText(appHelper.getFileName(appHelper.getPathFromUri(Uri.parse(settings.getUnPlugSoundTone()))));
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only RESULT_OK with request code 5, the code setPlugInTone uses. A null picked
        // URI leaves the stored tone unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Uri uri = null;
                switch (requestCode) {
                    case 5:
                        uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        if (uri != null) {
                            settings.setUnPlugSoundTone(uri.toString());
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
        setContentView(R.layout.activity_un_plug_sound);
        context = this;
        appHelper = new AppHelper(context);
        settings = new BatterySettings(context);
        bindViews();
        refreshLabels();

        plugInCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setUnPlugSound(isChecked);
                refreshLabels();
            }
        });

        diffSoundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setDiffUnPlugSound(isChecked);
                refreshLabels();
            }
        });

    }


    /**
     * Opens the system ringtone picker limited to alarm sounds, with nothing preselected. The
     * choice returns through onActivityResult and is saved as the unplug tone.
     */
    public void setPlugInTone(View view) {
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Bundle) null);
        startActivityForResult(intent, 5);

    }


}
