/*
 * Opens the privacy-policy page in a full-screen WebView as soon as the activity is created.
 */
package application.master.batteryvoicealert.com.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import application.master.batteryvoicealert.com.R;
import application.master.batteryvoicealert.com.SplashExit.utils.AppConfig;

/**
 * Shows the privacy policy from AppConfig.privacyLink.
 */
public class WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps links that are followed on the page inside this WebView
        // instead of handing each URL to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppConfig.privacyLink);
    }
}
