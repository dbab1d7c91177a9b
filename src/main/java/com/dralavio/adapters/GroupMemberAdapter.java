/*
 * Feeds a dynamic grid with the members of one group, showing each member's name and a pupil icon.
 * For userType "pupil" only validated members are listed and the option button is hidden; any
 * other userType sees every member. The option button opens a popup whose entries depend on
 * whether the group is a class and whether the member is validated. Accept sends the pupil id as
 * validated through PEPutGroupTask at once. Reject or remove first shows a confirmation dialog and
 * then sends the id as refused. Both run the task with the acting user's id.
 */
package com.dralavio.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.dralavio.models.GroupMember;
import com.dralavio.models.User;
import com.dralavio.network.tasks.PEPutGroupTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * Adapter for the class detail page
 *
 */
public class GroupMemberAdapter extends BaseDynamicGridAdapter {

    private final LayoutInflater layoutInflater;
    private Group group;
    /**
     * Acting user's id, used for the add-to-group dialog and as the PEPutGroupTask argument; the
     * pupil-id parameters of doAccepte and doRefuse shadow it.
     */
    private int userId;
    private List<Integer> selectedIds;

    private final List<GroupMember> groupMemberList;
    /**
     * Members whose isValidated() was true when the adapter was built; pupils page through this
     * list instead of groupMemberList.
     */
    private final List<GroupMember> validatedGroupMemberList = new ArrayList<>();

    /**
     * Size of validatedGroupMemberList, kept so getCount and getItem for pupils stay within that
     * list.
     */
    private int validateCount;
    private final String userType;

    private boolean modifiable;
    private ImageView[] checks;

    public GroupMemberAdapter(int userId,
                              Context context,
                              Group group,
                              List<GroupMember> groupMemberList,
                              String userType,
                              int numColumns) {
        super(context, groupMemberList, numColumns);
        this.userId = userId;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.group = group;
        this.groupMemberList = groupMemberList;
        // Validation is read once here. With 5 members of which 3 are validated, a pupil sees 3
        // tiles and any other userType sees 5.
        for (GroupMember groupMember : groupMemberList) {
            if (groupMember.isValidated()) {
                validatedGroupMemberList.add(groupMember);
                validateCount++;
            }
        }

        this.userType = userType;
        this.checks = new ImageView[groupMemberList.size()];
        this.selectedIds = new ArrayList<>();
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    @Override
    public int getCount() {
        return ("pupil".equals(userType)) ? validateCount : groupMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return ("pupil".equals(userType)) ? validatedGroupMemberList.get(position) : groupMemberList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMemberViewHolder viewHolder;
        if (convertView == null) {

            // Inflation and view lookup happen only for a new tile; a recycled tile reuses the
            // holder stored in its tag.
            convertView = layoutInflater.inflate(R.layout.fragment_group_item, parent, false);

            viewHolder = new GroupMemberViewHolder();
            viewHolder.optionBtn = ButterKnife.findById(convertView, R.id.context_menu_btn);
            viewHolder.imageView = ButterKnife.findById(convertView, R.id.item_icon);
            viewHolder.title = ButterKnife.findById(convertView, R.id.item_name);

            // Set only at inflation; every tile gets the same colour, so recycled tiles need no
            // reset.
            viewHolder.title.setTextColor(ContextCompat.getColor( getContext(), R.color.material_color_primary));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupMemberViewHolder) convertView.getTag();
        }

        viewHolder.optionBtn.setVisibility(View.VISIBLE);

        final GroupMember groupMember = (GroupMember) getItem(position);
        // The User is fetched from the database on every bind; the menu actions use this User's
        // pupil id, not the member row.
        final User user = HelperFactory.getHelper().getUserDAO().getByUserId(groupMember.getUserId());

        final GroupMemberViewHolder holder = viewHolder;

        final View.OnClickListener doOptionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PopupMenu popup = new PopupMenu(getContext(), holder.optionBtn);
                popup.inflate(R.menu.item_class_details);
                // Non-class groups offer remove. Classes offer reject, and for an unvalidated
                // member also accept, while hiding add_to_group; all other visibility comes from
                // the menu resource.
                if (!group.isClass()) {
                    popup.getMenu().findItem(R.id.remove_from_group).setVisible(true);
                }else {
                    popup.getMenu().findItem(R.id.reject).setVisible(true);
                    if (!groupMember.isValidated()) {
                        popup.getMenu().findItem(R.id.accept).setVisible(true);
                        popup.getMenu().findItem(R.id.add_to_group).setVisible(false);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.add_to_group:
                                // Open group selection dialog
                                AlertDialogLoader.showAddToGroupDialog(getContext(),
                                        userId,
                                        group,
                                        Arrays.asList(user));
                                break;
                            case R.id.accept:
                                doAccepte(user.getPupilId());
                                break;
                            case R.id.reject:
                            // Reject and remove share the same refusal path through doRefuse.
                            case R.id.remove_from_group:
                                doRefuse(user.getPupilId());
                                break;
                        }
                        // Reports the click as handled for every item id, including ones no case
                        // matches.
                        return true;
                    }
                });
                popup.show();
            }
        };

        // The button is made visible above on each bind, then hidden here for pupils, who get no
        // member actions.
        if ("pupil".equals(userType)) {
            viewHolder.optionBtn.setVisibility(View.GONE);
        }
        viewHolder.optionBtn.setOnClickListener(doOptionClickListener);
        viewHolder.title.setText(user.getFullName());
        // Validated members show icon_pupil; pending ones show icon_pupil_selected.
        if (groupMember.isValidated()) {
            Picasso.with(getContext()).load(R.drawable.icon_pupil).into(viewHolder.imageView);
        } else {
            Picasso.with(getContext()).load(R.drawable.icon_pupil_selected).into(viewHolder.imageView);
        }
        return convertView;
    }

    /**
     * Sends only the given pupil id as validated, executing with the acting user's id from the
     * field; the grid is redrawn right after the task starts.
     */
    private void doAccepte(int userId){

        PEPutGroupTask addPupilToGroupTask = new PEPutGroupTask(getContext(), this.group);
        addPupilToGroupTask.setValidatedIds(Arrays.asList(userId));
        addPupilToGroupTask.execute(this.userId);

        notifyDataSetChanged();
    }

    /**
     * Nothing is sent until the confirmation dialog's click listener runs; the parameter is final
     * so that anonymous listener can capture it.
     */
    private void doRefuse(final int userId){
        AlertDialogLoader.showDeletePupilDialog(getContext(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PEPutGroupTask refusePupilTask = new PEPutGroupTask(getContext(), group);
                        refusePupilTask.setRefusedIds(Arrays.asList(userId));
                        // GroupMemberAdapter.this.userId picks the acting user's field over the
                        // pupil-id parameter of the same name.
                        refusePupilTask.execute(GroupMemberAdapter.this.userId);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * ViewHolder pattern for this adapter
     */
    public static class GroupMemberViewHolder {

        ImageButton optionBtn;
        ImageView imageView;
        TextView title;

        public ImageButton getOptionBtn() {
            return optionBtn;
        }

    }

}
