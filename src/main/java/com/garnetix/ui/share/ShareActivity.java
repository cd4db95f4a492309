/*
 * Shows an editable preview of a pending share request and hands it to the third-party platform
 * named by the Intent's "platform_name" extra. The request comes from the static
 * ShareManager.ShareRequest.Holder.pending slot, which must be filled before launch; without it
 * the screen closes at once. Lifecycle and activity-result callbacks are forwarded to
 * GarnetixPlatform, and the slot is cleared only when the activity really finishes.
 */
package com.garnetix.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.BaseThirdPlatform;
import com.garnetix.event.ThiredPlatFormEvent;
import com.garnetix.manager.ShareManager;

/**
 * 分享界面
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Follows the controller's recorded orientation and only calls setRequestedOrientation
		// when the current request differs; any other value leaves the orientation as it is.
		if (GarnetixController.getInstance().screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (GarnetixController.getInstance().screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		setContentView(R.layout.garnetix_origin_share_view);
		Intent intent = getIntent();
		// The listener below captures this same object, so an edit written through setMessage
		// changes the request held in the slot.
		final ShareManager.ShareRequest request = ShareManager.ShareRequest.Holder.pending;
		if (request == null) {
			finish();
			return;
		}
		final String platformName = intent
				.getStringExtra("platform_name");

		final EditText editText = (EditText) findViewById(R.id.garnetix_share_edittext);
		editText.setText(request.getMessage());

		((TextView) findViewById(R.id.garnetix_share_appname))
				.setText(request.getAppName());
		((TextView) findViewById(R.id.garnetix_share_description))
				.setText(request.getDescription());
		((TextView) findViewById(R.id.garnetix_share_caption))
				.setText(request.getCaption());

		// 设置事件回调
		findViewById(R.id.garnetix_share_sharebtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The typed text replaces the original message before sharing; the
						// platform is looked up by name at click time, not in onCreate.
						request.setMessage(editText.getText().toString());
						BaseThirdPlatform platform = (BaseThirdPlatform) GarnetixController
								.getInstance().thirdPlatformManager
								.getThirdPlatformByName(platformName);
						platform.requestShare(request);
						finish();
					}
				});

		// Without a picture the image view is set to GONE, so it takes no layout space.
		if (request.getPictureSource() != null) {
			ImageView imageView = (ImageView) findViewById(R.id.garnetix_share_image);
			imageView.setImageBitmap(request.getPictureSource());
		} else {
			findViewById(R.id.garnetix_share_image).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded first, so GarnetixPlatform sees every result delivered to this activity.
		GarnetixPlatform.getInstance().onActivityResult(requestCode, resultCode,
				data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		GarnetixPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		GarnetixPlatform.getInstance().onActivityStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// isFinishing is false for a destroy caused by a configuration change, so the request
		// stays available to the recreated activity in that case.
		if (isFinishing()) {
			ShareManager.ShareRequest.Holder.pending = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only Back posts this event (code 4, no payload); the share button finishes without
		// posting.
		GarnetixController.getInstance().eventBus
				.post(new ThiredPlatFormEvent(
						4,
						null));
		finish();
	}
}
