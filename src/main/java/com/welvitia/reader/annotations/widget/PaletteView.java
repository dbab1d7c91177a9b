/*
 * Color palette widget that inflates a titled grid of swatches built from a list of color resource
 * ids. setColors must run before the grid has any items or any lookup works, because it resolves
 * the ids into color values and installs the adapter. A tapped cell reports its resolved color to
 * the listener. The grid is in single-choice mode, and its checked cell is what selectColor,
 * getCurrentColor and getColor read and write.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;

import java.util.ArrayList;
import java.util.List;

public class PaletteView extends FrameLayout {

	public interface OnColorChangeListener {
		void onColorChanged(int color);
	}

	private OnColorChangeListener onColorChangeListener;
	private TextView title;
	private GridView grid;
	/**
	 * Resource ids and their resolved colors are held in the same order, so an index into either
	 * list matches a grid position.
	 */
	private List<Integer> colorsResIds;
	private List<Integer> colors;

	public PaletteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PaletteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaletteView(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.widget_palette, this);
		grid = (GridView) findViewById(R.id.grid);
		title = (TextView) findViewById(R.id.toolbox_panel_title);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (onColorChangeListener != null) {
					// Reports the resolved color of the tapped cell, not its resource id.
					onColorChangeListener.onColorChanged(colors.get(position));
				}
			}

		});
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setOnColorChangeListener(OnColorChangeListener listener) {
		this.onColorChangeListener = listener;
	}

	public void selectColor(int color) {
		// Matches against resolved color values, so a resource id passed here is not found.
		int position = colors.indexOf(color);
		grid.setItemChecked(position, true);
	}

	public void selectColorPosition(int position) {
		grid.setItemChecked(position, true);
	}

	public Integer getCurrentColor() {
		// When no cell is checked, the grid reports a negative invalid position, which getColor
		// turns into null.
		return getColor(grid.getCheckedItemPosition());
	}

	public Integer getColor(int position) {
		if (position>=0 && position < colors.size()){
			return colors.get(position);
		}
		return null;
	}

	public void setColors(List<Integer> colorsResIds) {
		this.colorsResIds = colorsResIds;
		colors = new ArrayList<Integer>();
		for (Integer color : colorsResIds) {
			colors.add(getResources().getColor(color));
		}
		// The adapter receives the resource ids and resolves each one again when it draws a cell.
		ColorAdapter adapter = new ColorAdapter(getContext(), colorsResIds);
		grid.setAdapter(adapter);
		// Single choice mode lets the grid keep one checked cell for getCurrentColor.
		grid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
	}

	public void setStretchMode(int mode) {
		grid.setStretchMode(mode);
	}

	private class ColorAdapter extends ArrayAdapter<Integer> {

		public ColorAdapter(Context context, List<Integer> colors) {
			super(context, 0, colors);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = getContext();
			if (convertView == null) {
				convertView = inflate(context, R.layout.widget_palette_item,
						null);
			}
			int colorResId = getItem(position);
			View paletteColor = convertView.findViewById(R.id.palette_item);
			int color = context.getResources().getColor(colorResId);
			// Pure white is drawn from a dedicated drawable instead of a flat fill, while every
			// other color is painted directly.
			if (color == Color.WHITE) {
				paletteColor.setBackgroundResource(R.drawable.palette_color_white);
			} else {
				paletteColor.setBackgroundColor(color);
			}
			return convertView;
		}

	}

}
