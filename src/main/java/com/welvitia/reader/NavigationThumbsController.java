/*
 * Runs the horizontal page-thumbnail strip under the reader. The constructor wires an adapter over
 * the TOC, a centring layout manager and a `ThumbnailQueue` whose results come back through
 * `onImageLoaded`. Thumbnails are requested for rows near the visible range 500 ms after setup and
 * on every scroll-state change. `setCurrentPage` starts a background task that maps the page
 * through the TOC and then, on the UI thread, marks the selected rows and smooth-scrolls to them.
 */
package com.welvitia.reader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.IEPUBNavigation;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.EPUB.parser.EPUBToc;
import com.welvitia.EPUB.parser.EPUBTocPage;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.shared.OnItemClickListener;
import com.welvitia.shared.ThumbnailQueue;
import com.welvitia.utils.ThumbUtils;

public class NavigationThumbsController implements ThumbnailQueue.OnThumbnailQueueListener {

	private boolean hideToolbarFirstLoading = true;
	private EPUBReaderActivity activity;
	private View navigationThumbsContainer;
	private RecyclerView recyclerView;
	private NavigationThumbsLinearLayoutManager linearLayoutManager;
	private NavigationThumbsAdapter thumbsAdapter;
	private ThumbnailQueue thumbnailQueue;
	/**
	 * The page last scrolled to; -1 until then, so the first selection always scrolls.
	 */
	private int activePageNumber = -1;
	private EPUBManager epubManager;
	private Bitmap defaultBitmap;
    private IEPUBNavigation epubNavigation;
    private EPUBToc toc;

	/**
	 * Boxed so that null can mean no page has been set yet.
	 */
	private Integer currentPage;

	public NavigationThumbsController(View navigationThumbsView, EPUBReaderActivity activity, EPUBManager epubManager,IEPUBNavigation epubNavigation) {
		this.navigationThumbsContainer = navigationThumbsView;
		recyclerView = (RecyclerView)navigationThumbsView.findViewById(R.id.recyclerView);
		this.activity = activity;
		this.epubManager = epubManager;
        this.getTOC();
		this.epubNavigation = epubNavigation;
		defaultBitmap = ThumbUtils.getDefaultThumb(activity.getResources());

		// This controller is the queue's listener, so loaded bitmaps arrive in `onImageLoaded`.
		thumbnailQueue = new ThumbnailQueue(this.activity, this, this.epubManager);

		linearLayoutManager=new NavigationThumbsLinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		recyclerView.setHasFixedSize(true);

		recyclerView.setLayoutManager(linearLayoutManager);

		thumbsAdapter = new NavigationThumbsAdapter(this.epubManager, epubManager.getEpubTOC(), thumbnailQueue);

		recyclerView.setAdapter(thumbsAdapter);
		thumbsAdapter.setOnItemClickListener(new OnItemClickListener<NavigationThumbsAdapter.ThumbnailItem>() {
			@Override
			public void onItemClick(NavigationThumbsAdapter.ThumbnailItem item) {
				// A click on an already-selected row does nothing; any other click navigates to
				// that row's page number.
				if (item.isSelected()) {
					return;
				}
				getEpubNavigation().gotoPage(item.getPageNumber());
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Runs on every scroll-state change, including when a scroll starts and when it
				// settles.
				loadThumbnails();
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		// The delay lets the first layout finish; before that the visible positions are -1 and
		// `loadThumbnails` returns without queuing anything.
		recyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
			loadThumbnails();
			}
		}, 500);
		this.activity.hideFooterPanels(false);
	}

	/**
	 * For example, with rows 30–35 visible and 100 items, the loop covers 20 to 44. Rows that
	 * already have a bitmap or are busy are skipped. A null URL from `getThumb` leaves the row not
	 * busy, so it is tried again on the next call.
	 */
	void loadThumbnails() {
		int startPosition = linearLayoutManager.findFirstVisibleItemPosition();
		int endPosition = linearLayoutManager.findLastVisibleItemPosition();
		if (startPosition == -1 | endPosition == -1) {
			return;
		}
		// Queue thumbnails for the visible range plus 10 items on each side.
		int size = thumbsAdapter.getItemCount();
		endPosition = Math.min(size, endPosition + 10);
		startPosition = Math.max(0, startPosition - 10);

		for (int i = startPosition; i < endPosition; i++) {
			NavigationThumbsAdapter.ThumbnailItem thumbnailItem = this.thumbsAdapter.getItem(i);
			if (thumbnailItem == null) continue;
			if (thumbnailItem.getBitmap() == null && !thumbnailItem.isBusy() ) {
				String thumbnailUrl = this.epubManager.getThumb(thumbnailItem.getHref(), thumbnailItem.getPageNumber());
				if (thumbnailUrl !=  null) {
					thumbnailItem.setBusy(true);
					thumbnailQueue.add(thumbnailItem.getHref(), thumbnailUrl, thumbnailItem.getPageNumber());
				}
			}
		}

	}



