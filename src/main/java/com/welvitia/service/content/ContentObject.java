package com.welvitia.service.content;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitia.db.ContentTable;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.service.webplugin.Plugin;
import com.welvitia.utils.Logger;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * One content exchanged with the JavaScript bridge, as JSON:
 * {"title", "ean", "id", "source", "type", "bookTitle", "contentType", "url", "data": {...},
 * "user"}.
 * <p>
 * contentType is one of the supported types. Content whose source is "hermione" belongs to the
 * web application and is stored as it is in the contents table; any other content maps to the
 * app's own documents (bookmarks, page contexts, captures, recordings, annotations), which read
 * their values from data.
 */
public class ContentObject {

    public static final String TYPE_ALL = "all";
    public static final String TYPE_CONTEXT = "context";
    public static final String TYPE_BOOKMARK = "bookmark";
    public static final String TYPE_DOCUMENT = "document";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_ANNOTATION = "annotation";

    private static final List<String> SUPPORTED_TYPES = Arrays.asList(
            TYPE_ALL, TYPE_CONTEXT, TYPE_BOOKMARK, TYPE_DOCUMENT, TYPE_AUDIO, TYPE_ANNOTATION);

    private String title;
    private String ean;
    private String id;
    private String source;
    private String type;
    private String bookTitle;
    private String contentType;
    private String url;
    private JsonObject data;
    private String user;

    /**
     * Reads one row of the contents table, in ContentTable's projection order. The stored data
     * text is parsed back into the data object.
     */
    public ContentObject(Cursor cursor) {
        title = cursor.getString(ContentTable.NUM_COL_TITLE);
        ean = cursor.getString(ContentTable.NUM_COL_EAN);
        id = cursor.getString(ContentTable.NUM_COL_ID);
        source = cursor.getString(ContentTable.NUM_COL_SOURCE);
        type = cursor.getString(ContentTable.NUM_COL_TYPE);
        bookTitle = cursor.getString(ContentTable.NUM_COL_BOOK_TITLE);
        contentType = cursor.getString(ContentTable.NUM_COL_CONTENT_TYPE);
        url = cursor.getString(ContentTable.NUM_COL_URL);
        data = parseData(cursor.getString(ContentTable.NUM_COL_DATA));
        user = cursor.getString(ContentTable.NUM_COL_USER);
    }

    /**
     * A page context: id is its key, data.value its value.
     */
    public ContentObject(PageContextItemModel pageContext) {
        fromDocument(TYPE_CONTEXT, pageContext.getKey(), pageContext.getTitle(), pageContext.getEpubEan(),
                pageContext.getBookTitle(), pageContext.getUserUid());
        data.addProperty("value", pageContext.getValue());
    }

    /**
     * A resource bookmark has source "resource" and the resource id as id; a page bookmark has the
     * bookmark's source and the one-based page number as id. data.pageId is the one-based page.
     */
    public ContentObject(BookmarkItemModel bookmark) {
        int pageId = bookmark.getPageIndex() + 1;
        if (bookmark.getRessource() != null) {
            fromDocument(TYPE_BOOKMARK, bookmark.getRessource().id, bookmark.getTitle(), bookmark.getEpubEan(),
                    bookmark.getBookTitle(), bookmark.getUserUid());
            source = "resource";
        } else {
            fromDocument(TYPE_BOOKMARK, String.valueOf(pageId), bookmark.getTitle(), bookmark.getEpubEan(),
                    bookmark.getBookTitle(), bookmark.getUserUid());
            source = bookmark.getSource();
        }
        data.addProperty("pageId", pageId);
    }

    /**
     * A capture is a "document" of type "capture"; url points at the image file.
     */
    public ContentObject(CaptureItemEntity capture) {
        fromDocument(TYPE_DOCUMENT, String.valueOf(capture.getId()), capture.getTitle(), capture.getEpubEan(),
                capture.getBookTitle(), capture.getUserUid());
        type = "capture";
        url = capture.getFilePath() == null ? null : Uri.fromFile(new File(capture.getFilePath())).toString();
        data.addProperty("pageId", capture.getPage() + 1);
    }

