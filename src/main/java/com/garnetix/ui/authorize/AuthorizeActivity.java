package com.garnetix.ui.authorize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.exevent.AuthorizeEvent;
import com.garnetix.utils.Logger;

public class AuthorizeActivity extends Activity {

    /**
     * Read once from the "PlatformName" extra and put into every AuthorizeEvent, so the receiver
     * can tell which platform the result belongs to.
     */
    private String platformName;
    /**
     * At most one spinner exists at a time: each page start dismisses the old one before creating
     * a new one, and dismissLoadingDialog sets this back to null.
     */
    private Dialog loadingDialog;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AuthorizeActivity authorizeActivity = this;

        platformName = getIntent().getStringExtra("PlatformName");
        String authorizeUrl = getIntent().getStringExtra("AuthorizeURL");

        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        // Stored in the package-private field declared further down, so the anonymous client and
        // the dialog's cancel listener can reach it through authorizeActivity.
        webView = new WebView(this);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the default navigation never runs. The success redirect ends
            // the activity, and any other URL is loaded explicitly into the same view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the success redirect carries the access token, so it is not logged in full
                Logger.logInfo("shouldOverrideUrlLoading : " + (url.startsWith("fbconnect://success") ? "fbconnect://success" : url));
                if (url.startsWith("fbconnect://success")) {
                    // If the URL has no "access_token=", split gives one element and index 1
                    // throws; the catch turns that into exit code 1 instead of a crash.
                    try {
                        // token runs from "access_token=" to the next '&' or the end
                        String accessToken = url.split("access_token=")[1].split("&")[0];
                        authorizeActivity.finishAuthorization(0, accessToken);
                    } catch (Exception e) {
                        authorizeActivity.finishAuthorization(1, null);
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            // A redirect chain starts several pages in a row, so the previous spinner is dismissed
            // first to avoid stacking dialogs.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                authorizeActivity.dismissLoadingDialog();
                authorizeActivity.loadingDialog = new Dialog(authorizeActivity, R.style.garnetix_transparent_dialog);
                authorizeActivity.loadingDialog.setContentView(new ProgressBar(authorizeActivity));
                authorizeActivity.loadingDialog.setCancelable(true);
                // Cancelling the spinner does not end authorization; it only stops the current
                // load and steps back in the WebView history.
                authorizeActivity.loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        authorizeActivity.webView.stopLoading();
                        authorizeActivity.webView.goBack();
                    }
                });
                authorizeActivity.loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                authorizeActivity.dismissLoadingDialog();
            }

            // Any error reported through this callback ends the whole flow with exit code 1 and a
            // null response.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.logInfo("onReceivedError : " + errorCode + " , " + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                authorizeActivity.finishAuthorization(1, null);
            }
        });

        webView.setVisibility(View.VISIBLE);
        layout.addView(webView);
        this.setContentView(layout);

        webView.loadUrl(authorizeUrl);
    }

    /**
     * Exit codes used here are 0 with the token, 1 on failure and 2 when the user backs out. The
     * event is posted before the spinner is dismissed and the activity finishes.
     */
    private synchronized void finishAuthorization(int exitCode, String response) {
        GarnetixController.getInstance().eventBus.post(new AuthorizeEvent(exitCode, platformName, response, null));
        dismissLoadingDialog();
        this.finish();
    }

    /**
     * Can be called repeatedly; nulling the field turns a second call into a no-op.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    WebView webView;

    /**
     * Back first walks the WebView history. Only when there is no page to return to does it report
     * exit code 2 and close.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishAuthorization(2, null);
        }
    }

    @Override
    protected void onStart() {
        // Start and stop of this activity are forwarded to GarnetixPlatform.
        GarnetixPlatform.getInstance().onActivityStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Mirrors onStart so the platform sees a matching stop for every start.
        GarnetixPlatform.getInstance().onActivityStop();
        super.onStop();
    }
}
