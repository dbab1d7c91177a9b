/*
 * Shows the folder tree as checkable rows. Row 0 stands for the root, and row n shows entry n-1 of
 * the controller's folder tree, indented by that folder's depth. Each row is checked when the
 * controller reports its folder as current, with null standing for the root. Tapping a row
 * switches the controller to that folder and then calls its update.
 */
package com.welvitia.context.folder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.hereaderepubv2.R;

public class FolderTreeAdapter extends BaseAdapter {

    FolderController mController;

    public FolderTreeAdapter(FolderController controller) {
        mController = controller;
    }

    @Override
    public int getCount() {
        // One extra row for the root, so an empty tree still gives a count of 1.
        return mController.getFolderTree().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifted by one for the root row; getView only calls this for positions 1 and up, because
        // row 0 has no folder.
        return mController.getFolderTree().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        CheckBox folderHolder;
        FolderItemModel folderItemModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Views are recycled, with the holder kept as the view's tag, so everything the holder
        // shows must be set again on every bind.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mController.getContext())
                    .inflate(R.layout.item_folder, parent, false);

            holder.folderHolder = ButterKnife.findById(convertView, R.id.folder_holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // Root row: no folder model
            holder.folderItemModel = null;
            holder.folderHolder.setText(mController.getContext().getString(R.string.cours_root));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.folderHolder.getLayoutParams();
            // A recycled view may still carry a folder's indent, so the root row sets its margin
            // back to zero.
            params.setMarginStart(0);
            holder.folderHolder.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.folderHolder.getLayoutParams();

            holder.folderItemModel = (FolderItemModel) getItem(position);
            holder.folderHolder.setText(holder.folderItemModel.getTitle());
            // The indent grows linearly with depth: depth 3 with a 10.5px per-depth dimension
            // gives 31.5, which the int cast truncates to 31px.
            params.setMarginStart((int) (holder.folderItemModel.getFolderDepth() *
                    mController.getContext().getResources().getDimension(R.dimen.workspace_folder_item_scale_per_depth)));
            holder.folderHolder.setLayoutParams(params);
        }

        // On the root row the model is null, so the controller alone decides whether the root
        // counts as current.
        holder.folderHolder.setChecked(mController.isCurrentFolder(holder.folderItemModel));
        // A new listener is set on every bind and reads holder.folderItemModel only when clicked,
        // so a recycled view switches to the folder it was last bound to.
        holder.folderHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.switchFolder(holder.folderItemModel);
                mController.update();
            }
        });

        return convertView;
    }
}
