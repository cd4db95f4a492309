/*
 * Shows a maintenance message passed in the intent and lets the user retry a status pingback. The
 * button starts a thread that shows a loading text, sends a PingbackRequest and reads the
 * response's "maintain" object. When "vacation" is 1, its "text" is shown. Any other value, no
 * data or malformed JSON finishes the activity. Back turns the screen into an exit prompt whose
 * button exits the whole application.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.GarnetixApplication;
import com.garnetix.network.PingbackRequest;
import com.garnetix.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMaintenanceActivity extends Activity {
    /**
     * Intent key under which the caller passes the first message shown.
     */
    public static String MAINTAIN_CONTENT_KEY = "System_Maintain_Content_Key";

    private TextView maintenanceText;
    private ImageView settingImage;
    private TextView titleText;
    private Button actionButton;
    /**
     * Set by a click and cleared on the worker thread once send() returns, so clicks in between
     * start no new request.
     */
    boolean requesting = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        //add current Activity into Application manager
        GarnetixApplication.getInstance().addActivity(this);

        //Set screen orientation
        int screenOrientation = getIntent().getIntExtra("screen_orientation", 0);
        // The extra holds Configuration orientation values (1 portrait, 2 landscape). The default
        // 0, or any other value, leaves the orientation unchanged.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        //User interface
        setContentView(R.layout.garnetix_system_maintenance);
        
        maintenanceText = (TextView)findViewById(R.id.mainenance_textview);
        
        actionButton = (Button)findViewById(R.id.mainenance_btn);
        
        settingImage = (ImageView)findViewById(R.id.mainenance_setting_image);
        
        titleText = (TextView)findViewById(R.id.mainenance_tittle);


        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	if (!requesting) {
            		requesting = true;
            		// retry the request when click.
	                new Thread() {
	                    public final void run() {
	                    	
	                    	// Runs on the worker thread, so setMaintenanceText posts the change to
	                    	// the main looper.
	                    	setMaintenanceText(getResources().getString(R.string.garnetix_network_loading_loading));
	                        PingbackRequest pingbackRequest = new PingbackRequest(SystemMaintenanceActivity.this, null, 1);
	                        // The response handler is attached before send() so the reply is
	                        // handled.
	                        pingbackRequest.request.setResponse(new Response(){
	                            public final void onResponse(Result result) {
	                                JSONObject jsonObject = result.getData();
	                                
	                            	if (jsonObject != null) {
	                            		try {
	                            			// A missing "maintain", "vacation" or "text" key
	                            			// throws JSONException, which also finishes the
	                            			// activity.
	                            			JSONObject maintain = jsonObject.getJSONObject("maintain");
	                            			if (maintain != null) {
			                            		int  vacation  = maintain.getInt("vacation");                                            	
			                            		String maintain_content = maintain.getString("text");
			                                	if (vacation == 1) {
			                                		setMaintenanceText(maintain_content);
			                                	} else {
			                                		SystemMaintenanceActivity.this.finish();
			                                	}
	                            			}
		                            	} catch (JSONException ex) {
		                            		SystemMaintenanceActivity.this.finish();
		                            	}
	                            	} else {
	                            		SystemMaintenanceActivity.this.finish();
	                            	}
	                            }
	                        });
	                        pingbackRequest.send();
	                        // Cleared whatever the response was, so the button can retry again.
	                        requesting = false;
	                    }
	                }.start();
            	}
            }
        });
        // The initial message comes only from the intent; an absent extra shows empty text.
        String maintain_content = getIntent().getStringExtra(MAINTAIN_CONTENT_KEY);
        maintenanceText.setText(maintain_content);
    }
    
    /**
     * TextViews may only be changed on the main thread, so the update is posted there; this lets
     * worker threads call the method.
     */
    final void setMaintenanceText(final String text) {
    	final SystemMaintenanceActivity activity = this;
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				activity.maintenanceText.setText(text);
			}
		});
    }

    /**
     * Back is intercepted before super.onKeyDown. The setting image is hidden, title and message
     * switch to the exit prompt, and the button is rebound to exit the whole app, which replaces
     * the retry listener.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			settingImage.setVisibility(View.GONE);
			titleText.setText(R.string.garnetix_exit_game);
			maintenanceText.setText(R.string.garnetix_exit_game_content);
			actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GarnetixApplication.getInstance().exit();
				}
			});
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