    /**
     * A recording is a "document" of type "audio"; url points at the sound file.
     */
    public ContentObject(RecordingItemEntity recording) {
        fromDocument(TYPE_DOCUMENT, String.valueOf(recording.getId()), recording.getTitle(), recording.getEpubEan(),
                recording.getBookTitle(), recording.getUserUid());
        type = TYPE_AUDIO;
        url = recording.getFilePath() == null ? null : Uri.fromFile(new File(recording.getFilePath())).toString();
        data.addProperty("pageId", recording.getPage() + 1);
    }

    /**
     * An annotation of one page or of a double page; the page numbers are the zero-based ones the
     * annotation is stored with, and androidsecondPage is left out for a single page.
     */
    public ContentObject(PageEntity page) {
        fromDocument(TYPE_ANNOTATION, String.valueOf(page.getId()), page.getTitle(), page.getEpubEan(),
                page.getBookTitle(), page.getUserUid());
        data.addProperty("androidannotation", page.getAnnotation());
        data.addProperty("androidfirstPage", page.getFirstPage());
        if (!page.isSinglePage()) {
            data.addProperty("androidsecondPage", page.getSecondPage());
        }
        data.addProperty("androidisSinglePage", page.isSinglePage());
    }

    private void fromDocument(String contentType, String id, String title, String ean, String bookTitle, String user) {
        this.contentType = contentType;
        this.id = id;
        this.title = title;
        this.ean = ean;
        this.bookTitle = bookTitle;
        this.user = user;
        this.data = new JsonObject();
    }

    /**
     * Returns null for blank or unreadable JSON.
     */
    public static ContentObject fromJson(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }

        try {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, ContentObject.class);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * "all", "context", "bookmark", "document", "audio" and "annotation" are supported.
     */
    public static boolean isSupported(String contentType) {
        return SUPPORTED_TYPES.contains(contentType);
    }

    /**
     * Identity of the content in the contents table, derived from its content type, type, book and
     * id, so the same content always gets the same key (user and data are not part of it).
     */
    public String UUID() {
        String identity = contentType + "/" + type + "/" + ean + "/" + id;
        return java.util.UUID.nameUUIDFromBytes(identity.getBytes(Charset.forName("UTF-8"))).toString();
    }

    public boolean isHermioneContent() {
        return Plugin.HERMIONE.equalsIgnoreCase(source);
    }

    public boolean isContentTypeOf(String contentType) {
        return contentType.equalsIgnoreCase(this.contentType);
    }

    public boolean isTypeOf(String type) {
        return type.equalsIgnoreCase(this.type);
    }

    /**
     * Inserts the content, or updates the row that has the same UUID.
     */
    public void save() {
        ContentTable.save(this);
    }

    /**
     * Removes the row that has the same UUID.
     */
    public boolean delete() {
        return ContentTable.delete(this);
    }

    /**
     * The data value as text: a JSON object or array as its JSON. Null when absent.
     */
    public String getDataValue(String key) {
        JsonElement element = getData(key);
        if (element == null) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * A number, or a string holding one; -1 when absent or not a number.
     */
    public int getDataIntValue(String key) {
        JsonElement element = getData(key);
        if (element == null || !element.isJsonPrimitive()) {
            return -1;
        }
        return getIntValue(element.getAsString());
    }

    /**
     * true or "true"; false otherwise, and when absent.
     */
    public boolean getDataBoolValue(String key) {
        JsonElement element = getData(key);
        if (element == null || !element.isJsonPrimitive()) {
            return false;
        }
        return element.getAsBoolean();
    }

    private JsonElement getData(String key) {
        if (data == null || !data.has(key) || data.get(key).isJsonNull()) {
            return null;
        }
        return data.get(key);
    }

    /**
     * Parses an integer ("12" gives 12); -1 when null or not an integer.
     */
    public int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The data object as JSON text, as the contents table stores it.
     */
    public String getRawData() {
        return data == null ? null : data.toString();
    }

    private static JsonObject parseData(String rawData) {
        if (rawData == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(rawData);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getEan() {
        return ean;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getContentType() {
        return contentType;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
