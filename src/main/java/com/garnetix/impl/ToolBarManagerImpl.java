/*
 * Builds a draggable floating view positioned through window layout parameters. Dragging moves it
 * with the finger, and lifting the finger animates it sideways to the nearer screen edge.
 * Positions are offsets from the screen centre, computed from the display size read once in the
 * constructor. show, hide and release only log an error.
 */
package com.garnetix.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garnetix.R;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.utils.Logger;

public final class ToolBarManagerImpl implements ToolBarManager {
    /**
     * Shared by the touch listener and the snap animation; x and y hold the view's offset from the
     * centre.
     */
    WindowManager.LayoutParams mParams;
    WindowManager mWindowManager;
    View mToolBar;
    private boolean mShow;
    boolean listShow;
    int screenWidth;
    int screenHeight;

    public ToolBarManagerImpl(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mToolBar = View.inflate(context, R.layout.garnetix_toolbar, null);
        mParams = new WindowManager.LayoutParams();
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.format = PixelFormat.RGBA_8888;
        mToolBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(final View view, MotionEvent motionEvent) {
                float x = motionEvent.getRawX();
                float y = motionEvent.getRawY();
                switch (motionEvent.getAction()) {
                    case 1:
                        if (!listShow) {
                            // Action 1 is ACTION_UP. The target is half the width to the left or
                            // right, depending on which side of centre the view is; with a width
                            // of 1080 and x = 100, the target is 540.
                            final float f = mParams.x < 0f ? -screenWidth / 2 : screenWidth / 2;
                            mToolBar.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Each frame closes a fifth of the remaining gap and reposts
                                    // itself until it is within 5 px: moving from x = 100 toward
                                    // 540, the next x is 188, then 258.
                                    if (Math.abs(mParams.x - f) > 5.0f) {
                                        mParams.x = (int) (mParams.x - (mParams.x - f) / 5.0f);
                                        mWindowManager.updateViewLayout(mToolBar, mParams);
                                        view.post(this);
                                    }
                                }
                            });
                            break;
                        }
                        break;
                    // Action 2 is ACTION_MOVE. Subtracting half the screen size turns the raw
                    // touch point into a centre-based offset, so a touch at (540, 960) on a
                    // 1080x1920 screen gives (0, 0).
                    case 2:
                        if (!listShow) {
                            mParams.x = (int) (x - screenWidth / 2.0f);
                            mParams.y = (int) (y - screenHeight / 2.0f);
                            mWindowManager.updateViewLayout(mToolBar, mParams);
                            break;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
        mToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
            }
        });
    }

    @Override
    public final void show() {
        Logger.logError("Do Not Support ToolBar.");
    }

    @Override
    public final void hide() {
        Logger.logError("Do Not Support ToolBar.");
    }

    @Override
    public final void release() {
        Logger.logError("Do Not Support ToolBar.");
    }
}
