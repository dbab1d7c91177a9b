package com.welvitia.shared;

public interface OnPropertyChangedListener {

	/**
	 * Called when property <code>name</code> changes in instance of object <code>sender</code>
	 * @param sender the object which has property changed
	 * @param name the name of property which changed
	 */
	void onPropertyChanged(Object sender, String name);

}
