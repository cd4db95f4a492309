/*
 * Turns a click area and an ImageView into a tick box. A boolean holds the state, the view's
 * selected flag shows its inverse, and every click flips the state and reports it.
 */
package com.garnetix.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

/**
 * A tick box drawn by an ImageView. Its state is true while the box is empty (unticked), as the
 * stages read it: a click flips the state and reports it to the listener.
 */
public final class AgreementCheckBox {
	private ImageView box;
	private boolean unticked;
	private CompoundButton.OnCheckedChangeListener listener;

	public AgreementCheckBox(View clickArea, ImageView box, boolean unticked) {
		this.box = box;
		this.unticked = unticked;
		// Selected means ticked. For example, unticked=true leaves the box unselected.
		box.setSelected(!unticked);
		clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a start of true, a click sets unticked to false, selects the box and
				// reports false.
				AgreementCheckBox.this.unticked = !AgreementCheckBox.this.unticked;
				AgreementCheckBox.this.box.setSelected(!AgreementCheckBox.this.unticked);
				if (listener != null) {
					// The CompoundButton argument is always null here, so listeners must not read
					// it.
					listener.onCheckedChanged(null, AgreementCheckBox.this.unticked);
				}
			}
		});
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
	}
}
