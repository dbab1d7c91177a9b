package com.welvitia.EPUB;

/**
 * Interface used to receive the result of EPUB actions
 */
public interface IEPUBManager {

	/**
	 * Outcome passed to onActionCompleted along with the package concerned.
	 */
	public enum ACTION_STATUS {
	    unzipped,downloaded,error
    }
    public void onActionCompleted(ACTION_STATUS status, EPUBInfo npackage);
}
