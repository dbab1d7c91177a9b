/*
 * A clickable shape for an audio recording, drawn as an accent-filled, outlined box with a
 * microphone icon and the recording's title. Setting a recording gives the shape a default square
 * frame when it has none. A click hands the recording to the popup displayer when one is attached.
 * Otherwise it posts a RecordingClickedEvent carrying the recording's file path on the shared bus.
 */
package com.welvitia.reader.annotations.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.event.RecordingClickedEvent;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.BitmapCache;
import com.dralavio.misc.BusProvider;

/**
 * Represents a recording.
 */
public class RecordingShape extends Shape {
	
	private Path pathStroke = new Path();
	private final Rect textBounds = new Rect();
	private final Bitmap microphoneIcon;
	private final com.welvitia.reader.annotations.geometry.Rect microphoneRect;
	private final Paint paintFill;
	private final TextPaint titlePaint;
	private final Paint paintStroke;
	private RecordingItemEntity recording;
	
	public RecordingShape() {
		titlePaint = new TextPaint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextSize(Application.getContext().getResources().getDimension(R.dimen.tool_panel_subtitle_size));

		// The microphone bitmap is fetched from the shared cache once, at construction, and reused
		// on every draw.
		microphoneIcon = BitmapCache.getInstance().get(R.drawable.icon_audio);
		microphoneRect = new com.welvitia.reader.annotations.geometry.Rect(microphoneIcon.getWidth(), microphoneIcon.getHeight());

		int colorAccent = ContextCompat.getColor(Application.getContext(), R.color.material_color_accent);
		int colorPrimary = ContextCompat.getColor(Application.getContext(), R.color.material_color_primary);

		paintFill = new Paint();
		paintFill.setStyle(Style.FILL);
		paintFill.setColor(colorAccent);

		paintStroke = new Paint();
		paintStroke.setStyle(Style.STROKE);
		paintStroke.setColor(colorPrimary);
		paintStroke.setStrokeWidth(1);
	}

	public RecordingItemEntity getRecording() {
		return recording;
	}

	public void setRecording(RecordingItemEntity recording) {
		this.recording = recording;

		// Adjust size
		if (frame.isEmpty() && this.recording != null) {
			float size = Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size);
			setFrame(new com.welvitia.reader.annotations.geometry.Rect(size, size));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// A missing recording falls back to an empty title, so text measuring and drawing still
		// get a non-null string.
		String titre = (null == recording) ? "" : recording.getTitle();

		// Padding centres the icon within the minimum shape size. A size of 48 with a 24px icon
		// gives 12, and the title then starts at 24 + 24 = 48.
		float xPosition = (Application.getContext().getResources().getDimension(R.dimen.editor_min_shape_size) - microphoneIcon.getHeight()) / 2f;
		float yPosition = (frame.height() - microphoneIcon.getHeight()) / 2.0f;

		canvas.drawRect(frame, paintFill);

		pathStroke.reset();
		pathStroke.addRect(frame, Direction.CW);
		canvas.drawPath(pathStroke, paintStroke);

		// Drawing happens in frame-relative coordinates; restore removes the translation before
		// other shapes draw.
		canvas.save();
		canvas.translate(frame.left, frame.top);

		canvas.drawBitmap(microphoneIcon, xPosition, yPosition, null);

		titlePaint.getTextBounds(titre, 0, titre.length(), textBounds);
		// The baseline is half the frame height minus the glyph box's centre. A centre of -10 in a
		// 60px frame puts the baseline at 40.
		float height = frame.height() / 2f - textBounds.exactCenterY();
		canvas.drawText(titre, microphoneIcon.getWidth() + xPosition * 2, height, titlePaint);

		canvas.restore();

	}
	
	@Override
	public Object getType() {
		return ToolType.RECORDING;
	}

	@Override
	public void onClick() {
		// With no recording set, a click does nothing at all.
		if (null != recording) {
			if (null != popupDisplayer) {
				popupDisplayer.showPopup(recording);
			} else {
				// With no popup displayer attached, the click is forwarded as a bus event, with
				// only the file path, to whoever subscribes.
				BusProvider.getInstance().post(new RecordingClickedEvent(recording.getFilePath()));
			}
		}
	}

	@Override
	public boolean isClickable() {
		return true;
	}
}
