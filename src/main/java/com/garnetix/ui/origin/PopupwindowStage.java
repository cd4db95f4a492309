/*
 * Shows a web page inside the login flow. onCreateView loads a fixed privacy address into a
 * WebView, and the close button returns to the parent stage through onBack. UrlOverrideClient
 * keeps every followed link inside the same WebView instead of passing it to another app.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

public class PopupwindowStage extends Stage{

	private String locale;
	private String privacyUrl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.garnetix_fragment_popupwindow, null);
		WebView webView = (WebView) view.findViewById(R.id.popupwindow_webView);
        final PopupwindowStage stage;
        stage = this;
        view.findViewById(R.id.popwindow_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stage.onBack();
            }
        });
        this.locale = GarnetixController.getInstance().locale;
		this.privacyUrl="https://api.platform.example/privacy";
		webView.loadUrl(this.privacyUrl);
		webView.setWebViewClient(new UrlOverrideClient());
		return view;
	}
	
	/**
	 * webView拦截链接跳转，在当前页面内加载
	 */
	final class UrlOverrideClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the address here tells WebView not to handle the
			// navigation itself.
			view.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * Returns to getParentStage(), which in Stage is the host activity's previousStage, without
	 * finishing the login.
	 */
	@Override
	protected final void onBack() {
		((OriginalLoginActivity)this.getActivity()).switchStage(this.getParentStage(), false);
	}

}
