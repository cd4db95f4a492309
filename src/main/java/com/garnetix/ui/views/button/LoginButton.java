/*
 * Declares the setters, build step, view accessor and click hook that a login choice button
 * implements.
 */
package com.garnetix.ui.views.button;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A login choice button: icon and text are set first, then build() makes its view.
 */
public interface LoginButton {
	void setImageIcon(Drawable icon);

	void setText(CharSequence text);

	void build();

	View getView();

	void setOnClickListener(View.OnClickListener listener);
}
