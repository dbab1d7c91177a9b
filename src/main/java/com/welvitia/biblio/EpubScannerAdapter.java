/*
 * Shows an EPUB scanner's results in a RecyclerView. While the scanner reports
 * SCANNING_BINARY_FILES, the list holds one placeholder object drawn as a scanning row; otherwise
 * it holds the scanner's discovered EPUB entries, and String entries are drawn as EPUB rows. The
 * adapter registers itself with the scanner in the constructor and rebuilds the list on
 * scanner-wide status events. Per-EPUB status and progress are handled by each EpubViewHolder,
 * which registers with the scanner on bind and attach, unregisters on detach, and drops events for
 * other EANs.
 */
package com.welvitia.biblio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPubScanner;

import java.util.ArrayList;
import java.util.List;

public class EpubScannerAdapter extends RecyclerView.Adapter<EpubScannerAdapter.ViewHolder> implements EPubScanner.OnEpubScannerListener {
	
	/**
	 * View type ids returned by getItemViewType and matched in onCreateViewHolder; the two places
	 * must agree.
	 */
	private static final int VIEW_TYPE_SCANNING = 1;
	private static final int VIEW_TYPE_EPUB = 0;
	
	private final EPubScanner scanner;
	private final Context context;
	/**
	 * Holds String EAN entries for EPUB rows or a single plain Object placeholder while scanning;
	 * it stays empty until the first scanner status callback, since the constructor does not load
	 * current results.
	 */
	private final List<Object> items;
	
	/**
	 * A null argument throws IllegalArgumentException carrying the argument's name; registration
	 * is the last step, so callbacks can only arrive once both fields are set.
	 */
	public EpubScannerAdapter(final Context context, final EPubScanner scanner) {
		super();
		this.items = new ArrayList<Object>();
		// Check arguments
		if(context==null) {
			throw new IllegalArgumentException("context");
		}
		if(scanner==null) {
			throw new IllegalArgumentException("scanner");
		}
		this.scanner = scanner;
		this.context = context;
		registerListener();
	}
	
	/* Getters */
	
	public Context getContext() {
		return context;
	}
	
	public EPubScanner getScanner() {
		return scanner;
	}
	
	/* Lifecycle */
	
	@Override
	public void onViewAttachedToWindow(final ViewHolder holder) {
		if(holder instanceof EpubViewHolder) {
			((EpubViewHolder)holder).onAttach();
		}
		super.onViewAttachedToWindow(holder);
	}
	
	@Override
	public void onViewDetachedFromWindow(final ViewHolder holder) {
		if(holder instanceof EpubViewHolder) {
			((EpubViewHolder)holder).onDetach();
		}
		super.onViewDetachedFromWindow(holder);
	}
	
	/* Registration */
	
	void registerListener() {
		scanner.addOnEpubScannerListener(this);
	}
	
	/* Utils */
	
	void reloadItems(final int status) {
		items.clear();
		// Status 1: show a single "scanning" placeholder item
		if(status==EPubScanner.SCANNING_BINARY_FILES) {
			items.add(new Object());
		} else {
			items.addAll(scanner.getDiscoveredEpubs());
		}
		notifyDataSetChanged();
	}
	
	/* ViewHolder */
	
	abstract static class ViewHolder extends RecyclerView.ViewHolder {
		
		public ViewHolder(final View itemView) {
			super(itemView);
		}
		
		/**
		 * Called from onBindViewHolder with the adapter's scanner and the item at that position.
		 */
		abstract void bind(final EPubScanner scanner, final Object data);
	}
	
	static class ScanningViewHolder extends ViewHolder {
		
