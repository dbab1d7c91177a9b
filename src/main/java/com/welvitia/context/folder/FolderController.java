/*
 * Coordinates one folder context, which is either a folder or the root when no folder is set. It
 * owns the items manager, the grid adapter, the folder-tree adapter and the fragment it creates.
 * update reloads items off the main thread through the base controller, then on the UI thread sets
 * the title label and gives the adapter a list that starts with a creation placeholder.
 * switchFolder moves between folders with doOpenFolderItem, using -1 for the root. FolderFragment
 * reaches this controller through workspace navigation, then calls bindFolderTitleTextView and
 * update.
 */
package com.welvitia.context.folder;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.dialog.GraphicCreationDialog;

import java.util.ArrayList;
import java.util.List;

public class FolderController extends AbstractBaseContextController {

    protected FolderItemsManager dataManager;
    protected FolderCollectionAdapter adapter;
    /**
     * The tree adapter is created at field initialisation, so both constructors have it.
     * dataManager and adapter are set only by the int constructor, so the no-argument form leaves
     * getItemsManager and getAdapter returning null.
     */
    protected FolderTreeAdapter folderTreeAdapter = new FolderTreeAdapter(this);
    protected EPUBManager epubManager;
    private TextView folderTitleTextView;

    /**
     * A negative folder id means the root, as FolderItemsManager reads it. Three columns is a
     * starting value that FolderFragment recomputes from the measured width. Position 0 is
     * registered as fixed to match the creation tile.
     */
    public FolderController(int folder) {
        this();
        dataManager = new FolderItemsManager(folder);
        adapter = new FolderCollectionAdapter(this, 3);
        adapter.addFixedPositions(0);
    }

    public FolderController() {
        super();
    }

    public EPUBManager getEpubManager() {
        return epubManager;
    }

    @Override
    public Fragment createView() {
        view = new FolderFragment();
        return view;
    }

    @Override
    public void doCreateGraphic() {
        new GraphicCreationDialog(getContext(), this, dataManager.getFolder())
                .show();

    }

    public void switchFolder(FolderItemModel folderItemModel) {

        if (folderItemModel != null) {
            doOpenFolderItem(folderItemModel.getId());
        } else {
            // -1 is the id FolderItemsManager maps to the root (a null folder).
            doOpenFolderItem(-1);
        }

    }

    /**
     * Folders are compared by id, not by reference: both null (root) matches, and a reloaded
     * instance with the current folder's id also matches. Example: current id 5 and an argument
     * with id 5 gives true; a null argument while inside folder 5 gives false.
     */
    public boolean isCurrentFolder(FolderItemModel folderItemModel) {
        return folderItemModel == null && dataManager.getFolder() == null ||
                (folderItemModel != null && dataManager.getFolder() != null && folderItemModel.getId() == dataManager.getFolder().getId());
    }

    public FolderTreeAdapter getFolderTreeAdapter() {
        return folderTreeAdapter;
    }

    public List<FolderItemModel> getFolderTree() {
        // Flattens the whole folder tree depth-first, starting from the null parent.
        return dataManager.loadSubFolders(null);
    }

    public List<AbstractDocumentItemModel> getItems() {
        // The base list is copied so that inserting the placeholder never changes the base
        // controller's own list. Each call creates a new empty FolderItemModel at index 0, which
        // keeps data indices aligned with grid positions.
        List<AbstractDocumentItemModel> ret = new ArrayList<AbstractDocumentItemModel>(super.getItems());
        ret.add(0, new FolderItemModel());
        return ret;
    }

    public void bindFolderTitleTextView(TextView textView) {
        folderTitleTextView = textView;
    }

    @Override
    public AbstractBaseContextItemsManager getItemsManager() {
        return dataManager;
    }

    @Override
    public AbstractBaseContextCollectionAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void update() {
        // onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker,
        // so the items manager is reloaded without blocking the UI.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                Fragment f = FolderController.this.getView();
                // The loading indicator is shown only when the current fragment is a
                // FolderFragment whose view already exists. Otherwise findViewById would have no
                // view to search.
                if (f != null && f instanceof FolderFragment
                        && getView().getView() != null) {
                    getView().getView()
                            .findViewById(R.id.loading)
                            .setVisibility(View.VISIBLE);
                }
                folderTreeAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Void t) {
                if (folderTitleTextView != null) {
                    FolderItemModel folderItemModel = dataManager.getFolder();
                    folderTitleTextView
                            .setText(folderItemModel == null ? FolderController.this
                                    .getContext().getString(R.string.home)
                                    : folderItemModel.getTitle());
                }
                // The adapter receives getItems(), so the list it gets always has the creation
                // placeholder at index 0.
                adapter.set(getItems());

                Fragment f = FolderController.this.getView();
                if (f != null) {
                    Log.d("getView()", f.toString());
                }
            }

            protected Void doInBackground(Void... params) {
                // FolderController.super selects the base implementation. Calling this class's
                // update here would start another AsyncTask instead of reloading.
                FolderController.super.update();
                return null;
            }
        }.execute();

    }
}
