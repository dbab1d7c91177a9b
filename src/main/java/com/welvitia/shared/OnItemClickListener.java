package com.welvitia.shared;

/**
 * An interface for notifying an item is clicked
 */
public interface OnItemClickListener<ModelType>
{
	/** Notifies an item of type ModelType is clicked */
	void onItemClick(ModelType item);
}
