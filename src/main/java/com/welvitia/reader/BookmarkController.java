/*
 * Manages page and resource bookmarks for the EPUB reader around one AlertDialog that the
 * constructor builds once and both "add" flows reuse. Each add flow shows the dialog, fills the
 * prefixed title field, then replaces the positive button's click handler so that saving creates a
 * BookmarkItemModel through the bookmark DAO. Page bookmarks are also added to the user EPUB
 * record's bookmarkedPages set. getBookmarkedPages re-reads that set from the activity on every
 * call, and toggleFavorit, isFavorite and updateFavoriteButtonState decide the state from it.
 * Several methods cast the context to EPUBReaderActivity, and the resource flows read
 * currentResource, so setCurrentResource has to be called before them.
 */
package com.welvitia.reader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.custome.widget.PrefixedEditText;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.user.models.UserAuthentification;

import java.sql.SQLException;
import java.util.Set;

public class BookmarkController {
    private ImageButton mCheckableImageButton;
    private Context mContext;

    private AlertDialog dialog;
    private View content;
    private PrefixedEditText favorisTitle;
    private NavigationThumbsController thumbsController;

    private Set<Integer> bookmarks;
    private EPUBManager manager;

    private EPUBRessource currentResource;

    /**
     * Toolbar constructor: the button is kept for updateFavoriteButtonState and
     * toggleResourceBookmarked. With the other constructor the button stays null, and
     * toggleResourceBookmarked then skips it.
     */
    public BookmarkController(EPUBReaderActivity activity, ImageButton toolbarItem) {
        this(activity, activity.epubManager);
        mCheckableImageButton = toolbarItem;
    }

    public BookmarkController(AppCompatActivity activity, EPUBManager epubManager) {
        manager = epubManager;
        mContext = activity;

        PopupBuilder builder = new PopupBuilder(activity);
        content = activity.getLayoutInflater().inflate(R.layout.popup_add_favoris, null);
        builder.setTitle(activity.getString(R.string.favoris_dialog_title));
        // This handler only dismisses. Both show methods replace the Button's own click listener
        // after dialog.show(), because getButton returns the button only once the dialog has been
        // created.
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // The title field is kept so that a save reads the text as the user edited it, with the
        // page prefix set separately.
        favorisTitle = (PrefixedEditText) content.findViewById(R.id.favorits_title);

        builder.setContent(content);
        dialog = builder.create();
    }

    public void setCurrentResource(EPUBRessource resource) {
        currentResource = resource;
    }

