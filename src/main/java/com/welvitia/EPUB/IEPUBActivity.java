package com.welvitia.EPUB;

import android.app.Activity;
import android.content.Context;

/**
 * interface used to work with activities listeners
 */
public interface IEPUBActivity {
	/**
	 * The implementing screen provides its manager, context and activity.
	 */
	public IEPUBManager getEpubManagerForUpdate();
	public Context getContext();
	public Activity getActivity();
}
