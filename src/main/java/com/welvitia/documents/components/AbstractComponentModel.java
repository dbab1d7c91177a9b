/*
 * Shared move, rotate and resize permissions, angle and rank for components; each subclass reports
 * its own class uid.
 */
package com.welvitia.documents.components;

public abstract class AbstractComponentModel 
{
	public boolean		canMove;
	public boolean		canRotate;
	public boolean		canFreeResize;
	public boolean		canProportionallyResize;
	public int			angle;
	public int			rank;
	
	public abstract int getClassUid();
}
