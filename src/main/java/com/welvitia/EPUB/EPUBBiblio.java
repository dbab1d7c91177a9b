/*
 * Manages the local ePUB library across two tables: one holding all ePUBs and one listing ePUBs
 * per user. Each access opens a table, runs one query or write, and closes it again. Every ePUB
 * read from either table passes through check, which registers an EPUBManager for it with the
 * BooksItemsManager singleton.
 */
package com.welvitia.EPUB;

import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.db.EPUBTable;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.user.models.UserProduct;

import java.util.List;

public class EPUBBiblio {	

	private IEPUBActivity activity;
	private EPUBTable epubDatabase;
	private UserEPUBTable userEpubDatabase;

	public EPUBBiblio(IEPUBActivity activity) {
		this.activity = activity;
		epubDatabase = new EPUBTable(this.activity.getContext());
		userEpubDatabase = new UserEPUBTable(this.activity.getContext());
	}

	public List<EPUBInfo> getData(String uid) {
		userEpubDatabase.open();
		List<EPUBInfo> list = userEpubDatabase.listByUser(uid);
		userEpubDatabase.close();
		// A null list is returned unchanged; otherwise each entry gets a manager registered before
		// the list is returned.
		return check(list);
	}		

	private List<EPUBInfo> check(List<EPUBInfo> epubs) {

		if (epubs == null)
			return epubs;

		for (EPUBInfo epub : epubs) {
			check(epub);
		}

		return epubs;
	}

	/**
	 * Cette méthode n'est pas synchronisée.
	 * @param epub l'ePUB à vérifier
	 */
	public void check(EPUBInfo epub) {

		if (epub == null) 
			return;

		// A fresh manager is built on each call, so each call registers a new one.
		EPUBManager manager = new EPUBManager(epub, activity);
		BooksItemsManager.getInstance().addEpubManager(manager);
	}	

	public List<EPUBInfo> getAdminData() {
		List<EPUBInfo> epubs;
		synchronized (this) {
			epubDatabase.open();
			epubs = check(epubDatabase.getAll());
			epubDatabase.close();
		}

		// Walks from the end so that removing index i does not shift entries still to be visited;
		// only installed ePUBs are kept. Filtering runs after check, so removed ePUBs have already
		// been registered.
		if (epubs != null) 
			for (int index = epubs.size() - 1; index >= 0; index--)	
				if (!epubs.get(index).isInstalled()) 
					epubs.remove(index);

		return epubs;
	}

	public void synchronizeEpubs(UserAuthentification.UserDetails details, List<UserProduct> userProducts) {
		try {
			userEpubDatabase.sync(details, userProducts);
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renvoit un EPuB par son UID
	 */
	public EPUBInfo get(String uid) {

		if (uid == null) {
			return null;
		}

		epubDatabase.open();
		EPUBInfo epub = epubDatabase.getById(uid);
		// check runs before the table is closed; a null result skips registration and null is
		// returned.
		check(epub);
		epubDatabase.close();

		return epub;
	}

	public Boolean addEpub(EPUBInfo epub) {
		Boolean added = false;
		
		epubDatabase.open();
		EPUBInfo existing = epubDatabase.getById(epub.getUid());
		// Inserts only when no row with this uid exists, after marking it not downloaded; returns
		// true only when insert reports a positive result.
		if (existing == null) {	
			epub.setDownloaded(false);
			added = epubDatabase.insert(epub) > 0;
		}
		epubDatabase.close();
		
		
		return added;
	}

	public void removeEpub(EPUBInfo epub) {
		userEpubDatabase.open();
		userEpubDatabase.remove(epub);
		userEpubDatabase.close();

		epubDatabase.open();
		epubDatabase.remove(epub.getUid());
		epubDatabase.close();

		// Runs after both table rows are deleted, with a manager built just for this removal.
		EPUBManager epubManager = new EPUBManager(epub, activity);
		epubManager.removeEpub();		
	}

	public void updatePosition(final UserAuthentification.UserDetails userDetails, final EPUBInfo epub) {	
		synchronized (this) {
			userEpubDatabase.open();
			userEpubDatabase.updatePosition(userDetails, epub);	
			userEpubDatabase.close();
		}
	}

	public void setDownloaded(EPUBInfo epub) {
		// Resets the in-memory download state before the stored row is updated, so the object
		// matches what is saved.
		epub.hasUpdate = false;
		epub.downloading = false;
		epub.progress = 0;
		epub.setDownloaded(true);

		synchronized (this) {
			epubDatabase.open();
			epubDatabase.setDownloaded(epub);
			epubDatabase.close();				
		}
	}

	public void setUndownloaded(EPUBInfo epub) {
		epub.hasUpdate = false;
		epub.downloading = false;
		epub.progress = 0;
		epub.setDownloaded(false);

		synchronized (this) {
			epubDatabase.open();
			epubDatabase.setUndownloaded(epub);
			epubDatabase.close();	
		}		
	}	
}
