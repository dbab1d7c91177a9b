/*
 * Feeds the folder list beside the grid: row 0 is a fixed root entry, followed by the controller's
 * depth-first folder list. Each row is indented by folder depth and checked when it is the
 * controller's current folder. Clicking a row switches the controller's folder and then refreshes
 * it.
 */
package com.welvitia.v9.legacy.context.folder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;

/**
 * BaseAdapter of left part of the folder context. this class manage the display
 * of the folder tree
 * 
 * 
 */
public class FolderTreeAdapter extends BaseAdapter {
    FolderController mController;

    /**
     * Create the adapter of the folder tree.
     * 
     * @param controller the folder controller
     */
    public FolderTreeAdapter(FolderController controller) {
        this.mController = controller;
    }

    @Override
    public int getCount() {
        // The extra row is the root entry. The folder tree is rebuilt recursively on every call,
        // here and in getItem.
        return this.mController.getFolderTree().size()+1;
    }

    @Override
    public Object getItem(int position) {

        // Rows are shifted by one because of the root entry. getView only calls this for positions
        // above 0.
        return this.mController.getFolderTree().get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = LayoutInflater.from(this.mController.getContext()).inflate(
                    R.layout.item_folder, parent, false);
            vh.folderHolder = ButterKnife.findById(convertView, R.id.folder_holder);

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The root row stands for home, so its model is null and isCurrentFolder matches it when
        // no folder is open.
        if(position == 0)
        {
            // the root entry has no folder model
            vh.folderItemModel = null;
            vh.folderHolder.setText(this.mController.getContext().getString(R.string.cours_root));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vh.folderHolder.getLayoutParams();
            // The margin is reset explicitly because a recycled view may still carry a folder's
            // depth indent.
            params.setMarginStart(0);
            vh.folderHolder.setLayoutParams(params);
        }else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)vh.folderHolder.getLayoutParams();

            vh.folderItemModel = (FolderItemModel) getItem(position);
            vh.folderHolder.setText(vh.folderItemModel.getTitle());
            // Indent equals depth times the per-depth dimension. For example, depth 2 with a 16px
            // dimension gives a 32px start margin.
            params.setMarginStart((int) (vh.folderItemModel.getFolderDepth() * this.mController.getContext().getResources()
                    .getDimension(R.dimen.workspace_folder_item_scale_per_depth)));
            vh.folderHolder.setLayoutParams(params);
        }

        final ViewHolder holder = vh;

        // The checked state is recomputed on every bind, so after a click and the update that
        // follows, only the row of the new current folder shows checked.
        vh.folderHolder.setChecked(this.mController.isCurrentFolder(vh.folderItemModel));
        vh.folderHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderTreeAdapter.this.mController.switchFolder(holder.folderItemModel);
                FolderTreeAdapter.this.mController.update();
            }
        });

        return convertView;
    }

    /**
     * class that keeps the reference of the view
     * 
     * 
     */
    private class ViewHolder {
        /**
         * folder button view
         */
        CheckBox folderHolder;
        /**
         * folder item
         */
        FolderItemModel folderItemModel;
    }
}
