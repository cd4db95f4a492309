/*
 * Base class for login screens. Each instance registers with the controller's activity tracker and
 * the application's activity list. When a platform object exists, start, stop and activity-result
 * callbacks are relayed to it. If the controller lookup throws, onCreate initializes it from the
 * XML run config and registers again; onDestroy clears the tracker's pending-login flag and
 * current-activity reference.
 */
package com.garnetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garnetix.engine.GarnetixApplication;
import com.garnetix.engine.GarnetixPlatform;
import com.garnetix.engine.GarnetixRunConfig;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.manager.impl.LoginFlowManager;

public abstract class LoginActivity extends FragmentActivity {
	/**
	 * Set only when the application already holds a platform instance; every callback checks it
	 * for null before relaying.
	 */
	private GarnetixPlatform mPlatform;
	public FragmentManager fragmentManager;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If reaching the controller or its tracker throws, the catch initializes the controller
        // with a null second argument and then registers again.
        try {
        	GarnetixController.getInstance().activityTracker.setCurrentActivity(this);
        } catch (Exception ex) {
        	GarnetixRunConfig config = GarnetixRunConfig.initFromXML(this);
        	GarnetixController.init(config, null);
        	GarnetixController.getInstance().activityTracker.setCurrentActivity(this);
        }

        fragmentManager = this.getSupportFragmentManager();

        if (GarnetixApplication.garnetixPlatformInstance != null) {
        	mPlatform = GarnetixPlatform.getInstance();
        }

        GarnetixApplication.getInstance().addActivity(this);
    }
    
    @Override
    protected void onDestroy() {
    	// Resets the tracker without checking which activity it currently refers to.
    	LoginFlowManager manager = GarnetixController.getInstance().activityTracker;
    	manager.loginPending = false;
		if (manager.currentActivityRef != null) {
			manager.currentActivityRef.clear();
			manager.currentActivityRef = null;
		}
    	super.onDestroy();
    }
    
    @Override
	protected void onStart() {
		if (mPlatform != null) {
			mPlatform.onActivityStart();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (mPlatform != null) {
			mPlatform.onActivityStop();
		}
		super.onStop();
	}

    @Override
    protected void onResume() {
    	super.onResume();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPlatform != null) {
			mPlatform.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
    /**
     * Consumes a DOWN event that lands beyond the decor view plus the window touch slop. For
     * example, with slop 16 and width 720, x=740 is outside. super never sees that event, so its
     * default outside-touch handling does not run.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	    	final int x = (int) event.getX();
	    	final int y = (int) event.getY();
	    	final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
	    	final View decorView = getWindow().getDecorView();
	    	boolean isOutsideView =
	    		x < -slop || y < -slop || x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop);
	    	if (isOutsideView) {
	    		return true;
	    	}
    	}
    	return super.onTouchEvent(event);
    }
}