		public ScanningViewHolder(final ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epub_scanner_scanning, parent, false));
		}
		
		@Override
		void bind(final EPubScanner scanner, final Object data) {
		}
	}
	
	/**
	 * A row tied to one EAN that listens to the scanner itself and filters status and progress
	 * events by that EAN.
	 */
	static class EpubViewHolder extends ViewHolder implements EPubScanner.OnEpubScannerListener {
		
		private String ean;
		/**
		 * Null until the first bind; onAttach and onDetach do nothing while it is null.
		 */
		private EPubScanner scanner;
		private final TextView eanView;
		private final TextView titleView;
		private final TextView errorView;
		private final ImageView statusView;
		private final ProgressBar progressBar;
		
		public EpubViewHolder(final ViewGroup parent) {
			super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_epub_scanner_epub, parent, false));
			// UI
			eanView = itemView.findViewById(R.id.eanView);
			titleView = itemView.findViewById(R.id.titleView);
			errorView = itemView.findViewById(R.id.errorView);
			statusView = itemView.findViewById(R.id.statusView);
			progressBar = itemView.findViewById(R.id.progressView);
		}
		
		/**
		 * Uses data.toString() as the EAN, stores the scanner, registers as a listener and then
		 * pulls the current status, so the row is correct at once rather than after the next
		 * event.
		 */
		@Override
		void bind(final EPubScanner scanner, final Object data) {
			// Read arguments
			final String ean = data.toString();
			// Reset data
			this.ean = ean;
			this.scanner = scanner;
			// Reset UI
			eanView.setText(ean);
			// Register listener
			this.scanner.addOnEpubScannerListener(this);
			// Reload status
			reloadStatus();
		}
		
		/**
		 * Compares with this row's EAN through equals, so bind must have run first.
		 */
		boolean isMine(final EPUBInfo epub) {
			return ean.equals(epub.getEAN());
		}
		
		boolean isNotMine(final EPUBInfo epub) {
			return !isMine(epub);
		}
		
		void onAttach() {
			if(scanner!=null) {
				scanner.addOnEpubScannerListener(this);
				// Reload status
				reloadStatus();
			}
		}
		
		void onDetach() {
			if(scanner!=null) {
				scanner.removeOnEpubScannerListener(this);
			}
		}
		
		/**
		 * Scanner-wide status changes are handled by the adapter, not by rows.
		 */
		@Override
		public void onStatusChanged(EPubScanner scanner, int status) {
		}
		
		@Override
		public void onStatusChanged(final EPUBInfo epub, final int status) {
			// Ignore other EPUB
			if(isNotMine(epub)) {
				return;
			}
			// Reload status
			reloadData(epub, status);
		}
		
		/**
		 * Pulls the current status and EPUBInfo for this EAN and applies them through reloadData,
		 * the same path that live events take.
		 */
		void reloadStatus() {
			// Read status
			final int status = scanner.queryStatus(ean);
			final EPUBInfo epub = scanner.getEpub(ean);
			// Apply status
			reloadData(epub, status);
		}
		
		/**
		 * Null titles hide the title view; an error status shows its text and resets the bar to 0;
		 * INSTALLATION_END fills it to 100 and UNKNOWN empties it; any other status leaves the bar
		 * to onProgressChanged.
		 */
		void reloadData(final EPUBInfo epub, final int status) {
			// Set title
			titleView.setText(epub.getTitle());
			titleView.setVisibility(epub.getTitle()!=null ? View.VISIBLE : View.GONE);
			// Set status
			statusView.setImageResource(getImageResource(status));
			// Update error text
			final int errorRes = getErrorResource(status);
			if(errorRes!=0) {
				errorView.setText(errorRes);
				progressBar.setProgress(0);
			}
			errorView.setVisibility(errorRes!=0 ? View.VISIBLE : View.GONE);
			// Update progression
			if(status==EPubScanner.EPUB_INSTALLATION_END) {
				progressBar.setProgress(100);
			} else if(status==EPubScanner.UNKNOWN) {
				progressBar.setProgress(0);
			}
		}
		
		/**
		 * The fraction is scaled and truncated: 0.456 gives 45.
		 */
		@Override
		public void onProgressChanged(final EPUBInfo epub, final float progress) {
			// Ignore other EPUB
			if(isNotMine(epub)) {
				return;
			}
			// Update progression
			progressBar.setProgress((int)(progress*100));
		}
		
		/**
		 * Returns 0 for every status without a message; reloadData treats 0 as "hide the error
		 * view".
		 */
		int getErrorResource(final int status) {
			if (status == EPubScanner.INSUFFICIENT_DISK_SPACE) {
				return R.string.err_insufficient_disk_space;
			}
			if (status == EPubScanner.INVALID_FILE_FORMAT) {
				return R.string.err_invalid_file_format;
			}
			return 0;
		}
		
		/**
		 * The two error statuses and cancellation give the close icon, UNKNOWN and scanning give
		 * pending, EPUB_INSTALLATION_BEGIN gives the arrow, and every other status gives the check
		 * icon.
		 */
		int getImageResource(final int status) {
			if (status == EPubScanner.INSUFFICIENT_DISK_SPACE || status == EPubScanner.INVALID_FILE_FORMAT || status == EPubScanner.INSTALLATION_CANCELLED) {
				return R.drawable.comparator_toolbar_close;
			}
			if (status == EPubScanner.UNKNOWN || status == EPubScanner.SCANNING_BINARY_FILES) {
				return R.drawable.pending_icon;
			}
			if (status == EPubScanner.EPUB_INSTALLATION_BEGIN) {
				return R.drawable.arrow_right;
			}
			return R.drawable.check_icon;
		}
	}
	
	/* Recycler view */
	
	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// Any view type other than the two constants throws IllegalArgumentException.
		if(viewType==VIEW_TYPE_SCANNING) {
			return new ScanningViewHolder(parent);
		}
		if(viewType==VIEW_TYPE_EPUB) {
			return new EpubViewHolder(parent);
		}
		throw new IllegalArgumentException();
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final Object data = items.get(position);
		holder.bind(scanner, data);
	}
	
	@Override
	public int getItemViewType(final int position) {
		// Strings become EPUB rows; anything else, here the scanning placeholder, becomes a
		// scanning row.
		final Object item = items.get(position);
		if(item instanceof String) {
			return VIEW_TYPE_EPUB;
		} else {
			return VIEW_TYPE_SCANNING;
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/* EPubScanner listener */
	
	@Override
	public void onStatusChanged(final EPubScanner scanner, final int status) {
		// Only these two statuses rebuild the list; other statuses are ignored here.
		if (status == EPubScanner.EPUBS_DISCOVERED || status == EPubScanner.SCANNING_BINARY_FILES) {
			// Reload items on status change
			reloadItems(status);
		}
	}
	
	@Override
	public void onStatusChanged(final EPUBInfo epubInfo, final int status) {
		// Ignored (see EpubViewHolder)
	}
	
	@Override
	public void onProgressChanged(final EPUBInfo epubInfo, final float progression) {
		// Ignored (see EpubViewHolder)
	}
}
