package com.welvitia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.editors.note.NotesModel;
import com.welvitia.user.models.UserAuthentification;
import com.dralavio.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe d'accès à la base de donnée de type <code>Table</code> pour gérer la table
 * <code>notes</code>.
 * <ul>
 * <li>Il propose les méthodes suivantes :
 * <ul>
 * <li>{@link #insert(NotesModel)} : Pour ajouter une <code>note</code> dans la base de données
 * <li>{@link #update(long, NotesModel)} : Pour mettre à jour la <code>note</code> dans la base de données selon
 * une requête où
 * <code>note.Id</code> est égal à celui donné en argument.
 * <li>{@link #update(NotesModel)} : Pour mettre à jour la <code>note</code> donnée en argument dans la base de
 * données selon son identifiant.
 * <li>{@link #getById(int)} : Pour obtenir une <code>note</code> de la base de données selon une requête où
 * <code>note.Id</code> est égal à celui donné en argument.
 * <li>{@link #getAll()} : Pour obtenir toutes les <code>note</code> de l'utilisateur et de l'<code>epub</code>
 * de la table.
 * <li>{@link #getByTitle(String)} : Pour obtenir les <code>note</code> de la base de données selon une requête
 * où
 * <code>note.title</code> correspond à celui donné en argument.
 * <li>{@link #getByParentId(long)} : Pour obtenir les <code>note</code> (hors groupes) de la base de données
 * selon une requête où
 * <code>note.parentId</code> est égal à celui donné en argument.
 * <li>{@link #getTopLevelNotes()} : Pour obtenir toutes les <code> note</code> de la base de données sans
 * parent ainsi que les groupes.
 * </ul>
 * </ul>
 * <br>
 * 
 * @see NotesModel
 */
public class NotesTable extends DatabaseHelper {

  public static final String TABLE_NAME = "notes";

  public static final String COL_ID = "id";
  public static final String COL_TITLE = "title";
  public static final String COL_CONTENT = "content";
  public static final String COL_POSITION = "position";
  public static final String COL_PARENT_ID = "parentId";
  public static final String COL_PARENT_IS_GROUP = "isGroup";
  public static final String COL_USER_UID = "userUid";
  public static final String COL_EPUB_UID = "epubUid";

  /**
   * Positions in PROJECTION, which matches the column order in CREATE_BDD.
   */
  public static final int NUM_COL_ID = 0;
  public static final int NUM_COL_TITLE = 1;
  public static final int NUM_COL_CONTENT = 2;
  public static final int NUM_COL_POSITION = 3;
  public static final int NUM_COL_PARENT_ID = 4;
  public static final int NUM_COL_PARENT_IS_GROUP = 5;
  public static final int NUM_COL_USER_UID = 6;
  public static final int NUM_COL_EPUB_UID = 7;
  private final String[] PROJECTION = {COL_ID, COL_TITLE, COL_CONTENT, COL_POSITION, COL_PARENT_ID, COL_PARENT_IS_GROUP, COL_USER_UID, COL_EPUB_UID};

  /**
   * insert() always stores parentId 0 for a new note. A NULL parentId would match neither
   * parentId==0 nor parentId==n in the queries below, so such rows would never be listed.
   */
  public static final String CREATE_BDD =
    "CREATE TABLE "
    + TABLE_NAME
    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
    + COL_TITLE
    + " TEXT,"
    + COL_CONTENT
    + " TEXT DEFAULT NULL,"
    + COL_POSITION
    + " INTEGER,"
    + COL_PARENT_ID
    + " INTEGER DEFAULT NULL,"
    + COL_PARENT_IS_GROUP
    + " INTEGER DEFAULT 0,"
    + COL_USER_UID
    + " TEXT NOT NULL,"
    + COL_EPUB_UID
    + " TEXT NOT NULL, "
    + "FOREIGN KEY ("
    + COL_USER_UID
    + ") REFERENCES users (uid), "
    + " FOREIGN KEY ("
    + COL_EPUB_UID
    + ") REFERENCES "
    + EPUBTable.TABLE_NAME
    + " ("
    + EPUBTable.COL_UID
    + ") );";
  private final UserAuthentification.UserDetails user;
  private final EPUBInfo epub;

  private final String queryUserEpub;

  /**
   * The connected user is read once here. A later login change is not seen by this instance.
   */
  public NotesTable(Context context, EPUBInfo epub) {
    super(context, TABLE_NAME, COL_ID);
    UserTable ut = new UserTable(context);
    ut.open();
    this.user = ut.getConnected();
    ut.close();
    this.epub = epub;
    // The two placeholders are filled by userEpubArgs in this order: user, then epub.
    this.queryUserEpub = COL_USER_UID + "=? AND " + COL_EPUB_UID + "=?";
  }

  public NotesTable(Context appContext, UserAuthentification.UserDetails user, EPUBInfo epub) {
    super(appContext, TABLE_NAME, COL_ID);
    this.user = user;
    this.epub = epub;
    this.queryUserEpub = COL_USER_UID + "=? AND " + COL_EPUB_UID + "=?";
  }

  private String[] userEpubArgs() {
    return new String[] {user.UIDUser, epub.getUid()};
  }

  private Cursor queryNotes(String selection, String[] selectionArgs, String orderBy) {
    return getBDD().query(TABLE_NAME, PROJECTION, selection, selectionArgs, null, null, orderBy);
  }

  public long insert(NotesModel note) {
    ContentValues values = new ContentValues();
    // The position is assigned before the write, so a new note always goes after every existing
    // note of this user and book.
    note.setPosition(nextPosition());
    values.put(COL_POSITION, note.getPosition());
    values.put(COL_TITLE, SqlUtils.escape(note.getTitle()));
    values.put(COL_CONTENT, SqlUtils.escape(note.getContent()));
    values.put(COL_PARENT_ID, 0);
    // Stores false (0) for a plain note and true (1) for a group.
    values.put(COL_PARENT_IS_GROUP, note.isGroup());
    values.put(COL_USER_UID, SqlUtils.escape(user.UIDUser));
    values.put(COL_EPUB_UID, SqlUtils.escape(epub.getUid()));
    return insert(values);
  }

  /**
   * Highest position plus one, within this user and book. For example, positions 0, 1 and 4 give
   * 5. With no notes, firstCursorToNote returns null, the call throws, and the catch returns 0.
   */
  public int nextPosition() {
    try {
      return firstCursorToNote(queryNotes(queryUserEpub, userEpubArgs(), COL_POSITION + " DESC")).getPosition() + 1;
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Returns null on an empty result, and otherwise builds a note from the first row only.
   */
  private NotesModel firstCursorToNote(Cursor c) {
    // Aucune note dans la bdd
    if (c.getCount() == 0) {
      c.close();
      return null;
    }
    // On convertit le premier élément du Cursor
    c.moveToFirst();
    // Création et retour de la note lue
    NotesModel note = new NotesModel(c, user, epub);
    c.close();
    return note;
  }

  public int update(NotesModel note) {
    return update(note.getId(), note);
  }

  /**
   * Changes title, content, position and parent only. The group flag, user and book stay as
   * stored.
   */
  public int update(long id, NotesModel note) {
    ContentValues values = new ContentValues();
    values.put(COL_TITLE, SqlUtils.escape(note.getTitle()));
    values.put(COL_CONTENT, SqlUtils.escape(note.getContent()));
    values.put(COL_POSITION, note.getPosition());
    values.put(COL_PARENT_ID, note.getParentId());
    return update(Long.valueOf(id), values);
  }

  /**
   * Deletes the notes of every user for this book, not only those of the current user.
   */
  public int removeByEPUB() {
    int removedItems = getBDD().delete(TABLE_NAME, COL_EPUB_UID + "=?", new String[] {epub.getUid()});
    return removedItems;
  }

  public NotesModel getById(int id) {
    return firstCursorToNote(super.getById(PROJECTION, id));
  }

  public List<NotesModel> getByTitle(String title) {
    // LIKE treats % and _ in the title as wildcards. A null title becomes the text "null".
    String[] args = {String.valueOf(title), user.UIDUser, epub.getUid()};
    return cusorToNotes(queryNotes(COL_TITLE + " LIKE ? AND " + queryUserEpub, args, null));
  }

  /**
   * Returns null, not an empty list, when no row matches.
   */
  private List<NotesModel> cusorToNotes(Cursor c) {

    // Aucune correspondance dans la bdd
    if (c.getCount() == 0) {
      c.close();
      return null;
    }
    List<NotesModel> notes = new ArrayList<NotesModel>();
    // On place le curseur sur le premier élément de la requête
    c.moveToFirst();
    // On boucle jusqu'à la dernière ligne et on ajoute toutes les notes dans la
    // liste à chaque itération
    while (!c.isAfterLast()) {
      notes.add(new NotesModel(c, user, epub));
      c.moveToNext();
    }
    // On ferme le curseur
    c.close();

    return notes;
  }

  public List<NotesModel> getByParentId(long parentId) {
    try {
      // parentId is a long and is written into the SQL text directly. Only the user and book are
      // bound. Groups are excluded, and the result is sorted by position.
      return cusorToNotes(queryNotes(COL_PARENT_ID + "==" + parentId + " AND " + COL_PARENT_IS_GROUP + "==0 AND " + queryUserEpub, userEpubArgs(), COL_POSITION));
    } catch (SQLiteException e) {
      e.printStackTrace();
      return null;
    }
  }

  public List<NotesModel> getTopLevelNotes() {
    try {
      // Top level means any note with parent 0 plus every group, whatever its parent, sorted by
      // position.
      Cursor cr = queryNotes("(" + COL_PARENT_ID + "==0 OR " + COL_PARENT_IS_GROUP + "!=0) AND " + queryUserEpub, userEpubArgs(), COL_POSITION);
      return cusorToNotes(cr);
    } catch (SQLiteException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Loads every note just to count them. The null returned for zero notes surfaces here as the
   * caught NullPointerException.
   */
  public int getCount() {
    try {
      return getAll().size();
    } catch (NullPointerException e) {
      // getAll() renvoie null quand il n'y a aucune note
    }
    return 0;
  }

  /**
   * No ORDER BY, so the row order is whatever SQLite returns.
   */
  public List<NotesModel> getAll() {
    try {
      return cusorToNotes(queryNotes(queryUserEpub, userEpubArgs(), null));
    } catch (SQLiteException e) {
      e.printStackTrace();
      return null;
    }
  }

  public UserAuthentification.UserDetails getUser() {
    return user;
  }

  public EPUBInfo getEpub() {
    return epub;
  }
}
