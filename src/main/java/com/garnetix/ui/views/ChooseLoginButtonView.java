/*
 * Builds one login-choice row in code: a horizontal LinearLayout with a square icon on the left
 * and a white label that fills the rest. The icon and text are only stored until build() runs, so
 * they must be set first. The row view exists from the constructor, so getView and
 * setOnClickListener work at any time.
 */
package com.garnetix.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.ui.views.button.LoginButton;

/**
 * A row with an icon and a text, one per login choice on the choose-login screen.
 */
public final class ChooseLoginButtonView implements LoginButton {
	private Context context;
	private Drawable icon;
	private CharSequence text;
	private LinearLayout view;

	public ChooseLoginButtonView(Context context) {
		this.context = context;
		// Created empty here, and build() adds its children later.
		this.view = new LinearLayout(context);
	}

	@Override
	public void setImageIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public void setText(CharSequence text) {
		this.text = text;
	}

	@Override
	public void build() {
		// Example: at density 3, margin is 24 px, the label's left padding is 48 px and the side
		// margins of the row are 48 px.
		float density = context.getResources().getDisplayMetrics().density;
		// getDimension gives pixels as a float, and the cast drops the fraction.
		int size = (int) context.getResources().getDimension(R.dimen.garnetix_layout_value_40);
		int margin = (int) (8 * density);
		view.setOrientation(LinearLayout.HORIZONTAL);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setBackgroundResource(R.drawable.garnetix_button_bg);
		view.setPadding(margin, margin, margin, margin);
		ImageView image = new ImageView(context);
		image.setImageDrawable(icon);
		// Each build() call appends another icon and label to the same row.
		view.addView(image, new LinearLayout.LayoutParams(size, size));
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(0xFFFFFFFF);
		// setTextSize with a plain float uses sp units.
		label.setTextSize(16);
		label.setPadding(margin * 2, 0, 0, 0);
		// A width of 0 with weight 1 gives the label all the width the icon leaves.
		view.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins take effect once the row is placed in a LinearLayout parent.
		params.setMargins(margin * 2, margin, margin * 2, margin);
		view.setLayoutParams(params);
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		// The listener covers the whole row and can be set before build().
		view.setOnClickListener(listener);
	}
}
