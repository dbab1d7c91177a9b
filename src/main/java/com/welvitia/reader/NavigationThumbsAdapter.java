/*
 * Flattens the book's table of contents into a flat list of thumbnail rows for a RecyclerView and
 * keeps each row's view in step with its model. The constructor walks the chapter tree depth-first
 * into `items`, and `onCreateViewHolder`/`onBindViewHolder` attach a `ThumbnailViewHolder` to each
 * row. The holder registers itself as the `ThumbnailItem`'s single property listener, so later
 * `setSelected`, `setBookmarked` and `setBitmap` calls repaint only the affected part of the bound
 * view. Row clicks are forwarded to the `OnItemClickListener` with the item stored in the clicked
 * view's tag.
 */
package com.welvitia.reader;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBPackageDocument;
import com.welvitia.EPUB.parser.EPUBSpineItemref;
import com.welvitia.EPUB.parser.EPUBToc;
import com.welvitia.EPUB.parser.EPUBTocPage;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.shared.OnItemClickListener;
import com.welvitia.shared.OnPropertyChangedListener;
import com.welvitia.shared.ThumbnailQueue;

import java.util.ArrayList;
import java.util.List;

public class NavigationThumbsAdapter extends RecyclerView.Adapter<NavigationThumbsAdapter.ThumbnailViewHolder> {
    private EPUBPackageDocument epubPackageDocument;
    private EPUBToc epubToc;

    private ThumbnailQueue thumbnailQueue;
    /**
     * Rows in pre-order of the TOC tree, so a chapter always comes before its children and list
     * position equals on-screen position.
     */
    private List<ThumbnailItem> items = new ArrayList<>();
	private OnItemClickListener<ThumbnailItem> onItemClickListener;
    private EPUBManager epubManager;

	/**
	 * `loadData` runs before the adapter is attached, so the list is complete from the first
	 * layout pass; `epubManager` must be non-null because its package document is read here.
	 */
	public NavigationThumbsAdapter(EPUBManager epubManager, EPUBToc epubToc, ThumbnailQueue thumbnailQueue) {
        this.epubToc = epubToc;
        this.epubPackageDocument = epubManager.getEpubPackageDocument();
		this.thumbnailQueue = thumbnailQueue;
        this.epubManager = epubManager;
        loadData();
	}

    /**
     * A null chapter list leaves the adapter empty; otherwise chapters A (children A1, A2) and B
     * produce rows A, A1, A2, B.
     */
    void loadData(){
        if(this.getEpubToc().getChapters()==null) return;
        List<EPUBTocPage> tocPages = this.getEpubToc().getChapters();
        for (int i=0;i<tocPages.size();i++) {
            this.add(tocPages.get(i));
        }
    }

    /**
     * Appends the page before recursing into its children, and uses `idref` as the row's href. No
     * duplicate check is made, so a page listed twice in the TOC yields two rows.
     */
    void add(EPUBTocPage epubTocPage){
        ThumbnailItem thumbnailItem = new ThumbnailItem(epubTocPage, epubTocPage.idref,
                epubTocPage.getPageNb(),
                epubTocPage.displayPage);
        items.add(thumbnailItem);

        List<EPUBTocPage> chid = epubTocPage.getChildrenPages();
        if (chid == null)return;
        for (EPUBTocPage t: chid){
            add(t);
        }

    }

    public List<ThumbnailItem> getItems() {
		return items;
	}

    /**
     * `ThumbnailItem` does not override `equals`, so this matches by reference and returns -1 for
     * an item not in the list.
     */
    public int indexOf(ThumbnailItem thumbnailItem){
        return items.indexOf(thumbnailItem);
    }

    /**
     * Linear scan returning the first row with this page number, or null. When several TOC entries
     * share a page number, only the earliest one is ever returned.
     */
    public ThumbnailItem getThumbnailItem(int pageNb) {
		for (ThumbnailItem item : items) {
			if (item.getPageNumber() == pageNb) {
				return item;
			}
		}
		return null;
	}

    public EPUBToc getEpubToc() {
        return epubToc;
    }

    public final boolean isEmpty(){
		return items.size() == 0;
	}

