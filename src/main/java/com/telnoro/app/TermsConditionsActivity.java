/*
 * Shows one of three bundled HTML pages or an external site, chosen by the "stat" intent extra.
 * The values "terms" and "about", and any unrecognised value, load a local asset page into
 * termsWebView under a titled header. The value "detail" hides that header and loads the "site"
 * extra into websiteWebView instead. Each web view has its own WebViewClient subclass that opens
 * clicked links in the same view and hides the matching progress bar when a page finishes. The
 * back key first steps back through websiteWebView history and only then closes the activity.
 */
package com.telnoro.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnoro.app.globalFiles.Globally;

public class TermsConditionsActivity extends Activity {

    RelativeLayout backLayAccount, terms_Lay, topLayterms;
    TextView loginView;
    WebView termsWebView, websiteWebView;
    ProgressBar websiteProgress, progressBar2;
    /**
     * stat selects the page, site holds the external address, and sitePrefix holds the first eight
     * characters of site for the scheme check.
     */
    String stat = "", site = "", sitePrefix = "";
    ScrollView scrollView;
    int PIC_WIDTH = 0;
    boolean isOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_terms_conditions);
        scrollView = (ScrollView) findViewById(R.id.termsScroll);
        backLayAccount = (RelativeLayout) findViewById(R.id.backLayAccount);
        terms_Lay = (RelativeLayout) findViewById(R.id.terms_Lay);
        topLayterms = (RelativeLayout) findViewById(R.id.topLayterms);
        websiteProgress = (ProgressBar) findViewById(R.id.websiteProgress);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        loginView = (TextView) findViewById(R.id.loginView);
        termsWebView = (WebView) findViewById(R.id.termsWebView);
        websiteWebView = (WebView) findViewById(R.id.websiteWebView);

        backLayAccount.setBackgroundResource(R.drawable.login_btn_hover);

        // The intent is stored in the shared Globally.intent, and both extras are then read from
        // that shared field.
        Globally.intent = getIntent();
        stat = Globally.intent.getStringExtra("stat");
        site = Globally.intent.getStringExtra("site");

        websiteWebView.getSettings()
                .setBuiltInZoomControls(true);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setUseWideViewPort(true);
        termsWebView.getSettings().setLoadWithOverviewMode(true);

        // Prefix a scheme when the site has none
        if (site.length() > 7) {
            sitePrefix = site.substring(0, 8);
            if ((!sitePrefix.startsWith("http://")) && (!sitePrefix.equals("https://"))) {
                site = "http://" + site;
            }
        }
        termsWebView.getSettings().setBuiltInZoomControls(true);

        websiteWebView.setVerticalScrollBarEnabled(false);

        // Check for terms and condition
        if (stat.equals("terms")) {

            loginView.setText("Terms & Conditions");
            progressBar2.setVisibility(View.VISIBLE);

            termsWebView.setWebViewClient(new myWebClientTerms());
            termsWebView.getSettings().setJavaScriptEnabled(true);
            termsWebView.loadUrl("file:///android_asset/information/terms_conditions.html");

        } else if (stat.equals("about")) {

            loginView.setText("About Us");
            progressBar2.setVisibility(View.VISIBLE);

            termsWebView.setWebViewClient(new myWebClientTerms());
            termsWebView.getSettings().setJavaScriptEnabled(true);
            termsWebView.loadUrl("file:///android_asset/information/about_us.html");

        } else if (stat.equals("detail")) {

            // Hides the header bar and the terms area so the external page fills the screen.
            terms_Lay.setVisibility(View.GONE);
            topLayterms.setVisibility(View.GONE);

            websiteWebView.setVisibility(View.VISIBLE);
            websiteProgress.setVisibility(View.VISIBLE);

            websiteWebView.setWebViewClient(new myWebClient());
            websiteWebView.getSettings().setJavaScriptEnabled(true);

            websiteWebView.loadUrl(site);

        } else {

            loginView.setText("Privacy Policy");
            progressBar2.setVisibility(View.VISIBLE);

            termsWebView.setWebViewClient(new myWebClientTerms());
            termsWebView.getSettings().setJavaScriptEnabled(true);
            termsWebView.loadUrl("file:///android_asset/information/privacy_policy.html");

        }

        // To Go back from activity
        backLayAccount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes the whole activity at once, unlike the back key, which may first step
                // back within the site.
                TermsConditionsActivity.this.finish();
            }
        });

    }

    // Override back button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only websiteWebView history is checked; on the local pages in termsWebView, back goes
        // straight to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && websiteWebView.canGoBack()) {
            websiteWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Load terms web view link
    public class myWebClientTerms extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar2.setVisibility(View.GONE);
        }
    }

    // Load website web view link
    public class myWebClient extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            websiteProgress.setVisibility(View.GONE);

        }
    }

}
