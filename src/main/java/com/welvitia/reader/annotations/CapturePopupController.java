/*
 * A drop-down popup under the capture toolbar button that lists the connected user's captures for
 * the open book and starts new ones. The constructor inflates the popup once. It wires the add
 * button to takeCapture and a tap on a list item to a full-screen viewer dialog. Each show reloads
 * the list from the database through a new CaptureEditorController, so captures saved since the
 * last opening appear. takeCapture zooms the page out, sets the capture editor's viewport from the
 * current page and starts the editor.
 */
package com.welvitia.reader.annotations;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.Popup;
import com.welvitia.reader.PopupController;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class CapturePopupController extends PopupController{

    /**
     * Holds the inflated content; its width and height are fixed from dimension resources.
     */
    private Popup popup;

    private ListView list;
    private Context mContext;
    private CaptureAdapter adapter;
    /**
     * Add-capture button; a click calls takeCapture.
     */
    private Button bookmarkButton;
    /**
     * Anchor view the popup drops down from.
     */
    private View toggleButton;

    public CapturePopupController(final EPUBReaderActivity context, View toggleButton) {

        super(context);
        this.toggleButton = toggleButton;

        LayoutInflater inflater = context.getLayoutInflater();
        final View view = inflater.inflate(R.layout.popup_capture, null);

        bookmarkButton = ButterKnife.findById(view, R.id.popup_capture_add);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeCapture();
            }
        });

        list = ButterKnife.findById(view, R.id.popup_capture_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer gets the file path, the title and the id it shares the capture by.
                CaptureItemEntity captureItemEntity = adapter.getItem(position);
                Bundle args = new Bundle();
                args.putString("args_screen_path", captureItemEntity.getFilePath());
                args.putString("args_screen_title", captureItemEntity.getTitle());
                args.putInt("capture_item_id", captureItemEntity.getId());
                CaptureViewDialogFrament fragment = CaptureViewDialogFrament.newInstance(args);
                // The full-screen style must be set before show to take effect.
                fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                fragment.show(context.getSupportFragmentManager(), null);
                // The list popup closes once the viewer has been shown.
                hide();
            }
        });

        popup = new Popup(context, true);
        popup.setContent(view);

        int width = context.getResources().getDimensionPixelSize(
                R.dimen.popup_capture_width);
        int height = context.getResources().getDimensionPixelSize(
                R.dimen.popup_capture_height);

        popup.setWidth(width);
        popup.setHeight(height);
    }

    public void takeCapture() {
        // The page is zoomed out before the viewport is computed from the current page number and
        // the editor is started.
        activity.getCurrentPageFragment().zoomOut();
        activity.getCaptureEditor().setViewPort(
                EPUBUtils.calculateEditorViewport(activity.getEpubManager(),
                        activity.getEpubManager().getCurrentPageNb()));
        activity.getCaptureEditor().startEditor(null);
    }

    @Override
    public void show() {
        // Example: an x offset of 40 px and a y offset of 10 px put the popup 40 px left of the
        // button's left edge and 10 px below it.
        int offsetX = activity.getResources().getDimensionPixelSize(
                R.dimen.popup_capture_position_x);
        int offsetY = activity.getResources().getDimensionPixelSize(
                R.dimen.popup_capture_position_y);

        popup.showAsDropDown(toggleButton, -offsetX, offsetY);

        // A new adapter is built on every show, so the list reflects the database at that moment.
        setAdapter();
    }

    @Override
    public void hide() {
        popup.dismiss();
    }

    @Override
    public void toggle() {
        if (isVisible())
            hide();
        else
            show();
    }

    @Override
    public boolean isVisible() {
        return popup.isShowing();
    }

    /**
     * A fresh controller reads the connected user again before querying the book's captures.
     */
    private void setAdapter() {
        CaptureEditorController ctrler = new CaptureEditorController();
        adapter = new CaptureAdapter(activity,
                ctrler.query(activity.getEpubManager()));
        list.setAdapter(adapter);
    }

    /**
     * The resource id is 0 because getView inflates its own row layout.
     */
    private class CaptureAdapter extends ArrayAdapter<CaptureItemEntity> {
        public CaptureAdapter(Context context, List<CaptureItemEntity> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets a ViewHolder stored as its tag, and a recycled row reads it back
            // instead of looking up its views again.
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.popup_capture_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CaptureItemEntity entity = getItem(position);
            // Picasso loads the thumbnail from disk; with no path the image is cleared, so a
            // recycled row does not keep the previous capture's picture.
            if (!TextUtils.isEmpty(entity.getFilePath())) {
                Picasso.with(getContext())
                        .load(new File(entity.getFilePath()))
                        .into(holder.cover);
            } else {
                holder.cover.setImageBitmap(null);
            }
            holder.title.setText(entity.getTitle());
            int[] pages = entity.getPages();
            // Stored pages are zero-based, so pages {3} shows page 4; with no pages the text is
            // cleared for the same recycling reason.
            if (pages != null && pages.length > 0) {
                holder.page.setText(getContext().getString(
                        R.string.capture_page_formatter, pages[0] + 1));
            } else {
                holder.page.setText(null);
            }

            return convertView;
        }

        /**
         * Caches the three child views of a row.
         */
        private class ViewHolder {
            ImageView cover;
            TextView title;
            TextView page;

            public ViewHolder(View convertView) {
                cover = ButterKnife.findById(convertView,
                        R.id.popup_capture_list_cover);
                title = ButterKnife.findById(convertView,
                        R.id.popup_capture_list_title);
                page = ButterKnife.findById(convertView,
                        R.id.popup_capture_list_page);
            }
        }
    }

}
