/*
 * Fills a draggable grid with a teacher's class and group tiles, plus two fixed creation tiles at
 * the front. Positions 0 and 1 always show the "create class" and "create group" tiles, whatever
 * item sits there, and every later position is cast to a Group and gets an options button. That
 * button opens a popup menu, reads the connected user id from the shared database helper and hands
 * off to delete or edit dialogs. A separate list of selected group ids is kept next to the grid
 * items, and recycled views keep their child views in a ViewHolder stored as the view tag.
 */
package com.dralavio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.models.Group;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class TeacherGroupAdapter extends BaseDynamicGridAdapter {
    private final Context context;
    private final LayoutInflater layoutInflater;
    /**
     * Holds selected group ids with no duplicates, because addSelectedId checks first;
     * getSelectedIds hands out this same list object, so changes a caller makes to it change the
     * adapter's selection.
     */
    private List<Integer> selectedIds;
    /**
     * Only stored and returned here; getView does not read it.
     */
    private boolean modifiable;

    public TeacherGroupAdapter(Context context, List<Object> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedIds = new ArrayList<>();
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Inflates and looks up child views only when there is no recycled view, so each view runs
        // findById once and later calls reuse the tagged holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_group_item, parent, false);
            holder = new ViewHolder();

            holder.optionBtn = ButterKnife.findById(convertView, R.id.context_menu_btn);
            holder.imageView = ButterKnife.findById(convertView, R.id.item_icon);
            holder.title = ButterKnife.findById(convertView, R.id.item_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every call because a recycled view may have been a group tile with its button
        // shown; the default branch turns it back on.
        holder.optionBtn.setVisibility(View.GONE);
        switch (position) {
            case 0:
                Picasso.with(getContext()).load(R.drawable.icon_add_element).into(holder.imageView);
                holder.title.setText(context.getResources().getString(R.string.create_new_class));
                break;
            case 1:
                Picasso.with(getContext()).load(R.drawable.icon_add_element).into(holder.imageView);
                holder.title.setText(context.getResources().getString(R.string.create_new_group));
                break;
            default:
                holder.optionBtn.setVisibility(View.VISIBLE);
                // From position 2 on the item must be a Group, or this cast throws
                // ClassCastException.
                final Group group = (Group) getItem(position);

                holder.optionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(getContext(), holder.optionBtn);
                        // Inflate the menu from xml
                        popupMenu.inflate(R.menu.item_popup_menu);
                        // Setup menu item selection
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Read when the menu item is clicked, not when the view is bound;
                                // ConnectionDAO returns -1 when no user is stored.
                                int userId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
                                switch (item.getItemId()) {
                                    case R.id.delete:
                                        // The delete dialog takes a list of ids, so this single id
                                        // is wrapped in a one-element list.
                                        List<Integer> groupIds = Arrays.asList(group.getGroupId());
                                        AlertDialogLoader.showDeleteGroupsDialog(getContext(), userId, groupIds);
                                        return true;
                                    case R.id.rename:
                                        // A class and a plain group share the rename item but open
                                        // different edit dialogs.
                                        if (group.isClass()) {
                                            AlertDialogLoader.showEditClassDialog(getContext(), userId, group.getGroupId());
                                        } else {
                                            AlertDialogLoader.showEditGroupDialog(getContext(), userId, group.getGroupId());
                                        }
                                        return true;
                                    // Any other menu item is still reported as handled.
                                    default:
                                        return true;
                                }
                            }
                        });

                        // Show the menu
                        popupMenu.show();
                    }
                });
                holder.title.setText(group.getName());
                Picasso.with(getContext()).load(group.isClass() ? R.drawable.icon_class : R.drawable.icon_group).into(holder.imageView);
                break;
        }
        return convertView;
    }

    public void removeSelectedId(int id) {
        // The cast makes List.remove(Object) run instead of remove(int index): for id 5, the value
        // 5 is removed, not the element at index 5.
        selectedIds.remove((Integer) id);
    }

    public void addSelectedId(int id) {
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
        }
    }

    /**
     * Caches the three child views of one tile so recycled views skip the lookups.
     */
    class ViewHolder {
        ImageButton optionBtn;
        ImageView imageView;
        TextView title;
    }


}
