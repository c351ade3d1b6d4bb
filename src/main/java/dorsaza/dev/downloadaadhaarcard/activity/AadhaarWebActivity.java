/*
 * Shows one web page in a WebView with a back icon, a refresh icon, a title and a load progress
 * bar. The page URL and title arrive as intent extras, which getWebData must read before bindView
 * uses them. Back key presses walk the WebView history first, and the refresh icon reloads the
 * starting URL.
 */
package dorsaza.dev.downloadaadhaarcard.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorsaza.dev.downloadaadhaarcard.R;

public class AadhaarWebActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private String webUrl, strTitle;
    private ProgressBar progressBar;
    private ImageView icBack, icRefresh;
    private TextView webTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_web);
        getWebData();
        bindView();
    }

    private void getWebData() {
        // Read under the keys "webURL" and "wTitle"; bindView calls isEmpty on both, so callers
        // pass both extras.
        webUrl = getIntent().getStringExtra("webURL");
        strTitle = getIntent().getStringExtra("wTitle");
        Log.i("jj", "getWebData: " + webUrl + " " + strTitle);
    }

    private void bindView() {
        icBack = findViewById(R.id.icBack);
        icBack.setOnClickListener(this);

        icRefresh = findViewById(R.id.icRefresh);
        icRefresh.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webTitle = findViewById(R.id.webTitle);

        if (!strTitle.isEmpty()) {
            webTitle.setText(strTitle);
        } else {
            webTitle.setText(getResources().getString(R.string.check_status));
        }

        progressBar.setMax(100);
        // Starts at 60 of 100 so the bar shows something before the first onProgressChanged report
        // replaces the value.
        progressBar.setProgress(60);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scale 1 together with overview mode and a wide viewport zooms out, so a desktop-width
        // page first appears fitted to the screen width; the built-in zoom lets the user enlarge
        // it.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);

        if (!webUrl.isEmpty()) {
            webView.loadUrl(webUrl);
        }

        webView.setWebViewClient(new WebViewClient());
        webView.setWebViewClient(new CustomViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                // Each report makes the bar visible again, so it is hidden only when a load
                // reaches 100 and reappears on the next load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through pages visited inside the WebView; the key closes the activity
        // only when no history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.icBack:
                // Reports RESULT_OK to a caller that started this screen for a result, then closes
                // it.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.icRefresh:
                // Reloads the starting URL, not whatever page is currently shown.
                if (webUrl != null) {
                    webView.loadUrl(webUrl);
                }
                break;
        }

    }

    private class CustomViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same WebView and returning true keeps navigation inside the
            // app and shows the progress bar for the new page.
            view.loadUrl(url);
            progressBar.setVisibility(View.VISIBLE);
            return true;
        }
    }

}
