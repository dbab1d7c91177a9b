/*
 * Shows a list of stored capture items, each as a thumbnail loaded with Picasso from its file path
 * plus an optional preview icon. The list comes from the constructor. refresh reloads each entity
 * through the capture DAO and then redraws, and ViewHolder.bind fills one row by position. The
 * preview icon is shown only while a preview listener is set, and a tap reports the row's position
 * to that listener.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.dao.CaptureItemDao;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class CaptureAdapter extends BaseAdapter<CaptureItemEntity> {

    private static final String TAG = CaptureAdapter.class.getSimpleName();

    /**
     * Optional. When it is null at bind time the preview icon is hidden, and a tap after it has
     * been cleared does nothing.
     */
    private OnPreviewClickListener onPreviewClickListener;

    public CaptureAdapter(List<CaptureItemEntity> items) {
        super(items);
    }

    public void setOnPreviewClickListener(OnPreviewClickListener onPreviewClickListener) {
        this.onPreviewClickListener = onPreviewClickListener;
    }

    @Override
    protected BaseViewHolder newViewHolder(Context context, int itemType) {
        return new ViewHolder(View.inflate(context, R.layout.item_capture, null));
    }

    public void refresh() {
        try {
            // Any SQLException from getting the DAO or refreshing an entity is logged and ends the
            // loop before notifyDataSetChanged. The list is then not redrawn, and entities already
            // refreshed keep their new values.
            CaptureItemDao dao = HelperFactory.getHelper().getCaptureItemDao();

            for (CaptureItemEntity entity : items) {
                dao.refresh(entity);
            }
            notifyDataSetChanged();
        } catch (SQLException e) {
            Log.e(TAG, "Error", e);
        }
    }

    public class ViewHolder extends BaseViewHolder {

        private ImageView thumb;
        private ImageView preview;

        public ViewHolder(View itemView) {
            super(itemView);

            thumb = (ImageView) ButterKnife.findById(itemView, R.id.thumb);
            preview = (ImageView) ButterKnife.findById(itemView, R.id.preview_icon);
        }

        @Override
        public void bind(int currentPage) {
            super.bind(currentPage);

            CaptureItemEntity item = getItem(currentPage);

            Context context = getContext();

            String fileName = item.getFilePath();
            if(fileName != null) {
                Picasso.with(context).load(new File(fileName)).into(thumb);
            }
            else {
                // Cancelling the pending load matters for a reused row: without it, an earlier
                // request could still finish and put another capture's image into this row.
                Picasso.with(context).cancelRequest(thumb);
                thumb.setImageBitmap(null);
            }

            preview.setVisibility(onPreviewClickListener != null
                    ? View.VISIBLE
                    : View.GONE);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onPreviewClickListener != null) {
                        onPreviewClickListener.onPreviewClick(currentPage);
                    }
                }
            });
        }
    }
}
