package com.welvitia.reader.annotations.shape;

import com.welvitia.reader.PopupDisplayer;

/**
 * Represents a shape to be drawn with the HEREADER drawing toolbox,
 * even for graphic elements such as text or image.
 */
public abstract class Shape extends Drawable implements Visitable {
        /**
         * All capability flags default to false; a shape can only be rotated, resized or moved
         * once the matching setter enables it.
         */
        protected boolean canRotate;
        protected boolean canProportionallyResize;
        protected boolean canFreeResize;
        protected boolean canMove;

        /**
         * May be null; subclasses then either ignore the click or fall back to another way of
         * opening their content.
         */
        protected PopupDisplayer popupDisplayer;

	/**
	 * By default the visitor is never called, so visitor traversals skip shapes that don't
	 * override this.
	 */
	@Override
	public void accept(Visitor visitor) {
            // Does nothing by default
	}

    public PopupDisplayer getPopupDisplayer() {
        return popupDisplayer;
    }

    public void setPopupDisplayer(PopupDisplayer popupDisplayer) {
        this.popupDisplayer = popupDisplayer;
    }

    public boolean canRotate() {
                return canRotate;
        }
        public void setCanRotate(boolean value) {
                canRotate = value;
        }

        public boolean canProportionallyResize() {
                return canProportionallyResize;
        }
        public void setCanProportionallyResize(boolean value) {
                canProportionallyResize = value;
        }

        public boolean canFreeResize() {
                return canFreeResize;
        }
        public void setCanFreeResize(boolean value) {
                canFreeResize = value;
        }

        public boolean canMove() {
                return canMove;
        }
        public void setCanMove(boolean value) {
                canMove = value;
        }

    /**
     * @return the toolType/resourceType associated to this kind of visitable node
     */
	public Object getType() {
		return null;
	}

    /**
     * Redefine this method to make the shape react when it is clicked
     */
    public boolean isClickable() {
        return false;
    }

    public void onClick() {
    }
}
