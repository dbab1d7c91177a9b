/*
 * Drives the library's book cover grid. It wires a DynamicGridView for taps, long-press drag
 * reordering and drops, feeds it through BiblioCoverGridAdapter2, and tracks a display mode saved
 * in shared preferences under "biblio_cover_mode". Book lists reach the grid through refreshViews,
 * which posts them to the UI thread. Reordered books flow back into the activity's EPUB manager
 * and their positions are saved on a background thread. showViews, hideViews and switchMode(int)
 * share viewsMode, and several helpers attach one-shot layout listeners that remove themselves
 * after the first layout pass.
 */
package com.welvitia.biblio;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.SharedPrefs;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class BiblioViewsManager {

    /**
     * Starts at NONE so that the first showViews call always applies the stored preference.
     */
    private int viewsMode = VIEWS_MODE_NONE;

    private Handler downloadHandler = new Handler(Looper.getMainLooper());

    public static final int VIEWS_MODE_COVER = 1;
    public static final int VIEWS_MODE_LIST = 2;
    /**
     * Private, so outside callers of switchMode(int) have only COVER and LIST as named values;
     * hideViews resets to this value.
     */
    private static final int VIEWS_MODE_NONE = 0;

    private BiblioActivity mActivity;
    private DynamicGridView coverGrid;
    private BiblioCoverGridAdapter2 coverGridAdapter;

    private boolean checkInternet;

    private Animation fadeOutAnimation;
    private Animation fadeInCoversAnimation;
    private Animation fadeInListAnimation;

    public BiblioViewsManager(BiblioActivity context) {
        mActivity = context;

        // findById needs the activity's layout to already contain covers_grid and
        // biblio_list_empty, so the activity must set its content view before building this
        // manager.
        coverGrid = ButterKnife.findById(mActivity, R.id.covers_grid);
        coverGrid.setEmptyView(ButterKnife.findById(mActivity, R.id.biblio_list_empty));
        coverGrid.setWobbleInEditMode(false);
        coverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item view's tag is expected to be the adapter's view holder, so per-item tap
                // behaviour lives in the adapter; items whose holder has no listener ignore taps.
                BiblioCoverGridAdapter2.BiblioGridViewHolder holder = (BiblioCoverGridAdapter2.BiblioGridViewHolder)view.getTag();
                if(holder.onClickListener != null) {
                    holder.onClickListener.onClick(view);
                }
            }
        });
        coverGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Entering edit mode at the pressed position is what lets the user drag; returning
                // true consumes the press so no ordinary click follows.
                coverGrid.startEditMode(position);
                return true;
            }
        });
        coverGrid.setOnDropListener(new DynamicGridView.OnDropListener()
        {
            @Override
            public void onActionDrop()
            {
                // Edit mode ends on every drop, so each new drag needs another long press.
                coverGrid.stopEditMode();

                //update database order
                List<Object> items = coverGridAdapter.getItems();
                // The manager's list is rebuilt from the adapter's current order, keeping only
                // EPUBInfo items; other items still advance i, so positions are adapter indices,
                // e.g. items [header, bookA, bookB] give bookA position 1 and bookB position 2.
                mActivity.getEpubManagerForUpdate().getEpubList().clear();
                for(int i=0;i<items.size();i++) {
                    if(items.get(i) instanceof EPUBInfo) {
                        EPUBInfo epub = (EPUBInfo) items.get(i);
                        epub.position = i;
                        mActivity.getEpubManagerForUpdate().getEpubList().add(epub);
                    }
                }
                // The database write runs off the UI thread and reads the list rebuilt above, so
                // it has to start after the loop.
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        mActivity.getEpubManagerForUpdate().updateEpubPosition();
                        return null;
                    }
                }.execute();
            }
        });

        // The column count passed here is whatever the grid reports before layout; the layout
        // listener below corrects it once the grid is measured.
        coverGridAdapter = new BiblioCoverGridAdapter2(mActivity, coverGrid.getNumColumns());
        coverGrid.setAdapter(coverGridAdapter);

        coverGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Starting at 0 means the first layout always pushes its count to the adapter; after
            // that, only real changes are pushed, e.g. a rotation from 4 to 6 columns.
            int oldColumnCount = 0;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newColumnCount = coverGrid.getNumColumns();
                if(newColumnCount != oldColumnCount) {
                    oldColumnCount = newColumnCount;
                    coverGridAdapter.setColumnCount(newColumnCount);
                }
            }
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(viewsMode == VIEWS_MODE_COVER) {
                }else{
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(viewsMode == VIEWS_MODE_COVER) {
                }else{
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInCoversAnimation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
        fadeInCoversAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeInListAnimation = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
        fadeInListAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The wrapper removes itself before delegating, so the caller's listener sees only the next
     * layout pass; each call adds another one-shot listener.
     */
    public void setOnGridLayoutChangedListener(final View.OnLayoutChangeListener listener) {
        coverGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                coverGrid.removeOnLayoutChangeListener(this);
                listener.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });
    }

    /**
     * Only the mode is reset, so the next showViews treats the state as unset and reapplies and
     * re-saves the preference.
     */
    public void hideViews() {
        viewsMode = VIEWS_MODE_NONE;
    }

    public void showViews() {
        // Defaults to true, so cover mode is used when no preference has been stored.
        boolean prefMode = SharedPrefs.getPreferences(mActivity).getBoolean("biblio_cover_mode", true);

        // Switches only when no mode is set or the mode disagrees with the preference, e.g.
        // preference true with mode LIST switches to COVER, while preference true with mode COVER
        // does nothing.
        if(viewsMode == VIEWS_MODE_NONE
                || (prefMode && viewsMode == VIEWS_MODE_LIST)
                || (!prefMode && viewsMode == VIEWS_MODE_COVER)
                ) {
            viewsMode = prefMode ? VIEWS_MODE_COVER : VIEWS_MODE_LIST;

            switchMode(false);
        }
    }

    /**
     * The view change is posted to the UI thread, but the preference write below runs on the
     * caller's thread, so the stored mode is updated before the posted block runs.
     */
    private void switchMode(final boolean animate) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewsMode == VIEWS_MODE_COVER) {
                    if (animate) {
                    } else {
                    }
                } else {
                    if (animate) {
                    } else {
                    }
                }
            }
        });

        // write current mode into preferences
        SharedPreferences.Editor editor = SharedPrefs.getEditor(mActivity);
        // Any mode other than COVER, including NONE, is stored as false, which showViews later
        // reads back as LIST.
        editor.putBoolean("biblio_cover_mode", viewsMode == VIEWS_MODE_COVER);
        // commit writes synchronously, so the preference is on disk when this method returns.
        editor.commit();
    }

    /**
     * The field is set at once on the caller's thread, while the adapter is only touched inside
     * the posted block, because adapter changes must happen on the UI thread.
     */
    public void refreshViews(final List<EPUBInfo> epubList, final boolean checkInternet) {
        this.checkInternet = checkInternet;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coverGridAdapter.setCheckInternet(checkInternet);
                coverGridAdapter.setEpubInfoList(epubList);
            }
        });
    }

    /**
     * Unlike refreshViews and updateView, this does not post to the UI thread, so it should only
     * be called from there.
     */
    public void reloadViews() {
        coverGridAdapter.notifyDataSetChanged();
    }

    /**
     * The epub argument is not used: the whole grid is refreshed, and a NullPointerException
     * raised during the refresh is swallowed.
     */
    public void updateView(final EPUBInfo epub) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    coverGridAdapter.notifyDataSetChanged();
                } catch(NullPointerException nullPointerException) {

                }

            }
        });
    }

    /**
     * The mode is not checked against the constants; it goes through the animated path and is
     * written to preferences as described above.
     */
    public void switchMode(int mode) {
        viewsMode = mode;
        switchMode(true);
    }

    /**
     * The listener is registered before the data change so that the layout pass caused by
     * notifyDataSetChanged runs the action once; when coverGrid is null nothing is registered and
     * the action never runs.
     */
    public void doAfterGridRefreshed(final Runnable action) {
        if(coverGrid != null) {
            coverGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    coverGrid.removeOnLayoutChangeListener(this);
                    // A null action still removes the listener, so no listener is left behind.
                    if (action != null)
                        mActivity.runOnUiThread(action);
                }
            });

            coverGridAdapter.notifyDataSetChanged();
        }
    }

    public BiblioCoverGridAdapter2 getCoverGridAdapter() {
        return coverGridAdapter;
    }
}