	void onCurrentPageChanged() {
		new SelectCurrentPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void hideFooterBar() {
		if(hideToolbarFirstLoading) {
			activity.hideFooterPanels(false);
			hideToolbarFirstLoading = false;
		}
	}

	public IEPUBNavigation getEpubNavigation() {
		return epubNavigation;
	}

	private EPUBToc getTOC(){
	    if (this.toc == null) this.toc = epubManager.getEpubTOC();
        return this.toc;
    }

    /**
     * Reads `currentPage` when it runs, not when it was started. It uses the TOC page found at
     * that index if there is one, and otherwise the raw value.
     */
    private class SelectCurrentPageTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			EPUBTocPage tocPage = null;
			if (getTOC() != null){
			    tocPage = getTOC().getPageAt(currentPage);
            }
			if (tocPage != null) {
				setCurrentPage(tocPage);
			}
			else {
                setCurrentPage(currentPage);
			}


			return null;
		}

        private boolean setCurrentPage(int pageNumber) {

            selectCurrentPage(pageNumber);
            return  true;
        }


		private void setCurrentPage(EPUBTocPage tocPage) {
        	if(tocPage == null) return;
            setCurrentPage(tocPage.getPageNb());
		}
	}

	/**
	 * Nothing happens for the page already active, or for a page that has no row. The
	 * one-millisecond post runs the scroll after the current UI work.
	 */
	private void smoothScrollTo(int pageNumber) {
		if (activePageNumber == pageNumber) {
			return;
		}

		NavigationThumbsAdapter.ThumbnailItem thumbnailItem = this.thumbsAdapter.getThumbnailItem(pageNumber);
		if (thumbnailItem == null) {
			return;
		}
		activePageNumber = pageNumber;
		final int position = thumbsAdapter.indexOf(thumbnailItem);

		recyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				recyclerView.smoothScrollToPosition(position);
			}
		}, 1);
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String href, int pageNb) {
		// Matched by page number, so every item with that number gets the bitmap. busy is
		// cleared only when a match is found.
		for (NavigationThumbsAdapter.ThumbnailItem thumbnailItem : this.thumbsAdapter.getItems()) {
			if (thumbnailItem.getPageNumber() != pageNb) {
				continue;
			}
			thumbnailItem.setBitmap(bitmap);
			thumbnailItem.setBusy(false);
		}
	}

	public void onActivityDestroyed() {
		// Stops pending thumbnail loads so that no results arrive after the activity is gone.
		this.thumbnailQueue.cancel();
	}

	public void updatePagesBookmarked() {
		for (NavigationThumbsAdapter.ThumbnailItem item : thumbsAdapter.getItems()) {
			// Only rows whose flag actually changes fire an event and repaint.
			item.setBookmarked(activity.getBookmarkController().getBookmarkedPages().contains(item.getPageNumber()));
		}
	}

	public void hide() {
		// Moves the strip down by twice its height so it sits fully off-screen.
		navigationThumbsContainer.animate().translationY(navigationThumbsContainer.getHeight() * 2);
	}

	public void show() {
		navigationThumbsContainer.animate().translationY(0);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Both branches store the page and start a selection task; the second only adds a log line.
	 */
	public void setCurrentPage(int currentPage) {
		if (this.currentPage == null) {
			this.currentPage = currentPage;
			this.onCurrentPageChanged();
		}
		else {
			Log.d("NAVTHUMB", "about to select page at position [" + currentPage + "]");
			this.currentPage = currentPage;
			new SelectCurrentPageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void selectCurrentPage(final int pageNb) {
	    final int sAnchorIndex = activePageNumber;
		// Selection changes repaint bound views, so they must run on the UI thread. For page 12 on
		// a left-hand spread, rows 12 and 13 are selected and every other row is deselected.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                EPUBSpineItemref.EPUBPageSpread pageSpread = activity.epubManager.getPageSpread(pageNb);
                // On a left-hand spread, the facing right page is selected too.
                for (final NavigationThumbsAdapter.ThumbnailItem item : thumbsAdapter.getItems()) {
                    if (item.getPageNumber() == pageNb) {
                        item.setSelected(true);
                    } else if (pageSpread.equals(EPUBSpineItemref.EPUBPageSpread.page_spread_left) && item.getPageNumber() == pageNb + 1) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }

				smoothScrollTo(pageNb);
			}
		});
	}
}
