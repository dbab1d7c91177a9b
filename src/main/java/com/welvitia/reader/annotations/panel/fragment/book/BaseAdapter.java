/*
 * Provides a RecyclerView adapter with a single checked position and click callbacks. Subclasses
 * supply view holders through `newViewHolder`. Each holder binds its position, shows the checked
 * state on a `Checkable` item view, and on a click updates the checked position before calling the
 * listener. -1 means nothing is checked; `getItem` and `getItemCount` treat a null list as empty.
 */
package com.welvitia.reader.annotations.panel.fragment.book;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items;
    private OnItemClickListener onItemClickListener;
    private boolean isCheckable;
    /**
     * -1 means no item is checked.
     */
    private int checkedPosition = -1;


    public BaseAdapter() {
        setCheckable(true);
    }

    public BaseAdapter(List<T> someItems) {
        this();
        setItems(someItems);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setCheckable(boolean checkable) {
        isCheckable = checkable;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent.getContext(), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseAdapter.BaseViewHolder viewHolder = (BaseAdapter.BaseViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null for a null list or a position outside 0 to size-1 instead of throwing.
     */
    public T getItem(int position) {
        if (items == null) {
            return null;
        }

        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    public boolean isChecked(int position) {
        return position == checkedPosition;
    }

    protected abstract BaseAdapter<T>.BaseViewHolder newViewHolder(Context context, int viewType);

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Only the previously checked row is told to rebind, so it redraws unchecked. For example,
     * going from 2 to 5 rebinds row 2, and `onClick` updates row 5's view directly.
     */
    public void setCheckedPosition(int checkedPosition) {
        if (this.checkedPosition != -1) {
            notifyItemChanged(this.checkedPosition);
        }
        this.checkedPosition = checkedPosition;
    }

    /**
     * Compares with `equals`, so `entity` has to match the list elements' notion of equality; the
     * result is -1 when nothing matches or the list is null.
     */
    public int findByEntity(T entity) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(entity)) {
                return i;
            }
        }
        return -1;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Position this holder was last bound to; -1 before the first bind.
         */
        protected int lastPosition = -1;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The click listener captures the bound position. `user` is true only when the holder is
         * rebound to the same position as its previous bind, and false when it is recycled to a
         * new one.
         */
        public void bind(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseViewHolder.this.onClick(position);
                }
            });
            boolean checked = isChecked(position);
            boolean user = checkIfUser(position);
            onCheckChanged(checked, user);
            setLastPosition(position);
        }

        /**
         * Clicking the row that is already checked skips the check update, but the item listener
         * still fires.
         */
        protected void onClick(int position) {
            int oldPosition = getCheckedPosition();
            if (oldPosition != position) {
                setCheckedPosition(position);

                if (isCheckable) {
                    onCheckChanged(isChecked(position), true);
                }
            }

            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        }

        protected void onCheckChanged(boolean checked, boolean user) {
            Checkable view = itemView instanceof Checkable ? (Checkable) itemView : null;
            if (view != null) {
                view.setChecked(checked);
            }
        }

        private boolean checkIfUser(int position) {
            return lastPosition == position;
        }

        private void setLastPosition(int lastPosition) {
            this.lastPosition = lastPosition;
        }

        protected Context getContext() {
            return itemView.getContext();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
