/*
 * Shows two popups over an editor's anchor view: an action popup whose buttons duplicate, remove
 * or reorder the active shape, and a position popup whose seek bar moves that shape through the
 * editor's drawing order. show stores the shape's point and frame, which the position popup
 * reuses, so show must run before the reorder button is used. In both placements, scale and
 * translate map editor coordinates to pixels relative to the anchor's parent.
 */
package com.welvitia.reader.annotations.editor;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;

public class ShapeActionPopupController {

	private View layout;

	private PopupWindow popupWindow;

	private View positionLayout;

	private PopupWindow positionPopupWindow;

	private int x;

	private int y;

	private Rect rect;

	private View anchor;

	private Point translate = new Point();

	private float scale = 1;

	private Editor editor;

	private TextView position;

	private SeekBar seek;

	public ShapeActionPopupController(View anchor, Editor editor) {
		this.anchor = anchor;
		this.editor = editor;
		initPopup();
		initPositionPopup();
	}

	private void initPopup() {
		layout = View.inflate(anchor.getContext(), R.layout.popup_shape_action, null);
		// Measured once with no constraints so the window is created at the layout's natural size,
		// which the placement math also reads.
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow = new PopupWindow(layout,
				layout.getMeasuredWidth(),
				layout.getMeasuredHeight());
		// An empty background together with outside touchability lets a tap outside close the
		// window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		Button changePosition = (Button) ButterKnife.findById(layout, R.id.change_position);
		Button duplicate = (Button) ButterKnife.findById(layout, R.id.duplicate);
		Button remove = (Button) ButterKnife.findById(layout, R.id.remove);

		changePosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the position popup first, while the point and frame stored by show are
				// still in place.
				showPositionPopup();
				popupWindow.dismiss();
			}
		});

		duplicate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.duplicateActiveShape();
				popupWindow.dismiss();
			}
		});

		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.removeActiveShape();
				popupWindow.dismiss();
			}
		});
	}

	private void initPositionPopup() {
		positionLayout = View.inflate(anchor.getContext(), R.layout.popup_shape_position, null);
		positionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		positionPopupWindow = new PopupWindow(positionLayout,
				positionLayout.getMeasuredWidth(),
				positionLayout.getMeasuredHeight());
		positionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		positionPopupWindow.setOutsideTouchable(true);
		position = (TextView) ButterKnife.findById(positionLayout, R.id.position);
		seek = (SeekBar) ButterKnife.findById(positionLayout, R.id.seek);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				position.setText(String.valueOf(progress));
				// Only user drags reorder; the setProgress in updateSeekValues changes only the
				// label.
				if (fromUser) {
					editor.changeActiveShapePosition(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

	}

	private void showPositionPopup() {
		updateSeekValues();
		// Subtracting the anchor's left and bottom cancels showAsDropDown's anchoring, then the
		// point is scaled and translated. The popup is centered on x and placed below the shape by
		// adding its scaled frame height.
		float x = -anchor.getLeft() - positionLayout.getMeasuredWidth() / 2 + this.x * scale + translate.x;
		float y = -(anchor.getTop() + anchor.getHeight()) + rect.height() * scale + this.y * scale + translate.y;
		positionPopupWindow.showAsDropDown(anchor, (int) x, (int) y);
	}

	private void updateSeekValues() {
		EditorModel model = editor.getModel();
		if (model != null && model.getShapes() != null) {
			// A range of 0 to count-1 matches the list indices that changeActiveShapePosition
			// takes; progress starts at the active shape's current index.
			seek.setMax(model.getShapes().size() - 1);
			seek.setProgress(model.getShapes().indexOf(editor.getActiveShape()));
		}
	}

	public void show(int x, int y, Rect rect) {
		this.x = x;
		this.y = y;
		this.rect = rect;
		float fx = -anchor.getLeft() - layout.getMeasuredWidth() / 2 + x * scale + translate.x;
		// Subtracting the popup's own height places it above the shape's top edge, centered on x.
		float fy = -(anchor.getTop() + anchor.getHeight()) - layout.getMeasuredHeight() + y * scale + translate.y;
		popupWindow.showAsDropDown(anchor, (int) fx, (int) fy);
	}

	public void setTranslate(Point translate) {
		this.translate = translate;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