    /**
     * @param retour notified when the bookmark is saved and when the dialog is dismissed
     */
    public void showAddResourceFavoriDialog(final OnToolbarCheckedCallback retour) {
        // Show comes first: the positive button must exist before its listener is replaced below.
        dialog.show();

        // getPage can return null, and the page number in the prefix is then empty. Otherwise it
        // is shown 1-based: page index 4 gives "5".
        Integer resourcePage = currentResource.getPage(manager);
        String prefix = mContext.getString(R.string.favoris_title_prefix, resourcePage != null ? String.valueOf(resourcePage + 1) : "", "");
        favorisTitle.setPrefix(prefix);
        favorisTitle.setText(currentResource.titre);

        // Setting the Button's listener directly bypasses the builder's dismiss handler. The
        // dialog therefore closes only after dao.create succeeds, and on SQLException it stays
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UserEPUBTable db = new UserEPUBTable(mContext);
                    db.open();

                    UserAuthentification.UserDetails currentUser = CoreDataManager.getInstance().getConnectedUser();
                    BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

                    BookmarkItemModel item = new BookmarkItemModel();
                    item.setOrigin(true);
                    item.setUserUid(currentUser.getUIDUser());
                    item.setEpubEan(manager.getEpub().getEAN());
                    item.setDirectory(manager.getEpub().getDirectory());
                    item.setTitle(favorisTitle.getText().toString());
                    item.setPageDesc(currentResource.titre);
                    item.setUserUid(currentUser.getUIDUser());

                    // pageIndex is set only when the resource maps to a page; otherwise the model
                    // keeps its default.
                    Integer page = currentResource.getPage(manager);
                    if (page != null) item.setPageIndex(page);
                    item.setEpubUid(manager.getEpub().getUid());
                    item.setRessource(currentResource);

                    dao.create(item);
                    db.close();

                    dialog.dismiss();
                    if (retour != null)
                        retour.onChecked(v);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });

        // This listener stays on the shared dialog until replaced. It fires on cancel as well as
        // after a save. showAddPageFavoriDialog clears it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (retour != null)
                    retour.onUnChecked(null);
            }
        });

    }

    /**
     * Looks up the item by page index and EPUB uid and deletes it through BookmarkDataManager when
     * found. It then asks the activity to reload the user EPUB so that later getBookmarkedPages
     * calls read fresh data.
     */
    public void removePageFavori(int page, EPUBInfo info) {
        try {
            BookmarkDataManager bookmarkDataManager = CoreDataManager.getInstance().getBookmarkDataManager();
            BookmarkItemModel item = HelperFactory.getHelper()
                    .getBookmarkItemDao()
                    .query(page, info.getUid());
            if (item != null)
                bookmarkDataManager.delete(item);

            ((EPUBReaderActivity) mContext).refreshUserEpub();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Membership is tested on the manager's current page, while removal and the dialog use the
     * currentPage argument. On removal the callback gets onUnChecked at once; on add, onChecked
     * fires only when the dialog is saved.
     */
    public void toggleFavorit(int currentPage, EPUBInfo info, OnToolbarCheckedCallback retour) {
        if (getBookmarkedPages().contains(manager.getCurrentPageNb())) {
            removePageFavori(currentPage, info);
            ToolbarConsultationWrapper.refreshCartTableItemCount(info.getEAN());
            updateFavoriteButtonState();
            if (retour != null)
                retour.onUnChecked(null);
            return;
        }

        showAddPageFavoriDialog(currentPage, info, retour);
    }

    public void showAddPageFavoriDialog(final int currentPage, final EPUBInfo info, final OnToolbarCheckedCallback retour) {
        // Clears the dismiss listener that a resource flow may have left behind, so cancelling
        // this page dialog notifies no callback at all.
        dialog.setOnDismissListener(null);
        dialog.show();
        // The page is shown 1-based: currentPage 0 gives "1".
        String prefix = mContext.getString(R.string.favoris_title_prefix, String.valueOf(currentPage + 1), "");
        favorisTitle.setPrefix(prefix);
        favorisTitle.setText(info.getTitle());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    UserEPUBTable db = new UserEPUBTable(mContext);
                    db.open();
                    // The record comes from the activity, and currentPage goes into its
                    // bookmarkedPages set, where a page already present is not added twice. The
                    // record is written back with db.update before the DAO item is created.
                    UserEPUBTable.UserEPUB userEpub = ((EPUBReaderActivity) mContext).refreshUserEpub();

                    db.open();
                    UserAuthentification.UserDetails currentUser = CoreDataManager.getInstance().getConnectedUser();

                    userEpub.bookmarkedPages.add(currentPage);
                    db.open();
                    db.update(userEpub);
                    db.close();


                    BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();

                    BookmarkItemModel item = new BookmarkItemModel();
                    item.setOrigin(true);
                    item.setEpubEan(info.getEAN());
                    item.setDirectory(info.getDirectory());
                    item.setTitle(favorisTitle.getText().toString());
                    item.setPageDesc(info.getTitle());
                    item.setPageIndex(currentPage);
                    item.setEpubUid(info.getUid());
                    item.setUserUid(currentUser.getUIDUser());
                    dao.create(item);


                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Unlike the resource flow, dismiss and onChecked run here even after a caught
                // SQLException.
                dialog.dismiss();

                if (retour != null)
                    retour.onChecked(v);

            }
        });
    }


    /**
     * A disabled state fades the view to half alpha; enabling restores full alpha.
     */
    private void toggleButton(View button, boolean enabled) {
        if (enabled)
            button.animate().alpha(1);
        else
            button.animate().alpha(0.5f);

        button.setEnabled(enabled);
    }

    public boolean isFavorite() {
        return getBookmarkedPages().contains(manager.getCurrentPageNb());
    }

    /**
     * The state is computed on the calling thread, and only the image change is posted to the
     * button's message queue.
     */
    public void updateFavoriteButtonState() {
        final boolean isFavored = getBookmarkedPages().contains(manager.getCurrentPageNb());
        mCheckableImageButton.post(new Runnable() {
            @Override
            public void run() {
                mCheckableImageButton.setImageResource(isFavored ? R.drawable.icon_favoris_selected : R.drawable.icon_favoris);
            }
        });

    }

    /**
     * Each call goes through refreshUserEpub, so every membership test re-reads the stored record.
     */
    public Set<Integer> getBookmarkedPages() {
        return ((EPUBReaderActivity) mContext).refreshUserEpub().bookmarkedPages;
    }

    /**
     * Only reads: it queries whether currentResource is already bookmarked in the current EPUB. It
     * then enables the given view, or the toolbar button when view is null, only while no bookmark
     * exists.
     */
    public void toggleResourceBookmarked(View view) {
        try {
            BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
            BookmarkItemModel isBookmaked = dao.query(currentResource.id, manager.getEpub().getUid(), true);

            if (view != null)
                toggleButton(view, isBookmaked == null);
            else {
                if (mCheckableImageButton != null)
                    toggleButton(mCheckableImageButton, isBookmaked == null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
