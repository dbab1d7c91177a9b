/*
 * Keeps local user accounts in SQLite, keyed by uid, with profile fields, a connected flag, a
 * token flag and the last connection time in milliseconds. Reads go through PROJECTION, and each
 * row becomes a UserDetails built from the cursor. setConnected first clears the connected flag on
 * every row and then sets it on one user, so getConnected normally sees at most one flagged row.
 * Tokens are written as 0 or 1, and getUsersWithToken selects the value 1. The static
 * getCurrentUser opens a temporary instance to read the connected user.
 */
package com.welvitia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.hereaderepubv2.Application;
import com.dralavio.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserTable extends DatabaseHelper {

	public static final String TABLE_NAME = "users";
	
	public static final String COL_UID = "uid";
    public static final int NUM_COL_UID = 0;
	
	public static final String COL_USERNAME = "username";
    public static final int NUM_COL_USERNAME = 1;
    
    public static final String COL_PASSWORD = "password";
    public static final int NUM_COL_PASSWORD = 2;
    
    public static final String COL_ACCOUNT_TYPE = "account_type";
    public static final int NUMC_COL_ACCOUNT_TYPE = 3;
    
    public static final String COL_FIRST_NAME = "first_name";
    public static final int NUMC_COL_FIRST_NAME = 4;
    
    public static final String COL_LAST_NAME = "last_name";
    public static final int NUMC_COL_LAST_NAME = 5;
    
    public static final String COL_EMAIL = "email";
    public static final int NUM_COL_EMAIL = 6;
    
    public static final String COL_IS_CONNECTED = "is_connected";
    public static final int NUM_COL_IS_CONNECTED = 7;
    
    public static final String COL_LAST_CONNECTED = "last_connected";
    public static final int NUM_COL_LAST_CONNECTED = 8;
    
    public static final String COL_USER_TOKEN = "user_token";
    public static final int NUM_COL_USER_TOKEN = 9;
    
    public static final String COL_ROLE = "role";
    public static final int NUM_COL_ROLE = 10;
    
    public static final String COL_SCHOOL_UAI = "school_uai";
    public static final int NUM_COL_SCHOOL_UAI = 11;
    
    public static final String COL_SECONDARY_SERVER = "secondary_server";
    public static final int NUM_COL_SECONDARY_SERVER = 12;
    
	public static final String CREATE_BDD = 
    "CREATE TABLE " + TABLE_NAME + " ("
        + COL_UID + " TEXT PRIMARY KEY, "
        + COL_USERNAME + " TEXT,"
        + COL_PASSWORD + " TEXT,"
        + COL_ACCOUNT_TYPE + " TEXT,"
        + COL_FIRST_NAME + " TEXT,"
        + COL_LAST_NAME + " TEXT,"
        + COL_EMAIL + " TEXT,"
        + COL_IS_CONNECTED + " INTEGER DEFAULT 0,"
        + COL_LAST_CONNECTED + " INTEGER,"
        + COL_USER_TOKEN + " INTEGER DEFAULT 0,"
        + COL_ROLE + " TEXT,"
        + COL_SCHOOL_UAI + " TEXT,"
        + COL_SECONDARY_SERVER + " TEXT"
    + ");";

	/**
	 * The fixed order here is what the NUM_COL indices describe, and the trailing numbers give
	 * each column's position in the cursor.
	 */
	private final String[] PROJECTION = {
	        COL_UID,                    //0
	        COL_USERNAME,               //1
	        COL_PASSWORD,               //2
            COL_ACCOUNT_TYPE,           //3
			COL_FIRST_NAME,             //4
			COL_LAST_NAME,              //5
			COL_EMAIL,                  //6
			COL_IS_CONNECTED,           //7
			COL_LAST_CONNECTED,         //8
			COL_USER_TOKEN,             //9
			COL_ROLE,                   //10
			COL_SCHOOL_UAI,             //11
			COL_SECONDARY_SERVER        //12
	};
	
	/**
	 * Constructeur
	 * @param context
	 */
	public UserTable(Context context){
		super(context, TABLE_NAME, COL_UID);
	}

	/**
	 * Ajout d'un utilisateur
	 * @param user User details
	 * @return insertion id
	 */
    public long insert(UserDetails user) {    	
    	// The connected and token columns are left at their default of 0. last_connected is
    	// stamped with the current time in milliseconds.
    	ContentValues values = new ContentValues();
    	values.put(COL_UID, SqlUtils.escape(user.UIDUser));
    	values.put(COL_ACCOUNT_TYPE, SqlUtils.escape(user.accountType.name()));
    	values.put(COL_USERNAME, SqlUtils.escape(user.username));
    	values.put(COL_PASSWORD, SqlUtils.escape(user.password));
		values.put(COL_FIRST_NAME, SqlUtils.escape(user.firstName));
		values.put(COL_LAST_NAME, SqlUtils.escape(user.lastName));
		values.put(COL_EMAIL, SqlUtils.escape(user.email));
		values.put(COL_LAST_CONNECTED, new Date().getTime());
		values.put(COL_ROLE, SqlUtils.escape(user.role));
		values.put(COL_SCHOOL_UAI, SqlUtils.escape(user.schoolUAI));
		values.put(COL_SECONDARY_SERVER, SqlUtils.escape(user.secondaryServer));
    	return this.insert(values);
    }
	
	
	/**
	 * Sets the in-memory token count to 0 and persists it. addToken does the same with 1.
	 */
	public void removeToken(UserDetails user){
		user.tokens = 0;
		updateUserTokens(user);
	}

	/**
	 * Update user tokens
	 */
	private void updateUserTokens(UserDetails user){
		// The row is matched by the user's uid, the table's key column.
		ContentValues values = new ContentValues();
		values.put(COL_USER_TOKEN, user.tokens);
		update(user.UIDUser, values);
	}
	
	public void addToken(UserDetails user){
		user.tokens = 1;
		updateUserTokens(user);
	}
	
	
	
	/**
	 * Returns null when no row has this uid.
	 */
	public UserDetails getById(String uidUser){
		Cursor cursor = getById(PROJECTION, uidUser);
		return firstCursorToUser(cursor);
	}
	

	/**
	 * Get a user from the cursor
	 * @param cursor
	 * @return
	 */
	private UserDetails firstCursorToUser(Cursor cursor) {
		// Only the first row is read, and the cursor is closed on both paths.
		if(cursor.getCount() == 0){
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		UserDetails user = new UserDetails(cursor);
		cursor.close();
		return user;
	}

	/** Get connected user **/
	/** This method should return 0 or 1 user **/
	public UserDetails getConnected(){
		// If several rows are flagged, only the first is returned.
		return firstCursorToUser(query(PROJECTION, COL_IS_CONNECTED, 1));
	}

	/**
	 * logout must run first so that every other row is cleared and this user becomes the only
	 * flagged one. The login time is refreshed at the same time.
	 */
	public void setConnected(UserDetails user){
		logout();
		ContentValues values = new ContentValues();
		values.put(COL_IS_CONNECTED, 1);
		values.put(COL_LAST_CONNECTED, new Date().getTime());
		update(user.UIDUser,  values);
	}
	
	/**
	 * Clears the connected flag on every row.
	 */
	public void logout(){
		ContentValues values = new ContentValues();
		values.put(COL_IS_CONNECTED, 0);
		updateAll(values);
	}
	
	/** Get users with tokens **/
	public List<UserDetails> getUsersWithToken(){
		return cusorToUsers(query(PROJECTION, COL_USER_TOKEN, 1));
	}
	
	/**
	 * Create users list from the cursor
	 * @param cursor
	 * @return
	 */
	private List<UserDetails> cusorToUsers(Cursor cursor) {
		// Returns null, not an empty list, when there are no rows. The cursor is closed in both
		// cases.
		if(cursor.getCount() == 0){
			cursor.close();
			return null;
		}
		List<UserDetails> list = new ArrayList<UserDetails>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			list.add(new UserDetails(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}


	/**
	 * getAll returns null for an empty table or a query error, so size() throws
	 * NullPointerException, which is mapped to 0.
	 */
	private int getCount() {
		try {
			return getAll().size();
		}catch(NullPointerException e){
			return 0;
		}
	}

	/**
	 * A SQLiteException is printed and null is returned, which callers cannot tell apart from an
	 * empty table.
	 */
	public List<UserDetails> getAll(){
		try {
			Cursor cursor = queryAll(PROJECTION);
			return cusorToUsers(cursor);
		}catch(SQLiteException e){
			e.printStackTrace();
		}
		return null;
	}
	
	/** Get current connected user **/
	public static UserDetails getCurrentUser(){
		UserTable userTable = new UserTable(Application.getContext());
		try {
			userTable.open();
		}catch(Exception e){
			return null;
		}
		UserDetails currentUser = userTable.getConnected();
		userTable.close();
		return currentUser;
	}
}
