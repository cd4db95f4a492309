/*
 * Shows the account-upgrade picker: one button per sign-in route, each handing off to the host
 * OriginalLoginActivity, either through loginWithThirdParty with a "tpName" bundle or through
 * showGarnetixLogin. onCreateView first collects the "tp_name" of every object in the controller's
 * jsonData into thirdPlatformNames. setupLoginButtons then hides the button for each name found
 * there, so that list must be filled before the buttons are set up. When every button ends up
 * hidden, a hint text replaces the upgrade prompt. Closing or backing out ends the login flow
 * through finishLogin(true).
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.engine.thirdplatform.ThirdPlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseUpgradeStage extends Stage {
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView vkButton;
    private ImageView googleGameButton;
    private ImageView googlePlusButton;
    private ImageView garnetixButton;
    private TextView upgradeHintText;
    private TextView upgradeText;
    private ImageView closeButton;
    /**
     * Platform names read from jsonData in onCreateView; each one, matched case-insensitively,
     * hides its button in setupLoginButtons.
     */
    private ArrayList<String> thirdPlatformNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.garnetix_fragment_choose_upgrade, null);
        // Rebuilt on every view creation so names from an earlier view do not linger; it stays
        // empty when jsonData is null, which leaves all default button states untouched.
        thirdPlatformNames = new ArrayList<String>();
        JSONArray values = GarnetixController.getInstance().jsonData;
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                JSONObject value = values.optJSONObject(i);
                // optString gives an empty string when "tp_name" is absent, and an empty name
                // matches none of the button names below.
                String tpName = value.optString("tp_name");
                thirdPlatformNames.add(tpName);
            }
        }

        closeButton = (ImageView)view.findViewById(R.id.choose_upgrade_stage_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public final void onClick(final View v) {
				onBack();
			}
		});
        // Called after thirdPlatformNames is filled, because the hiding loop inside reads it.
        setupLoginButtons(view);
        return view;
    }
    
    private void setupLoginButtons(final View view){
    	ThirdPlatform googlegame = GarnetixController.getInstance().thirdPlatformManager
        		.getThirdPlatformByName("GoogleGame");
    	List<String> enabledPlatforms = GarnetixController.getInstance().thirdPlatformManager.getEnabledThirdPlatformNames();
    	
		LinearLayout tplogin_layout = (LinearLayout) view.findViewById(R.id.login_tplogin_layout);
		
    	facebookButton = (ImageView) view.findViewById(R.id.garnetix_bind_facebook);
        twitterButton = (ImageView) view.findViewById(R.id.garnetix_bind_twitter);
        googleGameButton = (ImageView) view.findViewById(R.id.garnetix_bind_googlegame);
        googlePlusButton = (ImageView) view.findViewById(R.id.garnetix_bind_googleplus);
        garnetixButton = (ImageView) view.findViewById(R.id.garnetix_bind_garnetix);
        vkButton = (ImageView) view.findViewById(R.id.garnetix_bind_vk);
        // These default states are only the starting point: GoogleGame, Facebook and Garnetix
        // shown; Twitter, GooglePlus and VK hidden. The checks at the end of this method can hide
        // more buttons but never show one again.
        googleGameButton.setVisibility(View.VISIBLE);
        
        upgradeHintText = (TextView) view.findViewById(R.id.garnetix_choose_upgrade_text);
        upgradeHintText.setVisibility(View.GONE);
        upgradeText = (TextView) view.findViewById(R.id.garnetix_choose_upgrade);
        upgradeText.setVisibility(View.VISIBLE);

       googleGameButton.setOnClickListener(new View.OnClickListener() {
            protected final ChooseUpgradeStage stage = ChooseUpgradeStage.this;

            public final void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("tpName", "GoogleGame");
                ((OriginalLoginActivity) stage.getActivity()).loginWithThirdParty(args);
            }
        });

        facebookButton.setVisibility(View.VISIBLE);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            protected final ChooseUpgradeStage stage = ChooseUpgradeStage.this;

            public final void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("tpName", "Facebook");
                ((OriginalLoginActivity) stage.getActivity()).loginWithThirdParty(args);
            }
        });

        // Twitter starts hidden even though it gets a click handler; nothing later in this method
        // makes it visible.
        twitterButton.setVisibility(View.GONE);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            private final ChooseUpgradeStage stage = ChooseUpgradeStage.this;

            public final void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("tpName", "Twitter");
                ((OriginalLoginActivity) this.stage.getActivity()).loginWithThirdParty(args);
            }
        });

        googlePlusButton.setVisibility(View.GONE);
        vkButton.setVisibility(View.GONE);

        vkButton.setOnClickListener(new View.OnClickListener() {
            private final ChooseUpgradeStage stage = ChooseUpgradeStage.this;

            public final void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("tpName", "VK");
                ((OriginalLoginActivity) this.stage.getActivity()).loginWithThirdParty(args);
            }
        });

        garnetixButton.setVisibility(View.VISIBLE);
        garnetixButton.setOnClickListener(new View.OnClickListener() {
            private final ChooseUpgradeStage stage = ChooseUpgradeStage.this;

            public final void onClick(View v) {
                ((OriginalLoginActivity) this.stage.getActivity()).showGarnetixLogin();
            }
        });
        
        // Runs after the defaults, so a missing GoogleGame platform, or one whose isSupportGoogle
        // is false, overrides the VISIBLE state set above.
        if (googlegame == null || googlegame.isSupportGoogle()==false) {
			googleGameButton.setVisibility(View.GONE);
		}
        // With no enabled platforms, the whole button row and its divider are hidden and the
        // hint/prompt swap below is skipped.
        if(enabledPlatforms.size()==0){
        	tplogin_layout.setVisibility(View.GONE);
        	view.findViewById(R.id.login_tplogin_divider).setVisibility(View.GONE);
        }else {
            if (thirdPlatformNames.size() > 0) {
            	Iterator<String> it = thirdPlatformNames.iterator();
                while (it.hasNext()) {
                    String tpName = it.next();
                    // Facebook and Twitter share one branch, so either name hides both buttons;
                    // for example, names ["twitter"] also hide Facebook.
                    if(tpName.equalsIgnoreCase("VK")){
                    	vkButton.setVisibility(View.GONE);
                    }else if(tpName.equalsIgnoreCase("Facebook")|| 
                    		tpName.equalsIgnoreCase("Twitter")){
                    	facebookButton.setVisibility(View.GONE);
                		twitterButton.setVisibility(View.GONE);
                   }else if(tpName.equalsIgnoreCase("GoogleGame")){
                        googleGameButton.setVisibility(View.GONE);
                    }else if(tpName.equalsIgnoreCase("Garnetix")){
                        garnetixButton.setVisibility(View.GONE);
                    }
                }
                // Checked only when thirdPlatformNames is non-empty. For example, names
                // ["Facebook","Garnetix"] with GoogleGame unsupported hide every button, since VK,
                // Twitter and GooglePlus start hidden, so the hint replaces the prompt. With
                // GoogleGame supported, its button stays and the prompt remains.
                if (vkButton.getVisibility() == View.GONE &&
                		facebookButton.getVisibility() == View.GONE &&
                    twitterButton.getVisibility() == View.GONE &&
                    googleGameButton.getVisibility() == View.GONE &&
                    garnetixButton.getVisibility() == View.GONE &&
                    googlePlusButton.getVisibility() == View.GONE) {
                	upgradeHintText.setVisibility(View.VISIBLE);
                	upgradeText.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Back and the close button both end the login flow with finishLogin(true) rather than
     * returning to an earlier stage.
     */
    @Override
    protected final void onBack() {
    	finishLogin(true);
    }
}
