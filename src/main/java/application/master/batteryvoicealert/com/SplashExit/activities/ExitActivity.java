/*
 * Runs an exit screen that asks the user to confirm leaving, shows a three-column grid of promoted
 * apps and prompts for a rating. onCreate binds the views, builds the thanks dialog, prepares and
 * requests an interstitial, and schedules the rate prompt. While the screen is resumed, a
 * NetworkChangeReceiver calls onNetworkConnected, which fetches the app list through SplashLoader
 * (the result returns in onAppsLoaded) or falls back to cached JSON or just the exit panel.
 * Confirming exit shows the interstitial if loaded, otherwise the thanks dialog; closing the ad
 * also opens that dialog, whose done button finishes with RESULT_OK.
 */
package application.master.batteryvoicealert.com.SplashExit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.SplashExit.Receiver.NetworkChangeReceiver;
import application.master.batteryvoicealert.com.SplashExit.adapter.AppListAdapter;
import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;
import application.master.batteryvoicealert.com.SplashExit.loader.SplashLoader;
import application.master.batteryvoicealert.com.SplashExit.model.AppLink;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener, SplashLoader.AppsCallback{

    private InterstitialAd interstitialAd;
    /**
     * Replaced by each loadNativeAd call; the load listener inflates whichever ad this field holds
     * when the load finishes.
     */
    private NativeAd nativeAd;

    private TextView exitQuestion;
    private TextView dontExit;
    private RecyclerView appList;
    private AppListAdapter adapter;
    private TextView exit;
    private TextView rateus;
    private LinearLayout exitDialog;
    /**
     * Built once in onCreate and shown either after the interstitial closes or directly when no ad
     * is ready.
     */
    private Dialog thanksDialog;

    private Dialog rateDialog;
    private SplashLoader loader;
    private SharedPreferences prefs;

    //Network Change
    private NetworkChangeReceiver networkReceiver;

    /**
     * The listener's onAdClosed() shows thanksDialog, so that dialog must already exist. onCreate
     * therefore calls buildThanksDialog before this method.
     */
    private void setupInterstitial(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                thanksDialog.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Only logs; nothing retries, so a failed load leaves isLoaded false and the exit
                // button falls back to the thanks dialog.
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

    }

    private void setupAppList(ArrayList<AppLink> data) {
        // An empty list reveals the exit panel with a slide-in, but the adapter is still set
        // below, leaving an empty grid.
        if (data.size() <= 0) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));

        }
        // A new adapter is made on each call, so a refresh swaps the whole grid.
        adapter = new AppListAdapter(this,data);
        appList.setAdapter(adapter);
    }

    private void fetchAppData(boolean isExit){
        // The flag picks the exit or splash endpoint path and is passed through so onAppsLoaded
        // can tell which list came back.
        if(isExit){
            loader.loadApps(this, "/app_link/apk_master_exit/",true);
        }else{
            loader.loadApps(this, "/app_link/apk_master_splash/",false);
        }
    }

    /**
     * The prompt reappears on every creation until the rate button stores isRated as true; closing
     * the dialog any other way leaves it false.
     */
    private void showRateDialog() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isRated = prefs.getBoolean("isRated", false);

        if (!isRated) {
            rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            // The dialog is 80% of the screen width and full height, for example 864 by 1920
            // pixels on a 1080 by 1920 display.
            int width = (int) (dm.widthPixels * 0.8);
            rateDialog.getWindow().setLayout(width, height);
            rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            rateDialog.setContentView(R.layout.rate_dialog);
            FrameLayout root = rateDialog.findViewById(R.id.fl_main);
            TextView tv_rate = rateDialog.findViewById(R.id.tv_ratenow);
            tv_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor e = prefs.edit();
                    e.putBoolean("isRated", true);
                    e.apply();
                    // The flag is saved before the store opens, so the prompt is gone next time
                    // even if no store app handles the link.
                    openUrl("market://details?id=" + getPackageName());
                    rateDialog.cancel();
                }
            });
            rateDialog.show();
        }
    }

    private void bindViews(){

        appList = findViewById(R.id.rvApplist);
        appList.setHasFixedSize(true);
        GridLayoutManager mainGrid = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        appList.setLayoutManager(mainGrid);
        exitDialog=findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);

        exitQuestion=findViewById(R.id.txtDoYouWantToExit);
        exitQuestion.setTypeface(AppConfig.getTypeface(this));

        rateus=findViewById(R.id.rate_us);
        rateus.setTypeface(AppConfig.getTypeface(this));
        // The three text buttons share this activity's onClick, which switches on the view id.
        rateus.setOnClickListener(this);

        exit=findViewById(R.id.txtYes);
        exit.setOnClickListener(this);
        exit.setTypeface(AppConfig.getTypeface(this));

        dontExit=findViewById(R.id.txtNo);
        dontExit.setOnClickListener(this);
        dontExit.setTypeface(AppConfig.getTypeface(this));
    }

    private void loadCachedExitData() {
        // Reads the JSON text saved under exit_json; a missing or empty value reveals the exit
        // panel in the else branch.
        String existingData = AppConfig.getPreference(this, "exit_json");
        if (!TextUtils.isEmpty(existingData)) {
            try {
                JSONObject dat=new JSONObject(existingData);

                // Missing keys give an empty string, so AppConfig keeps its current links unless
                // the cached JSON supplies non-empty ones.
                if(dat.optString("ac_link")!=null && !TextUtils.isEmpty(dat.optString("ac_link"))){
                    AppConfig.accountLink=dat.optString("ac_link");
                }
                if(dat.optString("privacy_link")!=null && !dat.optString("privacy_link").isEmpty()){
                    AppConfig.privacyLink = dat.optString("privacy_link");
                }

                // A missing data key throws JSONException, which the catch below only prints, so
                // nothing is shown.
                JSONArray jArray = dat.getJSONArray("data");
                // An empty array returns without setting up the list or revealing the exit panel.
                if(jArray.length() == 0){
                    return;
                }
                ArrayList<AppLink> customAppData = loader.parseApps(jArray);

                setupAppList(customAppData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));
        }
    }

    private void buildThanksDialog() {
        // Back is consumed by the key listener below and outside touches do not cancel, so the
        // done button is the only way out the dialog itself offers.
        thanksDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thanksDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        thanksDialog.setCancelable(true);
        thanksDialog.setCanceledOnTouchOutside(false);
        thanksDialog.getWindow().setLayout(width, height);
        thanksDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        thanksDialog.setContentView(R.layout.layout_thanks);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString redSpannable = new SpannableString("Please press done to close.");
        // Indices 13 to 17 color characters 13 through 16, which in this message are the word
        // done.
        redSpannable.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        builder.append(redSpannable);

        TextView tvExit = thanksDialog.findViewById(R.id.tvExit);
        tvExit.setTypeface(AppConfig.getTypeface(this));
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before finishing so the dialog window does not outlive the activity.
                thanksDialog.dismiss();
                setResult(AppCompatActivity.RESULT_OK);
                finish();
            }
        });

        LinearLayout llNative = thanksDialog.findViewById(R.id.native_ad_container);

        // The native ad is requested while the dialog is built, so it can be filled in before the
        // dialog is first shown.
        loadNativeAd(this,llNative);

        thanksDialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key so it neither cancels the dialog nor
                    // reaches the activity.
                    return true;
                }
                return false;
            }
        });

    }

    private void requestInterstitialAd() {
        // Guarded because the field stays null until setupInterstitial runs.
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showInterstitialOrThanks() {
        // isLoaded is false while the request is still in flight or after it failed, so a quick
        // tap gets the thanks dialog.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            thanksDialog.show();
        }
    }

    /**
     * The container is made visible and filled only in onAdLoaded; on error it is left as the
     * layout defines it and only a log line is written.
     */
    public void loadNativeAd(final Context context, final LinearLayout native_ad_container) {

        nativeAd = new NativeAd(context, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode()+" "+adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {

                native_ad_container.setVisibility(View.VISIBLE);

                // Inflate Native Ad into Container
                inflateAd(nativeAd, native_ad_container, context);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    private void inflateAd(NativeAd nativeAd, LinearLayout native_ad_container, Context context) {

        // Add the Ad view into the ad container.

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the Ad view.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_fb_second_splash, native_ad_container, false);
        if (native_ad_container != null) {
            // Clearing before adding means a second load replaces the earlier ad view instead of
            // stacking beside it.
            native_ad_container.removeAllViews();
        }
        native_ad_container.addView(adView);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Only the title and call-to-action button are listed as clickable views.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);


        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * A missing handler for the URI only produces a toast.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ExitActivity.this,"You don't have Google Play installed",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppLink> data, boolean isExit) {
        // Results for the splash list are ignored here.
        if(isExit){
            // A null result is replaced with an empty list, so this path never stores null in
            // AppConfig.exitApps.
            AppConfig.exitApps = data == null ? new ArrayList<AppLink>() : data;
            setupAppList(AppConfig.exitApps);
        }
    }

    /**
     * Needs AppConfig.exitApps to be non-null. Online, any list already in memory is shown at once
     * and then refreshed from the server.
     */
    public void onNetworkConnected(){

        if (AppConfig.isOnline(this)) {

            if(AppConfig.exitApps.size() > 0){
                setupAppList(AppConfig.exitApps);
            }
            fetchAppData(true);

        } else {

            // Offline, a non-empty in-memory list is replaced by the copy parsed from saved
            // exit_json; only an empty one reaches the exit panel below.
            if(AppConfig.exitApps.size() > 0){
                loadCachedExitData();
                return;
            }

            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));
        }
    }

    @Override
    public void onBackPressed() {

        // Back only reveals the exit panel when it is hidden; it never finishes the activity, so
        // leaving goes through the Yes or No buttons.
        if(exitDialog.getVisibility() == View.GONE) {
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_left_slide));
        }
    }

    @Override
    public void onClick(View v) {
        // Yes leads to the interstitial or thanks dialog, No finishes without setting a result,
        // and rate us opens the store page for this package.
        switch (v.getId()){

            case R.id.txtYes:
                showInterstitialOrThanks();
                break;

            case R.id.txtNo:
                finish();
                break;

            case R.id.rate_us:
                // Same store link as the rate dialog, but a missing handler shows a different
                // toast message.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this,"Network Not Available",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, and thanksDialog must exist
        // before setupInterstitial, so the order of these calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        loader = new SplashLoader();
        bindViews();
        buildThanksDialog();
        setupInterstitial(this);
        requestInterstitialAd();

        // The rate prompt appears 1 second after creation, on top of the exit screen, unless the
        // screen is closing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) showRateDialog();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers a new receiver that this
        // call removes.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        // Connectivity change is a sticky broadcast, so registering usually delivers it at once,
        // which in turn calls onNetworkConnected.
        registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
