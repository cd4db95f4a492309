/*
 * Shows the text from the "Exception" intent extra as the only row of a full-screen list, so a
 * long trace can scroll, and closes when back is pressed.
 */
package com.garnetix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ExceptionActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setTitle("Uncatched Exception");

        LinearLayout linearView = new LinearLayout(this);
        linearView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

        final TextView textView = new TextView(this);
        textView.setText(intent.getStringExtra("Exception"));
        ListView uiListView = new ListView(this);
        // A one-row adapter always returns the same TextView. This lets the text scroll without a
        // layout file; getItem returns null because the row view is fixed.
        uiListView.setAdapter(new BaseAdapter() {
            public final int getCount() {
                return 1;
            }

            public final Object getItem(int position) {
                return null;
            }

            public final long getItemId(int position) {
                return position;
            }

            public final View getView(int posiation, View convertView, ViewGroup viewgroup) {
                return textView;
            }
        });
        uiListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        linearView.addView(uiListView);
        setContentView(linearView);
    }

    /**
     * Back only finishes this activity.
     */
    @Override public void onBackPressed() {
        finish();
    }
}
