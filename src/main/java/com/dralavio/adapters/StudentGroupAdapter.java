/*
 * Renders the student grid's tiles. Position 0 is always the registration tile with an add icon.
 * Every other position is a Group showing its name. A class tile looks up the connected user's
 * membership, loaded once in the constructor: validated shows the class icon, while pending shows
 * a gray icon, a visible padding view, an extra text line and a gray title. Other groups get the
 * group icon. Each bind first restores the default title colours and hides the padding, because
 * tiles are recycled.
 */
package com.dralavio.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.database.HelperFactory;
import com.dralavio.models.Group;
import com.dralavio.models.GroupMember;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * Custom grid adapter for the student grid display
 *
 */
public class StudentGroupAdapter extends BaseDynamicGridAdapter {

    /**
     * Loaded once for the id returned by ConnectionDAO; only a new adapter instance picks up
     * membership changes.
     */
    private List<GroupMember> subscribedGroupList;
    private final Context context;
    private final LayoutInflater layoutInflater;

    public StudentGroupAdapter(Context context, List<Object> items, int numColumns) {
        super(context, items, numColumns);
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // memberships of the connected user
        int connectedUserId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
        subscribedGroupList = HelperFactory.getHelper().getGroupMemberDAO().getByUserId(connectedUserId);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // inflate the GridView item layout
            convertView = layoutInflater.inflate(R.layout.fragment_group_item, parent, false);
            // initialize the view holder
            viewHolder = new ViewHolder();
            viewHolder.optionBtn = ButterKnife.findById(convertView, R.id.context_menu_btn);
            viewHolder.imageView = ButterKnife.findById(convertView, R.id.item_icon);
            viewHolder.title = ButterKnife.findById(convertView, R.id.item_name);
            // The inflated title colours are kept so a tile grayed for a pending class can be
            // restored when recycled.
            viewHolder.defaultTitleColors = viewHolder.title.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Resets colour and padding from any earlier bind before this position's state is applied.
        viewHolder.title.setTextColor(viewHolder.defaultTitleColors);
        convertView.findViewById(R.id.class_padding).setVisibility(View.GONE);

        // Position 0 holds a placeholder Object, so the Group cast is done only for other
        // positions.
        if (position != 0) {
            // get the group at the position
            Group group = (Group) this.getItem(position);
            viewHolder.title.setText(group.getName());

            if (group.isClass()) {

                // Linear scan; the first membership whose group id matches decides the look, then
                // the loop breaks.
                for (GroupMember groupMember : subscribedGroupList) {
                    if (groupMember.getGroupId() == group.getGroupId()) {

                        if (groupMember.isValidated()) {

                            convertView.findViewById(R.id.class_padding).setVisibility(View.GONE);
                            Picasso.with(getContext()).load(R.drawable.icon_class).into(viewHolder.imageView);

                        } else {

                            convertView.findViewById(R.id.class_padding).setVisibility(View.VISIBLE);
                            Picasso.with(getContext()).load(R.drawable.icon_class_gray).into(viewHolder.imageView);
                            // For a group named "Math" the title becomes "Math", a newline, then
                            // the class_padding string.
                            String text = group.getName() + "\n";
                            text += getContext().getString(R.string.class_padding);
                            viewHolder.title.setText(text);
                            viewHolder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                        }
                        break;
                    }
                }
            } else {
                Picasso.with(this.getContext()).load(R.drawable.icon_group).into(viewHolder.imageView);
            }
        }
        else {
                // Slot 0 always shows the add icon with the class_registration label.
                Picasso.with(getContext()).load(R.drawable.icon_add_element).into(viewHolder.imageView);
                viewHolder.title.setText(context.getResources().getString(R.string.class_registration));
            }

        return convertView;
    }

    /**
     * View holder for the grid items
     *
     */
    class ViewHolder {
        ImageButton optionBtn;
        ImageView imageView;
        TextView title;
        ColorStateList defaultTitleColors;
    }
}
