/*
 * Relays any broadcast it receives to the screen it was built with, calling loadAds on either
 * splash activity or onNetworkConnected on the exit activity. Built with the no-argument
 * constructor, or with any other context, it does nothing.
 */
package application.master.batteryvoicealert.com.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import application.master.batteryvoicealert.com.SplashExit.activities.ExitActivity;
import application.master.batteryvoicealert.com.SplashExit.activities.FirstSplashActivity;
import application.master.batteryvoicealert.com.SplashExit.activities.SecondSplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {

    /**
     * Null unless the one-argument constructor was used.
     */
    Context activity;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context context) {
        activity=context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity instanceof FirstSplashActivity){

            ((FirstSplashActivity)activity).loadAds();

        }else if(activity instanceof SecondSplashActivity){

            ((SecondSplashActivity)activity).loadAds();

        } else if(activity instanceof ExitActivity){
            ((ExitActivity)activity).onNetworkConnected();
        }
    }
}
