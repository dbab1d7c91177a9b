/*
 * Callback receiving the object that changed and the changed property's name.
 */
package com.welvitia.v9.shared;

public interface OnPropertyChangedListener
{
    public void onPropertyChanged(Object sender, String property);
}
