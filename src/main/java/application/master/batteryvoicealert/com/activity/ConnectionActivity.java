/*
 * Shows the connection-sound menu and sends each tapped row to its own sound screen through
 * AppHelper. AppHelper is created in onCreate, before any tap can arrive.
 */
package application.master.batteryvoicealert.com.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.util.AppHelper;

/**
 * Connection sounds: one row opens the plug-in sound settings, the other the unplug sound settings.
 */
public class ConnectionActivity extends Activity {
    AppHelper appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        appHelper = new AppHelper(this);
    }

    /**
     * Public with a single View parameter, the shape Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void openPlugInSound(View view) {
        appHelper.startActivity(PlugInSoundActivity.class);
    }

    public void openUnPlugSound(View view) {
        appHelper.startActivity(UnPlugSoundActivity.class);
    }

    public void back(View view) {
        onBackPressed();
    }
}
