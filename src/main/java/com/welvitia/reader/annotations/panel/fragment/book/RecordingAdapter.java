/*
 * Shows recording items with their title, formatted duration and first page, loading the list
 * asynchronously from a RecordingController. refresh queries by tag, replaces all items when the
 * result arrives and redraws. It can also run a callback once the query ends. ViewHolder.bind
 * fills one row from the entity at its position.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.RecordingController;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.util.TextUtils2;

import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class RecordingAdapter extends BaseAdapter<RecordingItemEntity> {

    @Override
    protected BaseViewHolder newViewHolder(Context context, int itemType) {
        return new ViewHolder(View.inflate(context, R.layout.item_recording, null));
    }

    public void refresh(RecordingController controller, String tag) {
        refresh(controller, tag, null);
    }

    /**
     * The callback is attached with doOnTerminate, so it runs when the query completes or fails.
     * Without a callback, the observable is subscribed unchanged.
     */
    public void refresh(RecordingController controller, String tag, Action0 callback) {
        Observable<List<RecordingItemEntity>> observable = controller.queryAsync(tag);

        if(callback != null) {
            observable = observable.doOnTerminate(callback);
        }

        observable.subscribe(new Action1<List<RecordingItemEntity>>() {
            @Override
            public void call(List<RecordingItemEntity> recordingItemEntities) {
                setItems(recordingItemEntities);
                notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public void notifyItemChanged(RecordingItemEntity entity) {
        // Redraws only the row at the position findByEntity returns for this entity.
        notifyItemChanged(findByEntity(entity));
    }

    public class ViewHolder extends BaseViewHolder {

        private TextView title;
        private TextView duration;
        private TextView info;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) ButterKnife.findById(itemView, R.id.toolbox_panel_title);
            duration = (TextView) ButterKnife.findById(itemView, R.id.duration);
            info = (TextView) ButterKnife.findById(itemView, android.support.v4.R.id.info);
        }

        @Override
        public void bind(int position) {
            super.bind(position);

            RecordingItemEntity item = getItem(position);

            title.setText(item.getTitle());

            int d = item.getDuration();
            // A duration of zero or less clears the text, so a recording with no measured length
            // shows no duration.
            if(d > 0) {
                duration.setText(getContext().getString(R.string.recording_duration_fmt, TextUtils2.formatDuration(d)));
            }
            else {
                duration.setText(null);
            }

            int[] pages = item.getPages();
            // Only the first stored page is shown, converted from zero-based to one-based: a pages
            // array of {4, 9} shows page 5. A null or empty array clears the text, so a reused row
            // does not keep another recording's page.
            if(pages != null && pages.length > 0) {
                info.setText(getContext().getString(R.string.recording_pages_fmt, pages[0]+1));
            }
            else {
                info.setText(null);
            }
        }
    }
}
