/*
 * Entry screen for the app. It first checks the launch intent for a control command; if there is
 * one, it handles it and jumps straight to the library screen. Otherwise it shows the splash
 * layout for one second, then opens that screen and finishes.
 */
package com.welvitia.hereaderepubv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welvitia.EPUB.IEPUBActivity;
import com.welvitia.EPUB.IEPUBManager;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.utils.ControlUriUtils;
import com.welvitia.utils.StringUtils;

public class SplashScreen extends Activity implements IEPUBActivity {

	private final static int SPLASH_TIME_OUT = 1000;

	/**
	 * Created on the main thread with the activity, so the delayed launch runs on the main looper.
	 */
	private final Handler mSplashHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(parseCommandUri()){
			// The command path has already started the next screen and finished, so the layout is
			// never set.
			return;
		}
		setContentView(R.layout.activity_splash_screen);

        // Both flags are fixed to true, so both links are always hidden.
        boolean hideEditors = true;
        boolean hideKiosque = true;
		if (hideEditors) {
		    TextView editorsLink = (TextView) findViewById(R.id.editorsLink);
		    editorsLink.setVisibility(View.GONE);
		}
		
		if (hideKiosque) {
			TextView kiosque = (TextView) findViewById(R.id.kiosqueLink);
			kiosque.setVisibility(View.GONE);
		}
	
		mSplashHandler.postDelayed(new Runnable() {
			 
            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */
 
            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent mainActivity = getMainScreen();
                startActivity(mainActivity);
 
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
		
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending callback and message, so the delayed launch cannot
		// start the next screen after this activity is destroyed.
		mSplashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private boolean parseCommandUri() {
		// Launches reopened from the recent-apps list skip parsing, so a command intent is not
		// replayed.
		if (isFromHistory()) {
			return false;
		}
		ControlUriUtils.Info info = ControlUriUtils.parse(getIntent());
		if (info != null) {
			// A CLEAN command with a blank EAN resets through ControlUriUtils.reset; with an EAN,
			// it cleans up only that book. Either way the main screen opens and this activity
			// finishes.
			if (info.action == ControlUriUtils.Action.CLEAN) {
				if (StringUtils.isNullOrBlank(info.ean)) {
					ControlUriUtils.reset(this);
					startActivity(getMainScreen());
					finish();
				}
				else {
					ControlUriUtils.performCleanup(this, info.ean);
					startActivity(getMainScreen());
					finish();
				}
			}
			else {
				// Store the intent so it can be used later
				ControlUriUtils.store(this, getIntent());
				startActivity(getMainScreen());
				finish();
			}
			return true;
		}
		return false;
	}

	private Intent getMainScreen() {
		Intent mainActivity = new Intent(this, BiblioActivity.class);
		// CLEAR_TOP with NEW_TASK drops any activities above an existing library screen instead of
		// stacking a second one.
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return mainActivity;
	}

	private boolean isFromHistory() {
		return (this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
	}

	@Override
	public Context getContext() {
		return getApplicationContext();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public IEPUBManager getEpubManagerForUpdate() {
		// No book is open on this screen, so there is no manager to hand out for updates.
		return null;
	}
}
