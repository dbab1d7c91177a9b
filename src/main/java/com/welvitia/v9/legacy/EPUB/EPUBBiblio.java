/*
 * Wraps the EPUB catalogue table and the per-user EPUB table behind open, query, close calls, and
 * registers an EPUBManager with the shared BooksItemsManager for each book it reads. getData and
 * getAdminData read lists and get reads one book. addEpub, removeEpub, updatePosition and the two
 * download-state setters write. Each call opens and closes the table it uses, so no connection
 * stays open between calls. getAdminData, updatePosition and the download-state setters do this
 * inside a lock on this instance.
 */
package com.welvitia.v9.legacy.EPUB;

import android.content.Context;

import com.welvitia.v9.legacy.context.bookswithdocument.BooksItemsManager;
import com.welvitia.v9.legacy.db.EPUBTable;
import com.welvitia.v9.legacy.db.UserEPUBTable;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.legacy.user.models.UserProduct;

import java.util.List;

public class EPUBBiblio {

    /**
     * Passed to every EPUBManager built here. It stays null when the Context constructor is used.
     */
    private IEPUBActivity activity;

    private final EPUBTable epubDatabase;
    private final UserEPUBTable userEpubDatabase;

    public EPUBBiblio(IEPUBActivity activity) {
        this.activity = activity;
        this.epubDatabase = new EPUBTable(activity.getContext());
        this.userEpubDatabase = new UserEPUBTable(activity.getContext());
    }

    public EPUBBiblio(Context context) {
        this.epubDatabase = new EPUBTable(context);
        this.userEpubDatabase = new UserEPUBTable(context);
    }

    public List<EPUBInfo> getData(String uidUser) {
        userEpubDatabase.open();
        List<EPUBInfo> data = userEpubDatabase.listByUser(uidUser);
        userEpubDatabase.close();
        // Each returned book gets an EPUBManager registered before the list is returned. A null
        // list passes through as null.
        return check(data);
    }

    private List<EPUBInfo> check(List<EPUBInfo> data) {
        if (data != null) {
            for (EPUBInfo info : data) {
                check(info);
            }
        }
        return data;
    }

    public void check(EPUBInfo info) {
        if (info == null) {
            return;
        }

        // A new manager is built and registered on every call, including repeated reads of the
        // same book.
        EPUBManager manager = new EPUBManager(info, activity);
        BooksItemsManager.getInstance().addEpubManager(manager);
    }

    public List<EPUBInfo> getAdminData() {
        List<EPUBInfo> data;
        synchronized (this) {
            epubDatabase.open();
            data = check(epubDatabase.getAll());
            epubDatabase.close();
        }
        if (data != null) {
            // Walks backwards so that removing index i does not shift the entries still to be
            // visited. Only installed books remain in the returned list.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (!data.get(i).isInstalled()) {
                    data.remove(i);
                }
            }
        }
        return data;
    }

    public void synchronizeEpubs(UserAuthentification.UserDetails user, List<UserProduct> pProducts) {
        try {
            userEpubDatabase.sync(user, pProducts);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public EPUBInfo get(String uid) {
        if (uid == null) {
            return null;
        }
        epubDatabase.open();
        EPUBInfo info = epubDatabase.getById(uid);
        check(info);
        epubDatabase.close();
        return info;
    }

    public Boolean addEpub(EPUBInfo info) {
        Boolean result = false;
        epubDatabase.open();
        // Inserts only when no row has this uid, and the book is stored as not downloaded. The
        // result is true only when insert returned a positive value; an existing uid gives false.
        if (epubDatabase.getById(info.getUid()) == null) {
            info.setDownloaded(result);
            result = epubDatabase.insert(info) > 0;
        }
        epubDatabase.close();
        return result;
    }

    public void removeEpub(EPUBInfo info) {
        // The user link is removed first, then the catalogue row, keyed by the uid wrapped in
        // single quotes. Finally a fresh EPUBManager for the book is asked to remove it.
        userEpubDatabase.open();
        userEpubDatabase.remove(info);
        userEpubDatabase.close();

        // suppression du epub
        epubDatabase.open();
        epubDatabase.remove("'" + info.getUid() + "'");
        epubDatabase.close();
        new EPUBManager(info, activity).removeEpub();
    }

    public void updatePosition(UserAuthentification.UserDetails user, EPUBInfo info) {
        synchronized (this) {
            userEpubDatabase.open();
            userEpubDatabase.updatePosition(user, info);
            userEpubDatabase.close();
        }
    }

    public void setDownloaded(EPUBInfo info) {
        // Resets the in-memory download flags before persisting, so the object matches the row
        // just written.
        info.hasUpdate = false;
        info.downloading = false;
        info.progress = 0;
        info.setDownloaded(true);
        synchronized (this) {
            epubDatabase.open();
            epubDatabase.setDownloaded(info);
            epubDatabase.close();
        }
    }

    public void setUndownloaded(EPUBInfo info) {
        info.hasUpdate = false;
        info.downloading = false;
        info.progress = 0;
        info.setDownloaded(false);
        synchronized (this) {
            epubDatabase.open();
            epubDatabase.setUndownloaded(info);
            epubDatabase.close();
        }
    }

}
