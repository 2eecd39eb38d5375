/*
 * Lets the user view and change the battery alert settings: the full-charge level, the low level,
 * the temperature limit, the alarm switch and the percentage overlay switch. Every value is read
 * from BatterySettings when the screen opens and written back as soon as it changes. The three
 * choice dialogs follow one pattern: pre-select the stored value, attach a listener, then on a
 * pick save it, update the matching TextView and dismiss. The alarm checkbox starts or stops
 * AlaramService and relabels MainActivity's static theftButton. The overlay checkbox may go
 * through the system draw-over-apps permission screen, whose answer comes back in onActivityResult
 * under request code 2084, while a progress layout covers the screen until an interstitial ad
 * loads, fails or times out.
 */
package application.master.batteryvoicealert.com.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.batteryvoicealert.com.MainActivity;
import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AppHelper;
import application.master.batteryvoicealert.com.util.BatterySettings;
import application.master.batteryvoicealert.com.service.AlaramService;
import application.master.batteryvoicealert.com.service.BattreyPercentage;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

@TargetApi( Build.VERSION_CODES.M )
public class AlaramSettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    /**
     * batteryFullText= The TextView in AlarmSettingsActivity Screen
     * where battery full percent value will be shown.
     */
    TextView batteryFullText, batteryLowText, batteryTempText;

    /**
     * appHelper= The reference of AppHelper class.
     */
    AppHelper appHelper;

    /**
     * context= AlaramSettingsActivty Context
     */
    Context context;

    /**
     * alarmPreferences= Reference of BatterySettings Class,it is used to store
     * and retrieve all information/preferences related to Battery Alarm
     */
    BatterySettings alarmPreferences;

    /**
     * alarmCheckBox = The CheckBox,which is used to permit on-off control of Battery
     * Alarm Service; showBatteryCheckBox toggles the battery percentage overlay
     */
    CheckBox alarmCheckBox, showBatteryCheckBox;

    /**
     * Kept as a field so the listener in loadInterstitialAd can check isAdLoaded on the same
     * instance it asked to load, and then show it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Progress cover shown at the start of onCreate. It is hidden by whichever comes first: the ad
     * loading, 2 seconds after an ad error, or the 5 second timer in onCreate.
     */
    private RelativeLayout progressLayout;

    /**
     * It is used to initialize all the view variables,which might need for
     * further process.
     */

    private void initViews() {
        // Must run after setContentView, because findViewById only searches the inflated activity
        // layout; these fields would otherwise stay null.
        batteryFullText = findViewById(R.id.txt_battery_full);
        batteryLowText = findViewById(R.id.txt_battery_low);
        batteryTempText = findViewById(R.id.txt_battery_temp);
        showBatteryCheckBox = findViewById(R.id.chk_show_battrey);
        alarmCheckBox = findViewById(R.id.chng_alarm);
        // Only the overlay checkbox reports to onCheckedChanged; the alarm checkbox gets a click
        // listener in onCreate. Because this listener is registered before onCreate restores the
        // stored state, that restore also passes through onCheckedChanged.
        showBatteryCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * @param myRadioGroup Radio Group example to show actual selected option from Battery
     *                     Full Percentage Dialog.
     */
    private void checkBatteryFullOption(RadioGroup myRadioGroup) {
        // Maps the stored full level to its radio id, with 101 standing for "Actual battery full".
        // A stored value outside 50, 60, 70, 80, 85 and 90 to 101 (for example 75) matches no
        // branch, so the group opens with nothing checked.
        if (alarmPreferences.getBatteryFull() == 50) {
            myRadioGroup.check(R.id.level50);
        } else if (alarmPreferences.getBatteryFull() == 60) {
            myRadioGroup.check(R.id.level60);
        } else if (alarmPreferences.getBatteryFull() == 70) {
            myRadioGroup.check(R.id.level70);
        } else if (alarmPreferences.getBatteryFull() == 80) {
            myRadioGroup.check(R.id.level80);
        } else if (alarmPreferences.getBatteryFull() == 85) {
            myRadioGroup.check(R.id.level85);
        } else if (alarmPreferences.getBatteryFull() == 90) {
            myRadioGroup.check(R.id.level90);
        } else if (alarmPreferences.getBatteryFull() == 91) {
            myRadioGroup.check(R.id.level91);
        } else if (alarmPreferences.getBatteryFull() == 92) {
            myRadioGroup.check(R.id.level92);
        } else if (alarmPreferences.getBatteryFull() == 93) {
            myRadioGroup.check(R.id.level93);
        } else if (alarmPreferences.getBatteryFull() == 94) {
            myRadioGroup.check(R.id.level94);
        } else if (alarmPreferences.getBatteryFull() == 95) {
            myRadioGroup.check(R.id.level95);
        } else if (alarmPreferences.getBatteryFull() == 96) {
            myRadioGroup.check(R.id.level96);
        } else if (alarmPreferences.getBatteryFull() == 97) {
            myRadioGroup.check(R.id.level97);
        } else if (alarmPreferences.getBatteryFull() == 98) {
            myRadioGroup.check(R.id.level98);
        } else if (alarmPreferences.getBatteryFull() == 99) {
            myRadioGroup.check(R.id.level99);
        } else if (alarmPreferences.getBatteryFull() == 100) {
            myRadioGroup.check(R.id.level100);
        } else if (alarmPreferences.getBatteryFull() == 101) {
            myRadioGroup.check(R.id.level101);
        }

    }

    /**
     * Called once from onCreate, after progressLayout is assigned, because both the error and
     * loaded callbacks hide that layout. The ad unit id comes from the fb_interstitial string
     * resource.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {

                // Logs the error code and message under the tag "hr"; the ad is not retried.
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
                // The progress cover is hidden 2 seconds after a failure so the screen becomes
                // usable without an ad. The 5 second timer from onCreate would also hide it later,
                // and hiding it twice has no further effect.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() { // This method will be executed once the timer is over
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only if it is really loaded. On this early return the progress
                // cover stays up until the 5 second timer removes it.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    return;
                }
                // The cover is hidden before the ad is shown, so it is gone when the user
                // dismisses the ad and returns to the settings.
                progressLayout.setVisibility(View.GONE);
                interstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Loading is asynchronous; the result arrives later through onAdLoaded or onError above.
        interstitialAd.loadAd();
    }

    /**
     * @param myRadioGroup Radio Group example to show actual selected option from Battery
     *                     Low Percentage Dialog.
     */
    private void checkBatteryLowOption(RadioGroup myRadioGroup) {
        // Maps the low level: 0 means alerts are off, then 5 to 40 in steps of 5, then 50. There
        // is no 45 branch, so a stored 45 leaves no option checked.
        if (alarmPreferences.getBatteryLow() == 0) {
            myRadioGroup.check(R.id.low0);
        } else if (alarmPreferences.getBatteryLow() == 5) {
            myRadioGroup.check(R.id.low5);
        } else if (alarmPreferences.getBatteryLow() == 10) {
            myRadioGroup.check(R.id.low10);
        } else if (alarmPreferences.getBatteryLow() == 15) {
            myRadioGroup.check(R.id.low15);
        } else if (alarmPreferences.getBatteryLow() == 20) {
            myRadioGroup.check(R.id.low20);
        } else if (alarmPreferences.getBatteryLow() == 25) {
            myRadioGroup.check(R.id.low25);
        } else if (alarmPreferences.getBatteryLow() == 30) {
            myRadioGroup.check(R.id.low30);
        } else if (alarmPreferences.getBatteryLow() == 35) {
            myRadioGroup.check(R.id.low35);
        } else if (alarmPreferences.getBatteryLow() == 40) {
            myRadioGroup.check(R.id.low40);
        } else if (alarmPreferences.getBatteryLow() == 50) {
            myRadioGroup.check(R.id.low50);
        }

    }

    /**
     * @param myRadioGroup Radio Group example to show actual selected option from Battery
     *                     Temp Dialog.
     */
    private void checkBatteryTempOption(RadioGroup myRadioGroup) {
        // Maps the temperature limit in degrees Celsius: 0 means off, then each whole degree from
        // 30 to 45. Any other stored value leaves no option checked.
        if (alarmPreferences.getBatteryTemp() == 0) {
            myRadioGroup.check(R.id.temp0);
        } else if (alarmPreferences.getBatteryTemp() == 30) {
            myRadioGroup.check(R.id.temp30);
        } else if (alarmPreferences.getBatteryTemp() == 31) {
            myRadioGroup.check(R.id.temp31);
        } else if (alarmPreferences.getBatteryTemp() == 32) {
            myRadioGroup.check(R.id.temp32);
        } else if (alarmPreferences.getBatteryTemp() == 33) {
            myRadioGroup.check(R.id.temp33);
        } else if (alarmPreferences.getBatteryTemp() == 34) {
            myRadioGroup.check(R.id.temp34);
        } else if (alarmPreferences.getBatteryTemp() == 35) {
            myRadioGroup.check(R.id.temp35);
        } else if (alarmPreferences.getBatteryTemp() == 36) {
            myRadioGroup.check(R.id.temp36);
        } else if (alarmPreferences.getBatteryTemp() == 37) {
            myRadioGroup.check(R.id.temp37);
        } else if (alarmPreferences.getBatteryTemp() == 38) {
            myRadioGroup.check(R.id.temp38);
        } else if (alarmPreferences.getBatteryTemp() == 39) {
            myRadioGroup.check(R.id.temp39);
        } else if (alarmPreferences.getBatteryTemp() == 40) {
            myRadioGroup.check(R.id.temp40);
        } else if (alarmPreferences.getBatteryTemp() == 41) {
            myRadioGroup.check(R.id.temp41);
        } else if (alarmPreferences.getBatteryTemp() == 42) {
            myRadioGroup.check(R.id.temp42);
        } else if (alarmPreferences.getBatteryTemp() == 43) {
            myRadioGroup.check(R.id.temp43);
        } else if (alarmPreferences.getBatteryTemp() == 44) {
            myRadioGroup.check(R.id.temp44);
        } else if (alarmPreferences.getBatteryTemp() == 45) {
            myRadioGroup.check(R.id.temp45);
        }

    }

    /**
     * Return to the previous screen when the back button is clicked
     */
    public void back(View v) {
        // onBackPressed below only calls the superclass, so this finishes the screen the same way
        // as the system back key does.
        onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2084 is the request code of the overlay permission screen
        if (requestCode == 2084) {
            // A non-OK result code alone is not taken as refusal. The else-if branch checks
            // canDrawOverlays again, so permission granted on the settings screen is honoured
            // whatever code that screen returns.
            if (resultCode == RESULT_OK) {
                context.startService(new Intent(context, BattreyPercentage.class));
                alarmPreferences.setShowPercent(true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
                context.startService(new Intent(context, BattreyPercentage.class));
                alarmPreferences.setShowPercent(true);
            } else {
                // Refusal path: false is stored and the box is unticked. That setChecked(false)
                // changes the box's state, so it re-enters onCheckedChanged's unchecked branch,
                // which stores false again and tries to hide the image.
                alarmPreferences.setShowPercent(false);
                Toast.makeText(this, "Draw over other app permission not available. Closing the application", Toast.LENGTH_SHORT).show();
                showBatteryCheckBox.setChecked(alarmPreferences.isShowPercent());
                return;
            }
            try {
                // batteryImage is a static view owned by the BattreyPercentage service. Any
                // exception from touching it, for example when it is still null, is swallowed so
                // this screen keeps working.
                BattreyPercentage.batteryImage.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }

            // The stored value is now true. The box is normally already ticked from the tap that
            // opened the permission screen, so this usually does not change its state and fires no
            // listener.
            showBatteryCheckBox.setChecked(alarmPreferences.isShowPercent());
            return;
        }
        // Any request code other than 2084 goes to the default handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @SuppressLint("NewApi")
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The id check matters because this method is the listener only for the overlay checkbox;
        // any other button is ignored.
        if (button.getId() == R.id.chk_show_battrey) {
            // Ticked on API 23 or later without permission: this opens the system overlay
            // permission screen for this package. Nothing is stored yet; onActivityResult decides
            // the outcome under the same request code 2084.
            if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 2084);

            } else if (isChecked && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
                // Permission already held (or granted at install below API 23), so the choice is
                // stored and the overlay service is started directly.
                alarmPreferences.setShowPercent(isChecked);
                // Runs both when the user ticks the box and when onCreate restores a stored true,
                // so the overlay service is started (or restarted) each time the screen opens with
                // the option on.
                context.startService(new Intent(context, BattreyPercentage.class));

                try {
                    BattreyPercentage.batteryImage.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }

            } else if (!isChecked) {
                // Unticking stores false and only hides the static image, with the same
                // swallowed-exception guard as above.
                alarmPreferences.setShowPercent(isChecked);

                try {
                    BattreyPercentage.batteryImage.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alaram_settings);
        progressLayout = findViewById(R.id.ll_Ad_Progress);
        // The progress cover goes up first; the ad listener and the timer below both bring it
        // down.
        progressLayout.setVisibility(View.VISIBLE);

        // Upper bound of 5 seconds on the cover, for the case where the ad neither loads nor
        // reports an error in time.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() { // This method will be executed once the timer is over
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);
        loadInterstitialAd();

        // context must be set before AppHelper and BatterySettings are created, and before any
        // listener that uses it can fire.
        context = this;
        appHelper = new AppHelper(context);
        alarmPreferences = new BatterySettings(context);

        initViews();
        // Get Full Percentage value from the battery settings and set it to the
        // text view in AlarmSettings screen
        if (alarmPreferences.getBatteryFull() != 101) {
            batteryFullText.setText(alarmPreferences.getBatteryFull() + "%");
        } else {
            // 101 is the sentinel for the option that waits for the actual full charge instead of
            // a percentage.
            batteryFullText.setText("Actual battery full");
        }
        // 0 means the low alert is off. For example, a stored 15 shows as "15%".
        if (alarmPreferences.getBatteryLow() == 0) {
            batteryLowText.setText("Off");
        } else {
            batteryLowText.setText(alarmPreferences.getBatteryLow() + "%");
        }
        if (alarmPreferences.getBatteryTemp() == 0) {
            batteryTempText.setText("Off");
        } else {

            batteryTempText.setText(alarmPreferences.getBatteryTemp() + " \u00b0C");
        }

        // Only ticks the box; if the alert is off, the box keeps the state given by the layout.
        if (alarmPreferences.isBatteryAlertOn()) {
            alarmCheckBox.setChecked(true);
        }
        // Because the listener was attached in initViews, ticking here runs onCheckedChanged. If
        // overlay permission is held, that restarts the overlay service; on API 23 or later
        // without it, that opens the permission screen again.
        if (alarmPreferences.isShowPercent()) {
            showBatteryCheckBox.setChecked(true);
        } else {
            showBatteryCheckBox.setChecked(false);
        }
        // A click listener is used instead of a checked-change one. By the time onClick runs, the
        // CheckBox has already toggled itself, so the code ignores that state, decides from the
        // stored flag, and then forces the box to match.
        alarmCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmPreferences.isBatteryAlertOn()) {
                    alarmPreferences.setBatteryAlertOn(false);
                    alarmCheckBox.setChecked(false);
                    // The service is stopped and theftButton relabelled only if AlaramService is
                    // actually running. theftButton is a static field of MainActivity that must
                    // already be set.
                    if (appHelper.isServiceRunning(AlaramService.class)) {
                        stopService(new Intent(context, AlaramService.class));
                        MainActivity.theftButton.setText("Start");
                    }
                } else {
                    alarmCheckBox.setChecked(true);
                    alarmPreferences.setBatteryAlertOn(true);
                    // This is the mirror of the stop branch: the service is started and the button
                    // set to "Stop" only when the service is not already running.
                    if (!appHelper.isServiceRunning(AlaramService.class)) {
                        startService(new Intent(context,
                                AlaramService.class));
                        MainActivity.theftButton.setText("Stop");
                    }
                }
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Shows the dialog for choosing the battery full alert level
     */

    public void showBatteryFull(View v) {

        // The same dialog pattern is repeated in showBatteryLow and showBatteryTemp. A choice
        // saves at once and closes the dialog; the cancel button only closes it without writing
        // anything.
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        // The activity's battery_full view is passed only as the parent for layout parameters.
        // Passing false keeps the inflated view detached, so setView can take it.
        final View dialogView = factory.inflate(
                R.layout.dialog_battery_full, findViewById(R.id.battery_full),
                false);
        RadioGroup myRadioGroup = dialogView.findViewById(R.id.myRadioGroup);
        // The stored option is pre-selected before the listener is attached. Otherwise this
        // initial check would itself count as a pick, saving the value and dismissing the dialog.
        checkBatteryFullOption(myRadioGroup);
        alertdialog.setView(dialogView);
        alertdialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        final AlertDialog dialog = alertdialog.create();
        dialog.show();
        // Picking any radio saves the value through alarmPreferences and updates batteryFullText,
        // so the main screen matches the stored value without reloading.
        myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.level100:

                        alarmPreferences.setBatteryFull(100);
                        batteryFullText.setText("100%");
                        break;
                    case R.id.level101:
                        // Stores the sentinel 101, which onCreate and checkBatteryFullOption also
                        // read as "Actual battery full".
                        alarmPreferences.setBatteryFull(101);
                        batteryFullText.setText("Actual battery full");
                        break;
                    case R.id.level50:

                        alarmPreferences.setBatteryFull(50);
                        batteryFullText.setText("50%");
                        break;
                    case R.id.level60:

                        alarmPreferences.setBatteryFull(60);
                        batteryFullText.setText("60%");
                        break;
                    case R.id.level70:

                        alarmPreferences.setBatteryFull(70);
                        batteryFullText.setText("70%");
                        break;

                    case R.id.level80:

                        alarmPreferences.setBatteryFull(80);
                        batteryFullText.setText("80%");
                        break;

                    case R.id.level85:

                        alarmPreferences.setBatteryFull(85);
                        batteryFullText.setText("85%");
                        break;

                    case R.id.level90:

                        alarmPreferences.setBatteryFull(90);

                        batteryFullText.setText("90%");
                        break;

                    case R.id.level91:

                        alarmPreferences.setBatteryFull(91);

                        batteryFullText.setText("91%");
                        break;
                    case R.id.level92:

                        alarmPreferences.setBatteryFull(92);

                        batteryFullText.setText("92%");
                        break;
                    case R.id.level93:

                        alarmPreferences.setBatteryFull(93);

                        batteryFullText.setText("93%");
                        break;
                    case R.id.level94:

                        alarmPreferences.setBatteryFull(94);

                        batteryFullText.setText("94%");
                        break;
                    case R.id.level95:

                        alarmPreferences.setBatteryFull(95);

                        batteryFullText.setText("95%");
                        break;
                    case R.id.level96:

                        alarmPreferences.setBatteryFull(96);

                        batteryFullText.setText("96%");
                        break;

                    case R.id.level97:

                        alarmPreferences.setBatteryFull(97);

                        batteryFullText.setText("97%");
                        break;

                    case R.id.level98:

                        alarmPreferences.setBatteryFull(98);

                        batteryFullText.setText("98%");
                        break;

                    case R.id.level99:

                        alarmPreferences.setBatteryFull(99);

                        batteryFullText.setText("99%");
                        break;

                    default:
                        // An id with no case stores nothing and is only passed to
                        // appHelper.showToast; the dismiss below still runs.
                        appHelper.showToast(checkedId);
                }
                // Runs after every branch, including the default one, so a single tap always
                // closes the dialog.
                dialog.dismiss();
            }
        });
    }

    public void showBatteryLow(View v) {
        // Same flow as showBatteryFull, but for the low level, with batteryLowText as the label
        // that is updated.
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(
                R.layout.dialog_battery_low, findViewById(R.id.battery_low),
                false);
        RadioGroup myRadioGroupLow = dialogView.findViewById(R.id.myRadioGroupLow);
        // The stored low level is pre-selected before the listener exists, for the same reason as
        // in showBatteryFull.
        checkBatteryLowOption(myRadioGroupLow);
        alertdialog.setView(dialogView);

        alertdialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        final AlertDialog dialog = alertdialog.create();
        dialog.show();

        myRadioGroupLow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.low0:
                        // 0 turns the low alert off, matching the "Off" label that onCreate shows
                        // for 0.
                        alarmPreferences.setBatteryLow(0);
                        batteryLowText.setText("Off");
                        break;

                    case R.id.low5:

                        alarmPreferences.setBatteryLow(5);
                        batteryLowText.setText("5%");
                        break;
                    case R.id.low10:

                        alarmPreferences.setBatteryLow(10);
                        batteryLowText.setText("10%");
                        break;
                    case R.id.low15:

                        alarmPreferences.setBatteryLow(15);
                        batteryLowText.setText("15%");
                        break;
                    case R.id.low20:

                        alarmPreferences.setBatteryLow(20);
                        batteryLowText.setText("20%");
                        break;

                    case R.id.low25:

                        alarmPreferences.setBatteryLow(25);
                        batteryLowText.setText("25%");
                        break;

                    case R.id.low30:

                        alarmPreferences.setBatteryLow(30);

                        batteryLowText.setText("30%");
                        break;

                    case R.id.low35:

                        alarmPreferences.setBatteryLow(35);

                        batteryLowText.setText("35%");
                        break;
                    case R.id.low40:

                        alarmPreferences.setBatteryLow(40);

                        batteryLowText.setText("40%");
                        break;
                    case R.id.low50:

                        alarmPreferences.setBatteryLow(50);

                        batteryLowText.setText("50%");
                        break;

                    default:
                        // Unknown ids store nothing; the dialog is still dismissed below.
                        appHelper.showToast(checkedId);
                }
                dialog.dismiss();
            }
        });
    }

    public void showBatteryTemp(View v) {
        // Same flow again, for the temperature limit, with values in whole degrees Celsius.
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        final View dialogView = factory.inflate(
                R.layout.dialog_battery_temp, findViewById(R.id.battery_temp),
                false);
        // The radio group in dialog_battery_temp is looked up by the id myRadioGroupLow; the
        // lookup searches only this dialog's view, so it cannot reach the low-level dialog's
        // group.
        RadioGroup myRadioGroupTemp = dialogView.findViewById(R.id.myRadioGroupLow);
        // Pre-selection comes before the listener, so the stored temperature does not count as a
        // new pick.
        checkBatteryTempOption(myRadioGroupTemp);
        alertdialog.setView(dialogView);

        alertdialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        final AlertDialog dialog = alertdialog.create();
        dialog.show();

        myRadioGroupTemp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.temp0:
                        // 0 turns the temperature alert off, shown as "Off" both here and in
                        // onCreate.
                        alarmPreferences.setBatteryTemp(0);
                        batteryTempText.setText("Off");
                        break;

                    case R.id.temp30:

                        alarmPreferences.setBatteryTemp(30);
                        batteryTempText.setText("30 \u00b0C");
                        break;
                    case R.id.temp31:

                        alarmPreferences.setBatteryTemp(31);
                        batteryTempText.setText("31 \u00b0C");
                        break;
                    case R.id.temp32:

                        alarmPreferences.setBatteryTemp(32);
                        batteryTempText.setText("32 \u00b0C");
                        break;
                    case R.id.temp33:

                        alarmPreferences.setBatteryTemp(33);
                        batteryTempText.setText("33 \u00b0C");
                        break;
                    case R.id.temp34:

                        alarmPreferences.setBatteryTemp(34);
                        batteryTempText.setText("34 \u00b0C");
                        break;

                    case R.id.temp35:

                        alarmPreferences.setBatteryTemp(35);
                        batteryTempText.setText("35 \u00b0C");
                        break;

                    case R.id.temp36:

                        alarmPreferences.setBatteryTemp(36);

                        batteryTempText.setText("36 \u00b0C");
                        break;

                    case R.id.temp37:

                        alarmPreferences.setBatteryTemp(37);

                        batteryTempText.setText("37 \u00b0C");
                        break;
                    case R.id.temp38:

                        alarmPreferences.setBatteryTemp(38);

                        batteryTempText.setText("38 \u00b0C");
                        break;
                    case R.id.temp39:

                        alarmPreferences.setBatteryTemp(39);

                        batteryTempText.setText("39 \u00b0C");
                        break;
                    case R.id.temp40:

                        alarmPreferences.setBatteryTemp(40);

                        batteryTempText.setText("40 \u00b0C");
                        break;
                    case R.id.temp41:
                        alarmPreferences.setBatteryTemp(41);

                        batteryTempText.setText("41 \u00b0C");
                        break;
                    case R.id.temp42:

                        alarmPreferences.setBatteryTemp(42);

                        batteryTempText.setText("42 \u00b0C");
                        break;

                    case R.id.temp43:

                        alarmPreferences.setBatteryTemp(43);

                        batteryTempText.setText("43 \u00b0C");
                        break;
                    case R.id.temp44:

                        alarmPreferences.setBatteryTemp(44);

                        batteryTempText.setText("44 \u00b0C");
                        break;
                    case R.id.temp45:

                        alarmPreferences.setBatteryTemp(45);

                        batteryTempText.setText("45 \u00b0C");
                        break;
                    default:
                        // Unknown ids store nothing; the dismiss below still runs.
                        appHelper.showToast(checkedId);
                }
                dialog.dismiss();
            }
        });
    }

    public void soundChange(View v) {
        // Opens SoundActivity through AppHelper.startActivity; no settings are read or written on
        // this screen for it.
        appHelper.startActivity(SoundActivity.class);
    }

}
