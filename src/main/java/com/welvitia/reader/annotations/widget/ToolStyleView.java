/*
 * A titled horizontal RecyclerView of tool icons in which one item is checked at a time. setItems
 * builds a new ItemAdapter and must run before showSelector or selectItem(Object), which use the
 * adapter and list without a null check. Clicks report the Item at the clicked position through
 * OnItemChangeListener. Selection is read back through the adapter's checked position, where -1
 * means none.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.custome.widget.CheckableImageButton;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.book.BaseAdapter;
import com.welvitia.reader.annotations.util.ResourcesUtil;
import com.welvitia.reader.annotations.util.SpacesItemDecoration;

import java.util.List;

/**
 * Shows a title with an horizontal list of tools
 */
public class ToolStyleView extends FrameLayout {

    private OnItemChangeListener onItemChangeListener;

    private RecyclerView tools;

    private TextView title;
    private LinearLayoutManager toolsLayoutManager;
    private ItemAdapter toolsAdapter;
    private List<Item> items;
    private boolean showSelector = true;

    public ToolStyleView(Context context) {
        super(context);
        init();
    }

    public ToolStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ToolStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.widget_tool_style, this);
        title = (TextView) findViewById(R.id.toolbox_panel_title);
        tools = (RecyclerView) ButterKnife.findById(this, R.id.tools);
        // Horizontal, not reversed, so items run left to right.
        toolsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tools.setLayoutManager(toolsLayoutManager);
        // No item animator, so rebinding items for selection or selector changes shows no change
        // animation.
        tools.setItemAnimator(null);

        // == Decoration item
        tools.addItemDecoration(new SpacesItemDecoration(ResourcesUtil.getDimensionPixelSize(R.dimen.tool_horizontal_space)));
    }

    public void showTitle(boolean show) {
        if (title != null) {
            title.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showSelector(boolean showSelector) {
        this.showSelector = showSelector;
        // Rebinds every item so the selector's visibility is applied to rows already on screen.
        toolsAdapter.notifyDataSetChanged();
    }

    public void setTitle(int resource) {
        title.setText(resource);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.onItemChangeListener = listener;
    }

    public void selectItem(Object value) {
        for (int i = 0; i < items.size(); i++) {
            // Selects the first item whose value equals the argument. Item values must not be null
            // here, and if nothing matches the selection stays as it was.
            if (items.get(i).getValue().equals(value)) {
                selectItem(i);
                break;
            }
        }
    }

    public void selectItem(int position) {
        if (toolsAdapter != null) {
            toolsAdapter.setCheckedPosition(position);
            // Scrolls so the newly checked item is visible in the strip.
            toolsLayoutManager.scrollToPosition(position);
        }
    }

    public Item getItem(int position) {
        if (toolsAdapter != null) {
            return toolsAdapter.getItem(position);
        }
        return null;
    }

    public Item getCurrentItem() {
        Item item = null;

        if (toolsAdapter != null) {
            int checkedPosition = toolsAdapter.getCheckedPosition();
            // -1 is the adapter's "nothing checked" value, so this returns null then.
            if (checkedPosition != -1) {
                item = toolsAdapter.getItem(checkedPosition);
            }
        }

        return item;
    }

    public void setItems(final List<Item> items) {
        this.items = items;

        // A new adapter on each call, so any earlier checked position is dropped.
        toolsAdapter = new ItemAdapter(items);
        tools.setAdapter(toolsAdapter);

        toolsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reports the Item from the list passed to this call at the clicked position; with
                // no listener the click is just ignored here.
                if (onItemChangeListener != null)
                    onItemChangeListener.onItemChanged(items.get(position));
            }
        });
    }

    public interface OnItemChangeListener {

        void onItemChanged(Item item);
    }

    public static class Item {

        /**
         * Used as a background resource when srcId is null.
         */
        private int iconId;

        /**
         * Boxed so null can mean that this item uses iconId instead of an image source.
         */
        private Integer srcId;


        private Object value;

        public Item(int iconId, Object value) {
            this.iconId = iconId;
            this.value = value;
        }

        /**
         * The boolean only picks this constructor; its value is never read, and iconId stays 0.
         */
        public Item(int srcId, Object value, boolean isSrc) {
            this.srcId = srcId;
            this.value = value;
        }

        public int getIconId() {
            return iconId;
        }

        public Integer getSrcId() {
            return srcId;
        }


        /**
         * Unchecked cast to whatever type the caller asks for; a wrong type fails with
         * ClassCastException where the result is assigned.
         */
        public <T> T getValue() {
            return (T) value;
        }
    }


    public class ItemAdapter extends BaseAdapter<Item> {

        public ItemAdapter(List<Item> elements) {
            super(elements);
        }

        @Override
        protected BaseViewHolder newViewHolder(Context context, int viewType) {
            return new ViewHolder(inflate(context, R.layout.widget_tool_style_item, null));
        }

        public class ViewHolder extends BaseViewHolder {

            private CheckableImageButton icon;
            private View selector;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = (CheckableImageButton) ButterKnife.findById(itemView, android.support.v4.R.id.icon);
                selector = ButterKnife.findById(itemView, R.id.tool_selector);
            }

            @Override
            public void bind(int p) {
                super.bind(p);
                Item item = getItem(p);
                // Holders are reused, so each branch clears the other resource. Otherwise an image
                // from an earlier row could show under a background icon, or the other way round.
                if (item.getSrcId() != null) {
                    icon.setImageResource(item.getSrcId());
                    icon.setBackgroundResource(0);
                } else {
                    icon.setImageResource(0);
                    icon.setBackgroundResource(item.getIconId());
                }

                // Follows showSelector on each bind, which is why showSelector calls
                // notifyDataSetChanged.
                selector.setVisibility(showSelector ? VISIBLE : GONE);
            }
        }


    }
}
