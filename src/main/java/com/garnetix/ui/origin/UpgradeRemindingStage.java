/*
 * Stage that reminds the user to upgrade a guest account. Its confirm button asks the third
 * platform named by the "tpName" fragment argument to start binding. The return button and onBack
 * switch the hosting OriginalLoginActivity back to parentStage.
 */
package com.garnetix.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.garnetix.R;
import com.garnetix.engine.controller.GarnetixController;
import com.garnetix.utils.Logger;

public class UpgradeRemindingStage extends Stage {
	/**
	 * Returned by getParentStage() and used directly by onBack() as the stage to go back to.
	 */
	Stage parentStage;

	@Override
	public final Stage getParentStage() {
		return parentStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(
				R.layout.garnetix_fragment_upgrade_reminding, null);

		root.findViewById(R.id.upgrade_sure_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String tpName = null;
						// The platform name comes only from the fragment arguments. If there are
						// no arguments or no "tpName" key, only an info message is logged and
						// requestBind is not called.
						Bundle args = getArguments();
						if (args != null) {
							tpName = args.getString("tpName");
						}
						if (tpName != null) {
							GarnetixController.getInstance().thirdPlatformManager
									.getThirdPlatformByName(tpName)
									.requestBind();
						} else
							Logger.logInfo("UpgradeRemindingStage ======>>>>  tpName = null");
					}
				});

		root.findViewById(R.id.upgrade_reminding_return).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});

		return root;
	}

	/**
	 * Casts the host activity, so this stage must run inside OriginalLoginActivity. It reads the
	 * field directly, which is the same value getParentStage() returns.
	 */
	@Override
	protected final void onBack() {
		((OriginalLoginActivity) getActivity()).switchStage(parentStage,
				false);
	}
}
