/*
 * Link panel that targets a page inside an EPUB. The user checks a book, that book's EPUBManager
 * feeds a page list, and the checked book's EAN and checked page are written to the link-tool
 * controller together with the EPUB link type. On refresh, the stored EAN is looked up among the
 * listed books and the manager is fetched asynchronously through EpubManagerCache. The
 * subscription is kept so that onDestroyView can cancel it.
 */
package com.welvitia.reader.annotations.panel.fragment.link;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.controller.LinkController;
import com.welvitia.reader.annotations.panel.fragment.book.BaseAdapter;
import com.welvitia.reader.annotations.panel.fragment.book.OnPreviewClickListener;
import com.welvitia.reader.annotations.panel.fragment.book.PageAdapter;
import com.welvitia.reader.annotations.shape.LinkType;
import com.welvitia.reader.annotations.util.EpubManagerCache;

import rx.Subscription;
import rx.functions.Action1;

public class EPUBLinkPanelFragment extends AbstractLinkBookPanelFragment {

	public static EPUBLinkPanelFragment newInstance() {
		return new EPUBLinkPanelFragment();
	}

	/**
	 * Set in initController and handed to every PageAdapter built here; it stays null until
	 * initController has run.
	 */
	private OnPreviewClickListener previewClickListener;

	/**
	 * Pending EPUBManager lookup started by onUpdateFields; it is cancelled and cleared in
	 * onDestroyView so its callback no longer runs against views that are gone.
	 */
	private Subscription epubManagerSubscription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_panel_link_epub, null);
	}

	@Override
	protected void onBookClick(EPUBManager epubManager) {
		// Each book click builds a fresh page adapter, and a page click re-validates so the panel
		// state follows the page selection.
		pageAdapter = new PageAdapter(epubManager);
		pageAdapter.setOnPreviewClickListener(previewClickListener);
		pageAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				validate();
			}
		});
		pages.setAdapter(pageAdapter);
		navigateToPage(0);
		pageLayout.setVisibility(View.VISIBLE);
		// Validating here can fail, because a new page list has no checked page until the user
		// picks one.
		validate();
	}

	@Override
	protected void onNavigateToPage(int position) {
		// Each navigation ends in a click on the inherited button.
		button.performClick();
	}

	@Override
	protected void initController(View view) {
		super.initController(view);

		previewClickListener = new OnPreviewClickListener() {

			@Override
			public void onPreviewClick(int position) {
				EPUBInfo info = bookAdapter.getItem(bookAdapter.getCheckedPosition());
			}
		};
	}

	@Override
	protected void onUpdateFields() {
		super.onUpdateFields();

		final LinkController controller = getController();
		// findByEAN returns -1 when the stored EAN is not among the listed books; the book and
		// page lists are then left unchanged and no lookup starts.
		int bookIndex = bookAdapter.findByEAN(controller.getEpubEan());

		if (bookIndex != -1) {
			bookAdapter.setCheckedPosition(bookIndex);
			bookLayoutManager.scrollToPosition(bookIndex);

			EPUBInfo info = bookAdapter.getItem(bookIndex);
			showProgress();
			// The EPUBManager arrives asynchronously; the progress shown just before is hidden
			// only in these callbacks.
			epubManagerSubscription = EpubManagerCache.observable(info).subscribe(new Action1<EPUBManager>() {
				@Override
				public void call(EPUBManager epubManager) {
					pageAdapter = new PageAdapter(epubManager);
					pageAdapter.setOnPreviewClickListener(previewClickListener);
					pageAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(int position) {
							validate();
						}
					});
					pages.setAdapter(pageAdapter);
					// Controller pages are 1-based and adapter positions 0-based: a stored page 5
					// checks and scrolls to position 4, and updateControllerValues adds the 1
					// back.
					int index = controller.getPage() - 1;
					pageAdapter.setCheckedPosition(index);
					pagesLayoutManager.scrollToPosition(index);
					pageLayout.setVisibility(View.VISIBLE);
					// The hint shows the book's total page count through the max-page format
					// string.
					pageNavigation.setHint(Application.getContext().getString(R.string.panel_page_max_formatter, epubManager.getTotalPageCount()));
					hideProgress();
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable throwable) {
					// On error only the progress indicator is hidden, and the page list stays as
					// it was.
					hideProgress();
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels a lookup that is still running before the base tears the views down.
		if (epubManagerSubscription != null) {
			epubManagerSubscription.unsubscribe();
			epubManagerSubscription = null;
		}
		super.onDestroyView();
	}

	@Override
	protected void updateControllerValues() {
		super.updateControllerValues();

		LinkController controller = getController();
		// The link type is set to EPUB on every write, even when no book is checked.
		controller.setLinkType(LinkType.EPUB);

		// An unchecked book (-1) leaves the controller's previous EAN in place; the page below
		// works the same way.
		int bookIndex = bookAdapter.getCheckedPosition();
		if (bookIndex != -1) {
			controller.setEpubEan(bookAdapter.getItem(bookIndex).getEAN());
		}

		// pageAdapter is null until a book is clicked or the async lookup delivers, so no page is
		// written before then.
		if (pageAdapter != null) {
			int pageIndex = pageAdapter.getCheckedPosition();
			if (pageIndex != -1) {
				controller.setPage(pageIndex + 1);
			}
		}
	}

	@Override
	protected boolean onValidate() {
		if (!super.onValidate()) {
			return false;
		}

		// If no page list exists yet, the check passes; once one exists, a page must be checked.
		// For example, right after a book click with no page picked, the result is false.
		return (pageAdapter == null) || (pageAdapter.getCheckedPosition() != -1);
	}
}
