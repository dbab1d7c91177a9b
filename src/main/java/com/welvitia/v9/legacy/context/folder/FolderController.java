package com.welvitia.v9.legacy.context.folder;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.context.AbstractBaseContextController;
import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the folder context and of the folder tree displayed at the
 * left side of the screen.
 * 
 */
public class FolderController extends AbstractBaseContextController {
    protected FolderItemsManager dataManager;
    protected FolderCollectionAdapter adapter;
    protected EPUBManager epubManager;
    /**
     * The tree adapter reads the folder list back through this controller on every count and item
     * request.
     */
    protected FolderTreeAdapter folderTreeAdapter = new FolderTreeAdapter(this);
    /**
     * Text view of the title of the context (folder, note book, home...)
     */
    private TextView folderTitleTextView;

    public EPUBManager getEpubManager() {
        return epubManager;
    }

    /**
     * Create a new instance of the manager.
     * 
     * @param folderId The identifier of the folder.
     */
    public FolderController(int folderId) {
        this();
        dataManager = new FolderItemsManager(folderId);
        adapter = new FolderCollectionAdapter(this, 3);
        // Position 0 holds the placeholder that getItems inserts, so it is registered as fixed.
        adapter.addFixedPositions(0);
    }

    /**
     * Create a new instance of the manager.
     */
    public FolderController() {
    }

    /**
     * Handle the switch between folder
     * 
     * @param fItModel the new folder
     */
    public void switchFolder(FolderItemModel fItModel) {
        // A null folder means home, opened with id -1. FolderItemsManager treats any negative id
        // as home.
        if (fItModel != null) {
            this.doOpenFolderItem(fItModel.getId());
        } else {
            /**
             * -1 because there is not already a folder for home
             */
            this.doOpenFolderItem(-1);
        }

    }

    /**
     * Check if the folder is the current folder
     * 
     * @param folder to check if is current
     * @return true if current folder
     */
    public boolean isCurrentFolder(FolderItemModel folder) {
        // Two nulls count as the same folder, which is home. Otherwise both must be non-null with
        // equal ids. Ids are compared because tree entries are loaded apart from the current
        // folder and are not the same objects.
        boolean isCurrentFolder = (folder == null && dataManager.getFolder() == null)
                || folder != null && dataManager.getFolder() != null
                && folder.getId() == dataManager.getFolder().getId();
        return isCurrentFolder;
    }

    /**
     * the folder tree adapter use to construct the folder list
     * 
     * @return the folder tree adapter
     */
    public FolderTreeAdapter getFolderTreeAdapter() {
        return folderTreeAdapter;
    }

    /**
     * The folder list ordered in depth first for building the folder tree:
     * each folder is directly followed by its sub folders.
     * 
     * @return the folder list ordered in depth first
     */
    public List<FolderItemModel> getFolderTree() {
        // for home we use null as parent folder
        return this.dataManager.loadSubFolders(null);
    }

    /**
     * Get the items, with a placeholder folder item at the first position.
     * 
     * @return The list of managed items.
     */
    @Override
    public List<AbstractDocumentItemModel> getItems() {
        // The list is copied so that inserting the placeholder leaves the manager's list
        // untouched. The placeholder moves every real item one index on, which is why the drop
        // handler numbers from 1.
        List<AbstractDocumentItemModel> itemList = new ArrayList<>(super.getItems());
        itemList.add(0, new FolderItemModel());
        return itemList;
    }

    /**
     * Create the view to manage.
     * 
     * @return The view to manage.
     */
    @Override
    public Fragment createView() {
        view = new FolderFragment();
        return view;
    }

    /**
     * Bind the text view that displays the title of the current folder.
     * 
     * @param folderTitleTextView text view set to the adapter in order to bind
     *            the title of the folder.
     */
    public void bindFolderTitleTextView(TextView folderTitleTextView) {
        this.folderTitleTextView = folderTitleTextView;
    }

    @Override
    public void doCreateGraphic() {
    }

    @Override
    public AbstractBaseContextItemsManager getItemsManager() {
        return this.dataManager;
    }

    @Override
    public AbstractBaseContextCollectionAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void update() {
        // The load runs in doInBackground, while onPreExecute and onPostExecute run on the UI
        // thread, so every view change stays on the UI thread.
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                Fragment view = FolderController.this.getView();
                // The loading indicator is shown only when the managed view is a FolderFragment
                // whose view has already been created.
                if (view != null && view instanceof FolderFragment && FolderController.this.getView().getView() != null) {
                    FolderController.this.getView().getView().findViewById(R.id.loading).setVisibility(View.VISIBLE);
                }
                FolderController.this.folderTreeAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Void result) {
                if (FolderController.this.folderTitleTextView != null) {
                    FolderItemModel folder = FolderController.this.dataManager.getFolder();
                    // A null current folder means home, which is titled with the home string.
                    FolderController.this.folderTitleTextView.setText(folder == null ? FolderController.this
                            .getContext().getString(R.string.home)
                            : folder.getTitle());
                }
                // After the load the adapter gets a fresh list with the placeholder at 0.
                FolderController.this.adapter.set(FolderController.this.getItems());
                Fragment view = FolderController.this.getView();
                if (view != null) {
                    Log.d("getView()", view.toString());
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                // This calls the base controller's update, not this override, so it does not
                // recurse.
                FolderController.super.update();
                return null;
            }
        }.execute();
    }
}
