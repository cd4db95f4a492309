/*
 * Shows a web checkout page in a portrait, title-less WebView and turns navigation to special
 * callback URLs into one PaymentEvent on the controller's event bus. The order id comes from the
 * Intent's "order_id" extra, and the product id comes from the static paymentRequest, which is set
 * before launch. Every exit path checks eventPending so that only the first outcome posts an
 * event, then clears paymentRequest and finishes.
 */
package com.garnetix.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnetix.R;
import com.garnetix.engine.controller.AppConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.event.PaymentEvent;
import com.garnetix.manager.PaymentManager;
import com.garnetix.utils.Logger;

/**
 * 支付界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends Activity {
	/**
	 * Read once in onCreate for the product id and set to null on every exit, so each launch needs
	 * a fresh assignment.
	 */
	public static PaymentManager.PaymentRequest paymentRequest;

	private WebView webView;
	String orderId;
	String productId;
	
    /**
     * Set in onCreate and cleared by whichever exit posts first; later paths find it false and
     * post nothing.
     */
    boolean eventPending=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		eventPending=true;  //设置支付事件为未处理

		// 设置布局与事件监听
		setContentView(R.layout.garnetix_payment_view);
		webView = (WebView) findViewById(R.id.garnetix_payment_webview);
		findViewById(R.id.garnetix_payment_closebtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelPayment();
					}
				});

		// 设置webview参数
		// JAVA脚本支持，禁止密码保存
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		// 数据读取形式
		webView.getSettings().setLoadWithOverviewMode(true);
		// 禁止手动缩放
		webView.getSettings().setSupportZoom(false);
		// 根据dpi设置不同的缩放值
		int density = getResources().getDisplayMetrics().densityDpi;
		// The initial zoom follows the density bucket: xhdpi or denser starts at 150 percent, hdpi
		// at 100, and lower densities at 75.
		if (density >= DisplayMetrics.DENSITY_XHIGH)
			webView.setInitialScale(150);
		else if (density >= DisplayMetrics.DENSITY_HIGH)
			webView.setInitialScale(100);
		else
			webView.setInitialScale(75);

		// 其他基本允许
		webView.setFocusable(true);
		webView.requestFocus();
		// 取消调用第三浏览器，直接使用该webview
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean processed = false;

				if (!TextUtils.isEmpty(url)) {
					// Callback URLs match by prefix, so text appended after the path still
					// matches; handled URLs set processed and are never loaded.
					if (url.startsWith("movgasdk://back_to_app")) {
						// 用户点击关闭
						// 同关闭按钮
						cancelPayment();
						
						processed = true;
					} else if (url.startsWith("movgasdk://pay_success")) {
						// 支付成功
                         			if(eventPending){
                         				eventPending=false;
                         				GarnetixController.getInstance().eventBus
							.post(new PaymentEvent(
									0,
									orderId,productId));
                         			}
						paymentRequest=null; //清除充值请求
						finish();
						processed = true;
					} else if (url.startsWith("movgasdk://pay_fail")) {
						// 支付失败
                        if(eventPending){
                        	eventPending=false;
                         		GarnetixController.getInstance().eventBus.post(new PaymentEvent(
                         						3,null,null));
                         		}
                         	paymentRequest=null;
						finish();
						processed = true;
					}
				}

				// Any other URL, empty ones included, loads in this WebView, and returning true
				// keeps the navigation out of an outside browser.
				if (!processed) {// 自行处理为假，交由webview处理
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.logWarn("onReceivedError");
				Logger.logWarn("errorCode = " + errorCode);
				Logger.logWarn("description = " + description);
				Logger.logWarn("failingUrl = " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);

                                // A load error is reported like the fail URL, with code 3 and no
                                // ids.
                                if(eventPending){ 
                                    eventPending=false;
                                    GarnetixController.getInstance().eventBus.post(new PaymentEvent(
                         						3,null,null));
                                }
                                paymentRequest=null;
				finish();
			}

		});
     
		orderId=getIntent().getStringExtra("order_id");
		productId=paymentRequest != null ? paymentRequest.getProductId() : null;
		// 加载网页
		webView.setVisibility(View.VISIBLE);
		// Debug mode swaps the pay. host prefix for test. on the same domain; the order id is
		// appended as the sid value without encoding.
		String url = GarnetixController.debugMode ? "https://test."
				+ AppConfig.domain :"https://pay."
				+ AppConfig.domain;
		url += "/mobile/pay/select?sid=" + orderId;
		webView.loadUrl(url);
		
	}

	/**
	 * Shared by the close button, the back-to-app URL and Back; it posts code 1 only if nothing
	 * has been reported yet.
	 */
	final void cancelPayment() {
                if(eventPending){
                	eventPending=false;
                	GarnetixController.getInstance().eventBus.post(new PaymentEvent(
                			1,null,null));
                }
                paymentRequest=null;
		finish();
	}

	@Override
	public void onBackPressed() {
		cancelPayment();
	}
}
