/*
 * Lets the user pick a rectangular region over the reader page and saves that part of the page as
 * an image. startEditor puts a capture-region shape, centred in the viewport, as the active shape
 * and enables the editor; the capture state machine and context then handle touches. capture crops
 * a page screenshot to the region, writes it as a JPEG to the external cache, and opens a
 * full-screen confirmation dialog with the file path, rect and stored toolbar callback. stopEditor
 * disables the editor and tells the callback the toolbar was unchecked.
 */
package com.welvitia.reader.annotations.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.OnToolbarCheckedCallback;
import com.welvitia.reader.annotations.CaptureConfirmDialogFrament;
import com.welvitia.reader.annotations.editor.sm.CaptureContext;
import com.welvitia.reader.annotations.editor.sm.CaptureTouchStateMachine;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.CaptureRegionShape;
import com.welvitia.reader.annotations.shape.Shape;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CaptureEditor extends AbstractEditor {

    private EPUBReaderActivity activity;
    private static final String TEMP_FILE = "temp.jpg";
    private static final String TAG = "CaptureEditor";
    private OnToolbarCheckedCallback mCallback;

    public CaptureEditor(EPUBReaderActivity activity) {
        this.activity = activity;
        // Drawing is not clipped to the viewport, so the region shape can draw past its edges.
        setUseClip(false);
        context = new CaptureContext(this);
        stateMachine = new CaptureTouchStateMachine(context);
    }

    /**
     * The region shape is drawn here and the base class then draws its border over it.
     */
    @Override
    public void renderShapes(Canvas canvas) {
        Shape shape = context.getActiveShape();
        if (shape != null){
            shape.draw(canvas);
        }
    }

    /**
     * The callback is kept for stopEditor and the confirmation dialog; setEnable comes last so the
     * repaint shows the centred shape.
     */
    public void startEditor(OnToolbarCheckedCallback callback) {
        CaptureRegionShape model = new CaptureRegionShape();
        mCallback = callback;
        centerShape(model);
        context.setActiveShape(model);
        setEnable(true);
    }

    public void stopEditor() {
        setEnable(false);
        if (mCallback != null) {
            mCallback.onUnChecked(activity.getReaderContainer());
        }
    }

    public void capture(Rect rect) {
        Log.e("xxx", "rect=" + rect);

        Bitmap bitmap = activity.getCurrentPageFragment().takeScreenshot();
        // Sizes are truncated to whole pixels, and a region under one pixel makes createBitmap
        // throw. The white fill shows where the screenshot does not cover the region.
        Bitmap dest = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawColor(Color.WHITE);
        // The rect is viewport-local, so adding the translate gives page coordinates: with rect
        // left 20, top 30 and translate (100, 50), the screenshot is drawn at (-120, -80) and its
        // point (120, 80) lands at the crop's origin.
        canvas.drawBitmap(bitmap, -rect.left - viewPortTranslate.x, -rect.top - viewPortTranslate.y, null);
        // A fixed name means each capture overwrites the previous file.
        File file = new File(activity.getExternalCacheDir(), TEMP_FILE);
        FileOutputStream os = null;


        try {
            os = new FileOutputStream(file);
            dest.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            Log.e(TAG, "Error", e);
        } finally {
            // closeQuietly also covers the case where the stream never opened and os is still
            // null.
            IOUtils.closeQuietly(os);
        }
        // Both bitmaps are released here; the dialog only receives the file path.
        bitmap.recycle();
        dest.recycle();
        CaptureConfirmDialogFrament captureConfirmDialogFrament = CaptureConfirmDialogFrament.newInstance(file.getPath(), rect);
        captureConfirmDialogFrament.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        captureConfirmDialogFrament.setupCallback(mCallback);
        captureConfirmDialogFrament.show(activity.getSupportFragmentManager(), null);
    }


}
