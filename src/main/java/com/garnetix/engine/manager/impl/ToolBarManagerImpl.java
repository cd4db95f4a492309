/*
 * Builds a draggable floating view in its own window. The constructor measures the screen,
 * inflates garnetix_toolbar and prepares non-focusable TYPE_TOAST layout params. A touch listener
 * then moves the window with the finger and afterwards eases it to the nearest side edge. show,
 * hide and release only log an error, so nothing in this class adds the view to the window
 * manager.
 */
package com.garnetix.engine.manager.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garnetix.R;
import com.garnetix.manager.ToolBarManager;
import com.garnetix.utils.Logger;

public final class ToolBarManagerImpl implements ToolBarManager {

    WindowManager mWindowManager;
    WindowManager.LayoutParams mParams;
    View mToolBar;
    /**
     * While true, the touch listener neither drags nor snaps the view.
     */
    boolean listShow;
    /**
     * Screen size is read once in the constructor and reused for every drag and snap.
     */
    int screenWidth;
    int screenHeight;

    private boolean mShow;
    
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
            public boolean onTouch(final View view, MotionEvent event) {
                final float left = event.getRawX();
                final float top = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!listShow) {
                            // With no gravity set, x and y are offsets from the screen centre, so
                            // half the screen is subtracted; for example, a raw x of 900 on a
                            // 1080-pixel width gives x = 360.
                            mParams.x = (int) (left - screenWidth / 2.0f);
                            mParams.y = (int) (top - screenHeight / 2.0f);
                            mWindowManager.updateViewLayout(mToolBar, mParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!listShow) {
                            // snap the toolbar to the nearest screen edge
                            final float targetX = mParams.x < 0 ? -screenWidth / 2
                                    : screenWidth / 2;
                            // Each posted step moves a fifth of the remaining distance and reposts
                            // itself until within 5 pixels; from x = 360 toward 540, the first
                            // step gives 396.
                            mToolBar.post((Runnable) new Runnable() {
                                public void run() {
                                    if (Math.abs(mParams.x - targetX) > 5) {
                                        mParams.x = (int) (mParams.x - (mParams.x - targetX) / 5.0f);
                                        mWindowManager.updateViewLayout(mToolBar, mParams);
                                        view.post((Runnable) this);
                                    }
                                }
                            });
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the view's click handling still
                // receives it.
                return false;
            }
        });
        mToolBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void show() {
        Logger.logError("Do Not Support ToolBar.");
    }

    @Override
    public void hide() {
        Logger.logError("Do Not Support ToolBar.");
    }

    @Override
    public void release() {
        Logger.logError("Do Not Support ToolBar.");
    }

}