	@Override
	public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// `attachToRoot` is false because RecyclerView adds the view to the parent itself.
		View view = inflater.inflate(R.layout.item_navigation_thumb, parent, false);
		ThumbnailViewHolder thumbnailViewHolder = new ThumbnailViewHolder(view);
		return thumbnailViewHolder;
	}

	@Override
	public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
		ThumbnailItem model = this.getItem(position);
		holder.bind(model);
		// The item is stored as the tag so the click handler reads whatever item is bound now, not
		// a captured position that goes stale once the view is recycled.
		holder.itemView.setTag(model);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ThumbnailItem model = (ThumbnailItem)view.getTag();
				fireOnItemClick(model);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Positions past the end return null instead of throwing; a negative position still throws
	 * from `List.get`.
	 */
	public ThumbnailItem getItem(int position) {
		if (position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	public void setOnItemClickListener(OnItemClickListener<NavigationThumbsAdapter.ThumbnailItem> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * With no listener set, clicks are silently ignored.
	 */
	void fireOnItemClick(ThumbnailItem item) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(item);
		}
	}

	/**
	 * Looks up its child views once, then renders the bound item's label, selection, bookmark and
	 * bitmap. Later changes arrive through `onPropertyChanged`.
	 */
	static class ThumbnailViewHolder extends RecyclerView.ViewHolder implements OnPropertyChangedListener {
		private ImageView imageView;
		private TextView pageNumberView;
		private ImageView bookmarkView;
        private View selectedView;

		/**
		 * The item currently shown; events from any other item are ignored.
		 */
		private ThumbnailItem thumbnailItem;

		public ThumbnailViewHolder(View itemView) {
			super(itemView);
			initialize();
		}

		void initialize() {
			imageView = (ImageView)itemView.findViewById(R.id.nav_thumb_image);
			pageNumberView = (TextView) itemView.findViewById(R.id.nav_thumb_page_number);
			bookmarkView = (ImageView)itemView.findViewById(R.id.nav_thumb_bookmark);
            selectedView = itemView.findViewById(R.id.nav_thumb_selected);
		}

		/**
		 * Binding the same item again does nothing while this holder is still its listener. Before
		 * switching items, the holder detaches from the old one so a recycled view stops reacting
		 * to its previous item.
		 */
		void bind(ThumbnailItem thumbnailItem) {
			if (this.thumbnailItem == thumbnailItem
					&& thumbnailItem.getOnPropertyChangedListener() == this) {
				return;
			}

			if (this.thumbnailItem != null && this.thumbnailItem.getOnPropertyChangedListener() == this) {
				this.thumbnailItem.setOnPropertyChangedListener(null);
			}

			// A `ThumbnailItem` keeps only one listener, so this takes over from any other holder
			// that was listening to the same item.
			this.thumbnailItem = thumbnailItem;
			this.thumbnailItem.setOnPropertyChangedListener(this);

			this.pageNumberView.setText(this.thumbnailItem.getDisplayPage());
            // The first paint is not animated, so a recycled view snaps straight to the new item's
            // state instead of sliding from the old one.
            onSelectionChanged(false);
            onBookmarkChanged();
            onImageChanged();
		}

		void onImageChanged() {
			// Clearing the image on a null bitmap stops a recycled view from showing the previous
			// item's thumbnail until the new one loads.
			if (this.thumbnailItem.getBitmap() == null) {
				this.imageView.setImageBitmap(null);
			}
			else {
				this.imageView.setImageBitmap(this.thumbnailItem.getBitmap());
			}
		}

        /**
         * Selected rows get the accent colour, full opacity and a top-aligned label; unselected
         * rows get the primary colour, half opacity and a bottom-aligned label. `clearAnimation`
         * first drops any fill-after translation left by an earlier animated change.
         */
        void onSelectionChanged(boolean animated) {
            boolean selected = this.thumbnailItem.isSelected();
            if (animated) {
                startAnimation(selected);
            }
            else {
                this.pageNumberView.clearAnimation();
                this.pageNumberView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                        selected ? R.color.material_color_accent : R.color.material_color_primary));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (selected) {
                    itemView.setAlpha(1.0f);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    itemView.setAlpha(0.5f);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                this.pageNumberView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Slides the page label vertically, by the item height minus the selected view's height
         * minus 50 px. For example, with an item 200 px tall and a selected view 40 px tall, `toY`
         * is 110: selecting moves the label from 1 to -110 (upward), and deselecting moves it to
         * 110.
         */
        void startAnimation(final boolean selected) {
            float fromY = 1.0f;
            float toY = (itemView.getHeight() - selectedView.getHeight() - 50);

            Animation animation;
            if (selected) {
                animation = new TranslateAnimation(0f, 0f, fromY, -toY);
            }
            else {
                animation = new TranslateAnimation(0f, 0f, fromY, toY);
            }

            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(350);
            // Fill-after holds the label at its end offset until `onAnimationEnd` replaces the
            // translation with real layout rules.
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    pageNumberView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.material_color_accent : R.color.material_color_primary));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageNumberView.clearAnimation();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (selected) {
                        itemView.setAlpha(1.0f);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }
                    else {
                        itemView.setAlpha(0.5f);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                    pageNumberView.setLayoutParams(layoutParams);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            pageNumberView.startAnimation(animation);
        }

		void onBookmarkChanged() {
			this.bookmarkView.setVisibility(this.thumbnailItem.isBookmarked() ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void onPropertyChanged(Object source, String propertyName) {
			if (source != thumbnailItem) {
				return;
			}

			if (propertyName.equals("bookmarked")) {
				onBookmarkChanged();
			}
			else if (propertyName.equals("selected")) {
				onSelectionChanged(true);
			}
			else if (propertyName.equals("bitmap")) {
				onImageChanged();
			}
		}
	}

	/**
	 * Model for one row, built from either a TOC page or a spine item. The selected, bookmarked
	 * and bitmap setters notify the single listener, and only when the value actually changes.
	 */
	static class ThumbnailItem {
		String href;
		EPUBSpineItemref epubSpineItem;
        EPUBTocPage epubTocPage;
		int pageNumber;
		String displayPage;
		boolean selected;
		boolean bookmarked;
		/**
		 * Set while a thumbnail request is pending so that it is not queued twice; changing it
		 * fires no event.
		 */
		boolean busy;
		Bitmap bitmap;
		OnPropertyChangedListener onPropertyChangedListener;

		public ThumbnailItem(EPUBTocPage epubTocPage,String href, int pageNumber, String displayPage) {
            this.epubTocPage = epubTocPage;
			this.href =href;
            this.pageNumber = pageNumber;
            this.displayPage = displayPage;
        }

		public ThumbnailItem(EPUBSpineItemref epubSpineItem, String href,int pageNumber, String displayPage) {
            this.epubSpineItem = epubSpineItem;
            this.href =href;
			this.pageNumber = pageNumber;
			this.displayPage = displayPage;
		}

        public boolean isBusy() {
            return busy;
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }

        public EPUBSpineItemref getEpubSpineItem() {
            return epubSpineItem;
        }

        public EPUBTocPage getEpubTocPage() {
            return epubTocPage;
        }

        public String getHref() {
            return href;
        }

        public int getPageNumber() {
			return pageNumber;
		}

		public String getDisplayPage() {
			return displayPage;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean value) {
			// An unchanged value fires nothing, so selecting an already-selected row does not
			// restart its animation.
			if (selected != value) {
				selected = value;
				fireOnPropertyChanged("selected");
			}
		}

		public boolean isBookmarked() {
			return bookmarked;
		}

		public void setBookmarked(boolean value) {
			if (bookmarked != value) {
				bookmarked = value;
				fireOnPropertyChanged("bookmarked");
			}
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap value) {
			// Compared by reference: a different `Bitmap` object with identical pixels still fires
			// an event.
			if (bitmap != value) {
				bitmap = value;
				fireOnPropertyChanged("bitmap");
			}
		}

		public OnPropertyChangedListener getOnPropertyChangedListener() {
			return onPropertyChangedListener;
		}

		/**
		 * Replaces any previous listener; passing null detaches the bound view.
		 */
		public void setOnPropertyChangedListener(OnPropertyChangedListener onPropertyChangedListener) {
			this.onPropertyChangedListener = onPropertyChangedListener;
		}

		void fireOnPropertyChanged(String propertyName) {
			if (onPropertyChangedListener != null) {
				onPropertyChangedListener.onPropertyChanged(this, propertyName);
			}
		}
	}
}
