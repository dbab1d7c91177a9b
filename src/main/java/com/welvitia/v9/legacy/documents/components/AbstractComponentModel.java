/*
 * Holds the rank, rotation angle and edit permissions shared by document components; subclasses
 * report a type code.
 */
package com.welvitia.v9.legacy.documents.components;

public abstract class AbstractComponentModel {
	
	public int rank;
	public int angle;
	
	public boolean canMove;
	public boolean canFreeResize;
	public boolean canProportionallyResize;
	public boolean canRotate;

	public abstract int getClassUid();
}
