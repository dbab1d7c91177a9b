/*
 * Callback receiving a float progress value whose scale the caller chooses.
 */
package com.welvitia.v9.shared;

public interface OnProgressListener
{
    public abstract void onProgressChanged(float progress);
}
