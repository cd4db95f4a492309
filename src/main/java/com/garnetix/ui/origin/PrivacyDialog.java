/*
 * Shows a full-screen, untitled privacy consent dialog until the user agrees, then stores that
 * agreement as a boolean preference and reports it through OnAgreeListener. show() checks the
 * stored agreement first, so it either displays the dialog or calls the listener at once. Callers
 * should assign listener before calling show(). The back key is swallowed, so the agree button is
 * the only way out. The other two clickable views open the privacy page in a browser through an
 * ACTION_VIEW intent.
 */
package com.garnetix.ui.origin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.manager.impl.PreferencesUserInfoStore;

public final class PrivacyDialog extends Dialog {
    PrivacyDialog dialog = this;
    /**
     * Preference store that show() asks whether agreement was already given and whose preferences
     * the agree button writes to.
     */
    PreferencesUserInfoStore settings = new PreferencesUserInfoStore();

    public PrivacyDialog(Context context) {
        super(context, R.style.privace_dialog);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, which is why this runs ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.garnetix_privace);
        // A transparent window background, a MATCH_PARENT layout and FLAG_FULLSCREEN make the
        // dialog cover the whole screen, status bar included, with only the inflated layout
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.privace_prohibit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri
                                .parse("https://api.gamesdk.example/privacy");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }
                });

        findViewById(R.id.privace_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first, then PRIVACEAGREE is set to true. commit() writes
                // synchronously, so the value is on disk before dismiss() returns control.
                if (listener != null)
                    listener.onAgreed();
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putBoolean("PRIVACEAGREE", true);
                editor.commit();
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.garnetix_privace_readmore_text))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri
                                .parse("https://api.gamesdk.example/privacy");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }
                });
    }

    @Override
    public final void show() {
        // If agreement is already stored, the dialog is never shown and the listener, if set, is
        // called straight away. The caller's continuation therefore runs on both paths. With a
        // null listener the already-agreed path does nothing.
        if (settings.isPrivacyAgreed() == false) {
            super.show();
        } else {
            if (listener != null)
                listener.onAgreed();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Returning true without passing the event on stops Dialog's default cancel-on-back. All
        // other keys get normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called when the user taps agree, or from show() when agreement was already stored.
     */
    public interface OnAgreeListener {
        public void onAgreed();
    }

    /**
     * Public and unset by default; when it is null both the agree button and show() skip the
     * callback.
     */
    public OnAgreeListener listener;
}
