/*
 * Stores which EPUBs each local user owns, one row per user–EPUB link, with the link's status,
 * saved reading context, bookmarked pages, license date and display position. UserEPUB rebuilds a
 * link from a cursor row, loading its user and its EPUBInfo through the shared UserTable and
 * EPUBTable, and copies the per-user columns onto that EPUBInfo. insert appends a link at the end
 * of the user's position order, and update, consulted and addedOnServer change a link's status.
 * sync reconciles the user's links with the server's product list: it updates links that exist,
 * inserts new ones and deletes links the server no longer lists. sync opens and closes this table
 * itself.
 */
package com.welvitia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBSavedContext;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.user.models.UserProduct;
import com.welvitia.hereaderepubv2.Application;
import com.dralavio.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserEPUBTable extends DatabaseHelper {

	public static final String TABLE_NAME = "users_epubs";

	/**
	 * The NUM_COL_* indices follow the column order of CREATE_BDD. Because PROJECTION is null,
	 * queries return all columns in table order, so these indices stay valid only while that order
	 * is unchanged.
	 */
	public static final String COL_ID = "ID";
	public static final int NUM_COL_ID = 0;
    
	public static final String COL_USER_UID = "user_uid";
	public static final int NUM_COL_USER_UID = 1;
	
	public static final String COL_EPUB_UID = "epub_uid";
	public static final int NUM_COL_EPUB_UID = 2;
	
	public static final String COL_STATUS = "status";
    public static final int NUM_COL_STATUS = 3;
    
    public static final String COL_SAVED_CONTEXT = "saved_context";
    public static final int NUM_COL_SAVED_CONTEXT = 4;
    
    public static final String COL_BOOKMARKED_PAGES = "bookrmaked_pages";
    public static final int NUM_COL_BOOKMARKED_PAGES = 5;
    
    public static final String COL_LICENSE = "license";
    public static final int NUM_COL_LICENSE = 6;
    
    public static final String COL_POSITION = "epub_position";
    public static final int NUM_COL_POSITION = 7;
    
	/**
	 * No unique constraint covers (user_uid, epub_uid), so duplicate links can exist and get(user,
	 * epub) returns only the first match. The EPUB foreign key names the epubs table and its UID
	 * column literally rather than through EPUBTable constants.
	 */
	public static final String CREATE_BDD = 
    "CREATE TABLE " + TABLE_NAME + " ("
        + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    	+ COL_USER_UID + " TEXT NOT NULL,"
    	+ COL_EPUB_UID + " TEXT NOT NULL,"
        + COL_STATUS + " TEXT,"
        + COL_SAVED_CONTEXT + " TEXT,"
        + COL_BOOKMARKED_PAGES + " TEXT,"
        + COL_LICENSE + " TEXT,"
        + COL_POSITION + " INTEGER,"
        
        // Foreign keys
        + " FOREIGN KEY ("+COL_USER_UID+") REFERENCES " + UserTable.TABLE_NAME + " (" + UserTable.COL_UID +"), "   
        + " FOREIGN KEY ("+COL_EPUB_UID+") REFERENCES epubs (UID) "        
        + ");";
	
	//initialisation du curseur
	private final String[] PROJECTION = null;
	
	//initialisation d'un lien avec d'autres tables
	private final UserTable userTable;
	/**
	 * Both helpers are shared by every UserEPUB built from this table. init opens each one only
	 * when it is closed, so a caller who has already opened them keeps them open.
	 */
	private final EPUBTable epubTable;
    

    /**
     * Statuses are stored as name() text and read back with valueOf, so renaming a constant makes
     * rows stored under the old name unreadable.
     */
    public enum Status {
        NEW,
        CONSULTED,
        EXPIRED
    }
	
	public class UserEPUB{
		
		public UserDetails user;
		
		public EPUBInfo epub;
		
		public Status status;
		
		public int id;
		
		/**
		 * A set, so duplicate pages collapse. Iteration order is not fixed, so the stored string
		 * may list pages in any order.
		 */
		public Set<Integer> bookmarkedPages;
		
		public UserEPUB(){}
		
		public UserEPUB(UserTable userTable, EPUBTable epubTable, Cursor cursor){
			init(userTable, epubTable, cursor);
		}
		
		/**
		 * The user and EPUB are resolved by uid. Each table is closed afterwards only if this
		 * method opened it. The status column is copied both to the link and to the EPUBInfo, and
		 * position, saved context and license also go onto the EPUBInfo. valueOf throws if the
		 * stored status is null or is not a Status name.
		 */
		public void init(UserTable userTable, EPUBTable epubTable, Cursor cursor){
			
			id = cursor.getInt(NUM_COL_ID);
			
			boolean userTableInit = false;
			//Votre objets userTable est-il ouvert?
			if(!userTable.isOpen()){
				userTableInit = true;
				userTable.open();
			}
			user = userTable.getById(cursor.getString(NUM_COL_USER_UID));
			if(userTableInit){
				userTable.close();
			}
			
			boolean epubTableInit = false;
			//Votre objets epubTable est-il ouvert?
			if(!epubTable.isOpen()){
				epubTableInit = true;
				epubTable.open();
			}
			epub = epubTable.getById(cursor.getString(NUM_COL_EPUB_UID));
			if(epubTableInit){
				epubTable.close();
			}
			
			status = Status.valueOf(cursor.getString(NUM_COL_STATUS));
			epub.position = cursor.getInt(NUM_COL_POSITION);
			epub.status = Status.valueOf(cursor.getString(NUM_COL_STATUS));
			epub.setSavedContext(new EPUBSavedContext(cursor.getString(NUM_COL_SAVED_CONTEXT)));
			Date licence = parse(cursor.getString(NUM_COL_LICENSE));
			epub.setLicense(licence);
			
			setBookmarks(cursor.getString(NUM_COL_BOOKMARKED_PAGES));
		}
		
		public UserEPUB(Context context, Cursor cursor){
			init(new UserTable(context), new EPUBTable(context), cursor);
		}
		
		/**
		 * Each page is prefixed with a comma and the first character is then dropped, e.g. {3, 12}
		 * gives ",3,12" and then "3,12". An empty or null set returns null, so the column stores
		 * NULL, and setBookmarks reads NULL back as an empty set.
		 */
		public String getBookmarks(){
			if(bookmarkedPages == null || bookmarkedPages.size() == 0){
				return null;
			}
			String bookmarks = "";
			for(Integer page : bookmarkedPages){
				bookmarks+=","+page;
			}
			return bookmarks.substring(1);
		}
		
		/**
		 * This always replaces the set. The split also trims spaces around commas, e.g. "3, 12"
		 * gives pages 3 and 12. Any non-numeric piece makes parseInt throw NumberFormatException.
		 */
		public void setBookmarks(String bookmarksString){
			bookmarkedPages = new HashSet<Integer>();
			if(bookmarksString == null){
                return;
            }
			for(String page : bookmarksString.split("\\s*,\\s*")){
	    		bookmarkedPages.add(Integer.parseInt(
	    				page));
	    	}
		}
	}
	
	/**
	 * Constructeur
	 * @param context
	 */
	public UserEPUBTable(Context context){
		super(context, TABLE_NAME, COL_ID);
		userTable = new UserTable(context);
		epubTable = new EPUBTable(context);
	}

	/**
	 * Ajoute un livre l'epub table
	 * @param user
	 * @param epub
	 * @return
	 */
	public long insert(UserDetails user, EPUBInfo epub){
		// The link is built with no bookmarks and no status, because insert(UserEPUB) writes NEW
		// regardless of the status.
		UserEPUB insertion = new UserEPUB();
		insertion.user = user;
		insertion.epub = epub;
    	return insert(insertion);
    }

	/**
	 * Ajout d'un EPUB
	 * @param epub
	 * @return insertion id
	 */
	public long insert(UserEPUB epub) {    	
    	// The position is the user's existing link count, read before the new row exists, so the
    	// first link gets 0 and the third gets 2. This places the new link last in listByUser's
    	// ascending order, and the value is also written back into the EPUBInfo. The license is
    	// stored only when it is present, and the saved context is not written here.
    	ContentValues values = new ContentValues();
    	values.put(COL_USER_UID, SqlUtils.escape(epub.user.UIDUser));
    	values.put(COL_EPUB_UID, SqlUtils.escape(epub.epub.getUid()));
    	values.put(COL_STATUS, Status.NEW.name());
    	values.put(COL_BOOKMARKED_PAGES, SqlUtils.escape(epub.getBookmarks()));
    	Date license = epub.epub.getLicense();
    	if(license != null){
    		values.put(COL_LICENSE, format(license));
    	}
    	epub.epub.position = getCount(epub.user.UIDUser);
    	values.put(COL_POSITION, epub.epub.position);
    	return insert(values);
    }
	
	/**
	 * Returns the number of rows updated, or 0 when the user has no link to this EPUB.
	 */
	public int consulted(UserDetails user, EPUBInfo epub){
		
		UserEPUB userEPUB = get(user, epub);
		
		if(userEPUB != null){
			userEPUB.status = Status.CONSULTED;
			
			return update(userEPUB);
		}
		
		return 0;
	}
	
	/**
	 * Get an instance of linking user & epub
	 * @param user
	 * @param epub
	 * @return
	 */
	public UserEPUB get(UserDetails user, EPUBInfo epub){
		
		// Both uids are bound as selection arguments. The cursor is closed by firstCursorToLink.
		Cursor cursor = query(null, PROJECTION, COL_USER_UID+"=? AND "+COL_EPUB_UID+"=?", new String[]{user.UIDUser, epub.getUid()}, null, null, null, null);
		
		return firstCursorToLink(cursor);
	}


	/**
	 * Update user epub status and bookmarks
	 * @param epub
	 * @return
	 */
    public int update(UserEPUB epub) {
		// Only status and bookmarks are written. Saved context, license and position are changed
		// only through updateSavedContext, sync and updatePosition.
		ContentValues values = new ContentValues();
		values.put(COL_STATUS, epub.status.name());
		values.put(COL_BOOKMARKED_PAGES, epub.getBookmarks());
		return update(epub.id, values);
	}

	/**
	 * Get user epub from curstor
	 * @param cursor
	 * @return
	 */
	private UserEPUB firstCursorToLink(Cursor cursor) {
        // The cursor is closed on both paths, and only the first row is used.
        if(cursor.getCount() == 0){
        	cursor.close();
        	return null;
        }
        
        cursor.moveToFirst();
        UserEPUB link = new UserEPUB(userTable, epubTable, cursor);
        cursor.close();
        return link;
    }
	
	/**
	 * User downloaded from server
	 * @param user
	 * @param epub
	 * @return
	 */
	private int addedOnServer(UserDetails user, EPUBInfo epub){
		UserEPUB userEpub = get(user, epub);
		if(userEpub != null && userEpub.status.equals(Status.EXPIRED)){
			userEpub.status = Status.NEW;
			return update(userEpub);
		}
		return 0;
	}
	
	/**
	 * Precondition: the link must already exist, because get returns null otherwise and reading
	 * its id then throws NullPointerException. The same holds for updatePosition.
	 */
	public void updateSavedContext(UserDetails user, EPUBInfo epub){
		UserEPUB userEpub = get(user, epub);
		ContentValues values = new ContentValues();
		values.put(UserEPUBTable.COL_SAVED_CONTEXT, epub.getSavedContext().toString());
		update(userEpub.id, values);
	}
	
	public void updatePosition(UserDetails user, EPUBInfo epub){
		UserEPUB userEpub = get(user, epub);
		ContentValues values = new ContentValues();
		values.put(COL_POSITION, epub.position);
		update(userEpub.id, values);
	}
	
	/**
     * Remove user epub
     * @param user
     * @param epub
     * @return
     */
    private int remove(UserDetails user, EPUBInfo epub){
    	// The link is found by user and EPUB uid, then deleted by its row id.
    	UserEPUB userEpub = get(user, epub);
    	if(userEpub != null){
    		return remove(userEpub);
    	}
    	return 0;
    }
    
    /**
	 * Remove all records from table
	 **/
	public void removeAll(){
		// Targets every link row for every user, not just one user's rows.
		rawQuery("delete from "+ TABLE_NAME);
	}
	
	/**
     * Remove user epub
     * @param userEPUB
     * @return
     */
    private int remove(UserEPUB userEPUB) {
    	return remove(userEPUB.id);
    }
    
    
    /** Clean user epubs linked to the epub
     * @param epub
     * @return count of removed data
     */
    public int remove(EPUBInfo epub){
    	// Deletes this EPUB's links for all users and returns the deleted row count reported by
    	// SQLiteDatabase.delete.
    	return getBDD().delete(TABLE_NAME, COL_EPUB_UID+"=?", new String[]{epub.getUid()});
    }
    
    /**
     * Retrieve user epub record
     * @param userEPUB
     * @return
     */
    public UserEPUB get(UserEPUB userEPUB){
        Cursor cursor = getById(PROJECTION, userEPUB.id);
        return firstCursorToLink(cursor);
    }
    
    /**
     * Get list of epub for user
     * @param uidUser
     * @return
     */
    public List<EPUBInfo> listByUser(String uidUser){
        Cursor cursor = query(null, PROJECTION, COL_USER_UID+"=?", new String[]{uidUser}, null, null, COL_POSITION + " ASC", null);
        
        if(cursor.getCount() == 0){
        	cursor.close();
        	return null;
        }
        List<EPUBInfo> epubs = new ArrayList<EPUBInfo>();
        epubTable.open();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
        	EPUBInfo epub = epubTable.getById(cursor.getString(NUM_COL_EPUB_UID));
        	epub.setSavedContext(new EPUBSavedContext(cursor.getString(NUM_COL_SAVED_CONTEXT)));
        	epub.position = cursor.getInt(NUM_COL_POSITION);
        	epub.status = Status.valueOf(cursor.getString(NUM_COL_STATUS));
        	epub.setLicense(DatabaseHelper.parse(cursor.getString(NUM_COL_LICENSE)));
        	epubs.add(epub);
        	cursor.moveToNext();
        }
        cursor.close();
        epubTable.close();
        return epubs;
    }
    
    /**
     * Update local database with epubs on server
     * @param user
     * @param products products on server
     */
    public void sync(UserDetails user, List<UserProduct> products){    	
    	open();
    	// This must run before epubTable.open below, because listByUser closes epubTable when it
    	// finishes.
    	List<EPUBInfo> userEpubs = listByUser(user.UIDUser);
    	Map<String, EPUBInfo> userEpubsMap = new HashMap<String, EPUBInfo>();
    	if(userEpubs != null){
    		for(EPUBInfo epub : userEpubs){
    			userEpubsMap.put(epub.getUid(), epub);
    		}
    	}
    	if(products != null){
    		epubTable.open();
    		for(UserProduct product : products){
    			EPUBInfo epub = new EPUBInfo(product);
    			// EPUBInfo built from a product lacks local state, so download state, directory,
    			// version and update or remote details are copied from any stored copy found by
    			// EAN before the row is written.
    			EPUBInfo localEpub = EPUBTable.getEpubInfo(Application.getContext(), product.ean);
    			if(localEpub != null){
    				epub.setDownloaded(localEpub.isDownloaded());
    				epub.setDirectory(localEpub.getDirectory());
    				epub.setVersion(localEpub.getVersion());
    				epub.setUpdateUrl(localEpub.getUpdateUrl());
    				epub.setUpdateInfos(localEpub.getUpdateInfos());
    				epub.setUpdateDate(localEpub.getUpdateDate());
    				epub.updateAvailable = localEpub.updateAvailable;
    				epub.setRemoteVersion(localEpub.getRemoteVersion());
    				epub.setRemoteUrl(localEpub.getRemoteUrl());
    				epub.setRemoteDate(localEpub.getRemoteDate());
    				epub.setRemoteInfos(localEpub.getRemoteInfos());
    			}

    			UserEPUB userEpub = get(user, epub);
    			
    			// Removing the entry marks the EPUB as still on the server. Entries left in the
    			// map at the end are the links to delete.
    			if(userEpubsMap.get(epub.getUid()) != null){
    				userEpubsMap.remove(epub.getUid());
    				//Mise à jour de la version
    				epubTable.update(epub);
    				ContentValues values = new ContentValues();
    	        	values.put(UserEPUBTable.COL_LICENSE, format(epub.getLicense()));
    	        	update(userEpub.id, values);
    	        	
    	        	//If user already registerd epub
    	        	addedOnServer(user, epub);
    			}else {
    				// A constraint failure means the EPUB row already exists, for example because
    				// another user owns the book, so the stored row is reloaded and only the link
    				// is inserted.
    				try {
    					epubTable.insert(epub);
    				}catch(SQLiteConstraintException e){
    					epub = epubTable.getById(epub.getUid());
    				}
    				insert(user, epub);
    			}
    		}
    		epubTable.close();
    	}
    	Set<Map.Entry<String, EPUBInfo>> entrySet = userEpubsMap.entrySet();
    	if(entrySet != null){
    		for(Map.Entry<String, EPUBInfo> entry : entrySet){
    			// Each remaining entry is an EPUB the server no longer lists for this user, so its
    			// link is deleted. The EPUB row itself stays.
    			remove(user, entry.getValue());
    		}
    	}
    	close();
    }
    
    /**
     * Curstor to link table query result
     * @param cursor
     * @return
     */
    private List<UserEPUB> cusorToLinks(Cursor cursor){
        if(cursor.getCount() == 0){
        	return null;
        }
        List<UserEPUB> links = new ArrayList<UserEPUB>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
        	links.add(new UserEPUB(userTable, epubTable, cursor));
        	cursor.moveToNext();
        }
        cursor.close();
        return links;
    }
    
    /**
     * Counts the user's link rows. insert uses this count as the next position.
     */
    private int getCount(String uidUser){
    	Cursor cursor = query(null, UserEPUBTable.COL_USER_UID, uidUser);
    	int count = cursor.getCount();
    	cursor.close();
    	return count;
    }

}
