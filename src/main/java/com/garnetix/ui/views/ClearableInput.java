/*
 * Wraps an EditText with an action button and a hint icon, and picks a left icon pair from the
 * field's String tag, swapping the two on focus changes. The action button shows only while the
 * field has focus and holds text. For the "password" tag the button toggles between hidden and
 * visible password input; for any other tag it clears the field. flashHint shows the hint icon for
 * three seconds in place of the button, then applies the same focus-and-text rule again. The focus
 * listener set here replaces any that the EditText already had.
 */
package com.garnetix.ui.views;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;

/**
 * 注册登陆输入框（附加一个“清空重输”
 * 	和支持密码隐藏显示切换）
 */
public final class ClearableInput {

	protected EditText editText;
	protected ImageView toggleButton;   //点击按钮
	protected ImageView hintIcon;       //提示图标

	/**
	 * Both icons stay null for a missing or unrecognised tag, and then no left icon is drawn.
	 */
	protected Drawable normalIcon;
	protected Drawable focusedIcon;

	public ClearableInput(EditText et, ImageView btn, ImageView icon) {

	    // initialize properties
	    this.editText = et;
		this.toggleButton = btn;
		this.hintIcon     = icon;

	    // set tag-specific icons
		Resources resources = et.getResources();
		// The tag must be a String or null, because the cast fails for any other tag type.
		String tag = (String) this.editText.getTag();
		if (tag != null) {
			if (tag.equals("username_old")) {
				normalIcon  = resources.getDrawable(R.drawable.garnetix_icon_username_normal);
				focusedIcon = resources.getDrawable(R.drawable.garnetix_icon_username_selected);
			}
			else if (tag.equals("password")) {
				normalIcon  = resources.getDrawable(R.drawable.garnetix_icon_password_normal);
				focusedIcon = resources.getDrawable(R.drawable.garnetix_icon_password_selected);
			}
			else if (tag.equals("email")) {
				normalIcon  = resources.getDrawable(R.drawable.garnetix_icon_mail_normal);
				focusedIcon = resources.getDrawable(R.drawable.garnetix_icon_mail_selected);
			}
			else if (tag.equals("guest")) {
				normalIcon  = resources.getDrawable(R.drawable.guest_icon_red);
				focusedIcon = resources.getDrawable(R.drawable.guest_icon_red);
			}
			else if (tag.equals("username")) {
				normalIcon  = resources.getDrawable(R.drawable.garnetix_icon_s);
				focusedIcon = resources.getDrawable(R.drawable.garnetix_icon_s);
			}
		}
		
		// 根据dpi设置不同的值
		int widthAndHeight=(int)(24.0F*GarnetixController.getInstance().density);
		// 设置图标bounding box
		if (normalIcon != null) normalIcon.setBounds(0, 0, widthAndHeight, widthAndHeight);
		// Icons are squared to 24 times the controller's density, for example 48 px at density
		// 2.0, with fractions truncated. setCompoundDrawables needs bounds set in advance.
		if (focusedIcon != null) focusedIcon.setBounds(0, 0, widthAndHeight, widthAndHeight);
		
		// set up EditText
		this.editText.setCompoundDrawables(this.normalIcon, null, null, null);

		// Add modify event listener.
		this.editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable e) {
				// Checks focus as well as length, so text set while the field is unfocused does
				// not reveal the button.
				toggleButton.setVisibility(e.length() > 0 && editText.hasFocus() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence seq, int start, int end, int count) {
			}

			@Override
			public void onTextChanged(CharSequence seq, int start, int end,int count) {
			}

		});

		// Add onFocuseChange event listener.
		this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && editText.getText().length() > 0) {
					toggleButton.setVisibility(View.VISIBLE);
				}
				else {
					toggleButton.setVisibility(View.GONE);
				}
				// With a null icon pair this leaves the field with no left icon.
				editText.setCompoundDrawables(hasFocus ? focusedIcon : normalIcon, null, null, null);
			}

		});

		// ToggleButton logic.
		if (tag != null && tag.equals("password")) {
			// Starts in the hidden state with the hide_pass image; the input type is not touched
			// until the first click, so the layout's type applies until then.
			toggleButton.setImageResource(R.drawable.hide_pass);
			passwordShown = false;

			// Toggle password display
			toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Posted to the EditText's queue, so the change runs after the click returns;
					// the image, the input type and the flag all change together inside the
					// runnable.
					editText.post(new Runnable() {

						@Override
						public void run() {
							// For example, on the first click passwordShown is false, so the field
							// switches to show_pass with visible-password input and the flag
							// becomes true.
							if (passwordShown) {
								toggleButton.setImageResource(R.drawable.hide_pass);
								editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							else {
								toggleButton.setImageResource(R.drawable.show_pass);
								editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							}
							passwordShown = !passwordShown;
						}
					});
				}

			});
		}
		else {
			// just clear
			toggleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					editText.post(new Runnable() {

						@Override
						public void run() {
							// Clearing fires afterTextChanged with length 0, which hides the
							// button.
							editText.setText("");
						}
					});
				}

			});
		}
	}

	public final String getText() { return this.editText.getText().toString(); }
	public final void setInputType(int type) { this.editText.setInputType(type); }

	public final void flashHint() {
		// Hide toggleButton.
		toggleButton.setVisibility(View.GONE);
		// Display hint icon.
		hintIcon.setVisibility(View.VISIBLE);
		// Hide it after some period.
		hintIcon.postDelayed(new Runnable() {

			@Override
			public void run() {
				hintIcon.setVisibility(View.GONE);
				// Applies the same visibility rule as the focus listener once the hint disappears.
				if (editText.hasFocus() && editText.getText().length() > 0) {
					toggleButton.setVisibility(View.VISIBLE);
				}
				else {
					toggleButton.setVisibility(View.GONE);
				}
			}

		}, 3000);
	}

	/**
	 * Its initialiser runs before the constructor body, and only the password path reads or writes
	 * it.
	 */
	protected boolean passwordShown = false;

}
