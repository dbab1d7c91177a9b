/*
 * Callback receiving the clicked item, typed by the listener's parameter.
 */
package com.welvitia.v9.shared;

public interface OnItemClickListener<T>
{
    public void onItemClick(T item);
}
