/*
 * Starts activities while catching any exception, such as ActivityNotFoundException when no app
 * handles the intent, and shows a short toast instead of crashing.
 */
package com.welvitia.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

public class ActivityUtils {

	/**
	 * Returns true once startActivity returns without throwing; the failure toast also shows the
	 * intent's data URI when it has one.
	 */
	public static boolean startActivity(Activity c, Intent intent){
		boolean isActivityStarted = false;
		try {
		    c.startActivity(intent);
		    isActivityStarted = true;
		}catch (Exception e) {

		    String errorMessage = "Impossible de démarrer le programme.";
			
			if(intent.getData() != null)
				errorMessage += "\n"+intent.getData().toString();
		    Toast.makeText(c, errorMessage, Toast.LENGTH_SHORT).show();
		}
		return isActivityStarted;
	}
	/**
	 * Same as startActivity, but passes requestCode so the result returns to c's onActivityResult.
	 */
	public static boolean startActivityForResult(Activity c, Intent intent, int requestCode){
		
		boolean isActivityStarted = false;
		try {
			c.startActivityForResult(intent, requestCode);
			isActivityStarted = true;
		}catch (Exception e) {

		    String errorMessage = "Impossible de démarrer le programme.";
			
			if(intent.getData() != null)
				errorMessage += "\n"+intent.getData().toString();
		    Toast.makeText(c, errorMessage, Toast.LENGTH_SHORT).show();
		}
		return isActivityStarted;
	}

}
