/*
 * Adapts the library list to list rows, one per EPUBInfo, reusing rows through a ViewHolder kept
 * in each view's tag. getView resets every button and progress bar, fills in cover, size, EAN and
 * licence, then picks the shown action from the book's state. Install and update clicks, and any
 * pending autoDownload, call the activity manager's downloadEpub with the row's progress bar. A
 * main-looper Handler runs the delayed auto-download and checks that the row still shows the same
 * book.
 */
package com.welvitia.biblio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.ThumbUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class BiblioListViewAdapter extends BaseAdapter {

    /**
     * Bound to the main looper, so delayed auto-downloads run on the UI thread.
     */
    private Handler downloadHandler =  new Handler(Looper.getMainLooper());

    private LayoutInflater inflater;
    /**
     * Passed as hasFeedbackEvent for auto-downloads, deciding whether they check connectivity
     * first.
     */
    private final boolean checkInternet;

    private List<EPUBInfo> biblio;
    private BiblioActivity activity;

    public BiblioListViewAdapter(Activity activity, List<EPUBInfo> biblio, boolean checkInternet) {
        inflater = LayoutInflater.from(activity.getApplicationContext());
        this.biblio = biblio;
        this.activity = (BiblioActivity)activity;
        this.checkInternet = checkInternet;
    }

    /**
     * Only swaps the reference; no refresh of the rows is triggered here.
     */
    public void updateDataList(List<EPUBInfo> epubInfos) {
        biblio = epubInfos;
    }

    @Override
    public int getCount() {
        // An unset list shows as empty.
        return (biblio != null) ? biblio.size() : 0;
    }

    @Override
    public EPUBInfo getItem(int i) {
        return biblio.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when rows are reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated once and their child views cached in a holder; recycled rows take
        // the holder from the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_biblio_list_item, null);
            holder.handle = (ImageView) convertView.findViewById(R.id.drag_handle);
            holder.cover = (ImageView) convertView.findViewById(R.id.list_epub_cover);
            holder.expired = convertView.findViewById(R.id.list_epub_expired);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.list_epub_title);
            holder.sizeIcon = (ImageView) convertView.findViewById(R.id.popup_info_size_icon);
            holder.sizeTitle = (TextView) convertView.findViewById(R.id.popup_info_size_title);
            holder.size = (TextView) convertView.findViewById(R.id.list_epub_size);
            holder.ean = (TextView) convertView.findViewById(R.id.list_epub_ean);
            holder.licence = (TextView) convertView.findViewById(R.id.list_epub_licence);
            holder.install = (Button) convertView.findViewById(R.id.list_epub_install);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.list_epub_progress);
            holder.delete = (Button) convertView.findViewById(R.id.list_epub_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final EPUBInfo epub = biblio.get(position);
        // Show/Hide drag handle
        if (activity.inAdminMode()) {
            // INVISIBLE rather than GONE keeps the handle's space in the layout.
            holder.handle.setVisibility(View.INVISIBLE);
        } else {
            holder.handle.setVisibility(View.VISIBLE);
        }

        // Recycled rows keep the previous book's visibility, so actions and progress are hidden
        // first and shown again below according to state.
        holder.install.setVisibility(View.GONE);
        holder.delete.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.tvTitle.setText(epub.getTitle());
        holder.tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        String coverFullPath = ImageUtils.checkCoverPath(activity, holder.cover, epub.getCover());
        Bitmap thumbnailBitmap = ThumbUtils.getCover(activity.getResources(), coverFullPath, 150, 200);
        holder.cover.setImageBitmap(thumbnailBitmap);

        // Online books are dimmed to half opacity when there is no connection.
        if(epub.isOnline() && !activity.checkHasInternet(false)) {
            holder.cover.setAlpha(.5f);
        } else {
            holder.cover.setAlpha(1f);
        }

        if (epub.isOnline()) {
            holder.sizeIcon.setImageResource(R.drawable.ic_rss);
            holder.sizeTitle.setVisibility(View.GONE);
            holder.size.setText(R.string.epub_list_online);
        } else {
            holder.sizeIcon.setImageResource(R.drawable.ic_size);
            holder.sizeTitle.setText(R.string.epub_list_size);
            holder.sizeTitle.setVisibility(View.VISIBLE);
            // Decimal megabytes by integer division, e.g. 2,500,000 bytes shows "2 Mo" and
            // anything under 1,000,000 shows "0 Mo"; a zero size shows the unknown text.
            if (epub.getSize() != 0)
                holder.size.setText(epub.getSize() / 1000000 + " Mo");
            else
                holder.size.setText(activity.getString(R.string.epub_list_size_unknown));
        }

        if (epub.getEAN() != null)
            holder.ean.setText(epub.getEAN());
        else
            holder.ean.setText(activity.getString(R.string.epub_list_size_unknown));


        if (epub.getLicense() != null) {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            holder.licence.setText("Expire le " + df.format(epub.getLicense()));
        } else {
            holder.licence.setText(activity.getString(R.string.epub_list_size_unknown));
        }

        final ViewHolder holder2 = holder;
        // Records which book this recycled row now shows, for the check in the delayed
        // auto-download.
        holder.boundEpub = epub;
        // Delete appears for downloaded books, but the online and downloading branches below hide
        // it again; expired books keep it.
        if(epub.isDownloaded()) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openRemoveEpubPopup(epub);
                }
            });
        }

        holder.expired.setVisibility(View.GONE);
        // An expired licence shows the marker, leaves install hidden and removes the row's open
        // action.
        if (epub.isLicenseExpired()) {
            holder.expired.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.list_epub_container).setOnClickListener(null);
        } else {
            holder.install.setText(R.string.epub_list_add);
            holder.install.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hides the button only when downloadEpub accepted the request, so a refusal
                    // for lack of space or connection leaves it usable.
                    if (activity.getEpubManagerForUpdate().downloadEpub(epub, holder2.progressBar, true)) {
                        v.setVisibility(View.GONE);
                    }
                }
            });

            // The flag is cleared at once, so rebinding does not schedule a second download. After
            // 1000 ms, if the row now shows another book, the flag is restored so a later bind
            // retries.
            if (epub.autoDownload) {
                epub.autoDownload = false;
                downloadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (holder2.boundEpub != epub) {
                            epub.autoDownload = true;
                            return;
                        }
                        activity.getEpubManagerForUpdate().downloadEpub(epub, holder2.progressBar, checkInternet);
                        holder2.install.setVisibility(View.GONE);
                    }
                }, 1000);
            }

            // The first matching state wins. Online books show no actions and a running download
            // shows only progress. An installed book shows the button only as update when
            // hasUpdate is set, and anything else offers install.
            if (epub.isOnline()) {
                holder.install.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            } else if (epub.downloading) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.install.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            } else if (epub.isDownloaded() && epub.isInstalled()) {
                if (epub.hasUpdate) {
                    holder.install.setVisibility(View.VISIBLE);
                    holder.install.setText(R.string.epub_list_update);
                }
            } else {
                holder.install.setVisibility(View.VISIBLE);
                holder.delete.setVisibility(View.GONE);
            }

            convertView.findViewById(R.id.list_epub_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Online books open in the web view when connected, otherwise a popup is
                    // shown; other books open in the reader.
                    if (epub.isOnline()) {
                        if (activity.checkHasInternet(false)) {
                            activity.openEneWeb(epub, "");
                        } else {
                            activity.showEneWebPopup();
                        }
                    } else {
                        activity.openEPUB(epub);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Cached child views of one row, plus the book the row currently shows.
     */
    private class ViewHolder {
        EPUBInfo boundEpub;
        ImageView handle;
        ImageView cover;
        View expired;
        TextView tvTitle;
        ImageView sizeIcon;
        TextView sizeTitle;
        TextView size;
        TextView ean;
        TextView licence;
        Button install;
        ProgressBar progressBar;
        Button delete;
    }

}
