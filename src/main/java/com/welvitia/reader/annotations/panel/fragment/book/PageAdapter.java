/*
 * Lists the pages of an EPUB's table of contents, showing each page's thumbnail, its one-based
 * number and an optional preview icon. The constructor copies the pages from the EPUBManager once,
 * so pages the manager reports later are not picked up. bind looks up the thumbnail file through
 * the same manager. When a row's checked state changes, onCheckChanged raises the number label by
 * the row height minus the label height, or returns it to zero translation.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBTocPage;
import com.welvitia.hereaderepubv2.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PageAdapter extends BaseAdapter<EPUBTocPage> {

    private EPUBManager epubManager;

    private OnPreviewClickListener onPreviewClickListener;

    public PageAdapter(EPUBManager epubManager) {
        super(new ArrayList<EPUBTocPage>());

        this.epubManager = epubManager;

        // Pages are fetched by index from 0 to getTotalPageCount() - 1, so each item's position
        // equals the page index that bind and the preview callback use.
        for(int i = 0; i < epubManager.getTotalPageCount(); i++) {
            items.add(epubManager.getEpubTOC().getPageAt(i));
        }
    }

    public void setOnPreviewClickListener(OnPreviewClickListener onPreviewClickListener) {
        this.onPreviewClickListener = onPreviewClickListener;
    }

    @Override
    protected BaseViewHolder newViewHolder(Context context, int itemType) {
        return new ViewHolder(View.inflate(context, R.layout.item_page, null));
    }

    public class ViewHolder extends BaseViewHolder {

        private ImageView thumb;
        private TextView page;
        private ImageView preview;

        public ViewHolder(View itemView) {
            super(itemView);

            thumb = (ImageView) ButterKnife.findById(itemView, R.id.thumb);
            page = (TextView) ButterKnife.findById(itemView, R.id.page);
            preview = (ImageView) ButterKnife.findById(itemView, R.id.preview_icon);
        }

        @Override
        public void bind(int currentPage) {
            super.bind(currentPage);

            Context context = page.getContext();

            // Positions are zero-based, so position 0 is shown as page 1.
            this.page.setText(String.valueOf(currentPage + 1));

            EPUBTocPage tocPage = getItem(currentPage);

            // The thumbnail path is looked up by the page's idref and its position. A null result
            // means there is no thumbnail file, which the else branch handles by cancelling any
            // load and clearing the image.
            String fileName = epubManager.getThumb(tocPage.idref, currentPage);
            if(fileName != null) {
                Picasso.with(context)
                    .load(new File(fileName))
                    .into(thumb);
            }
            else {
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

        @Override
        protected void onCheckChanged(final boolean checked, boolean animate) {
            super.onCheckChanged(checked, animate);

            if(animate) {
                if(checked) {
                    // Raises the label by the row height minus its own height. For a 200-pixel row
                    // and a 40-pixel label, the translation is -160.
                    page.animate().translationY(-itemView.getHeight() + page.getHeight());
                }
                else {
                    page.animate().translationY(0);
                }
            }
            else {
                // The non-animated case defers the change with post so the heights are read after
                // the pending layout. On a freshly bound view they can still be zero, which would
                // leave the label unmoved.
                page.post(new Runnable() {
                    @Override
                    public void run() {
                        if(checked) {
                            page.setTranslationY(-itemView.getHeight() + page.getHeight());
                        }
                        else {
                            page.setTranslationY(0);
                        }
                    }
                });
            }
        }
    }
}
