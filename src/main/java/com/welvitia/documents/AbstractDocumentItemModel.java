/*
 * Base entity for stored documents, mapped to columns through ORMLite field annotations and, for
 * epubUid, to the JSON name "epub" through Gson. Persistence calls (push, remove, duplicate,
 * getCover fallback) go through the manager that each subclass returns from getDataManager.
 * Equality and hashing use only the runtime class and the generated id. doShare builds an HTML
 * body and an attachment list from getShareContent, expanding folders into their contained
 * documents.
 */
package com.welvitia.documents;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.context.folder.FolderItemsManager;
import com.welvitia.db.EPUBTable;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.utils.IntentChooser;
import com.j256.ormlite.field.DatabaseField;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * AbstractDocument represents the chunk that is stored by a {@link AbstractDocumentDataManager}
 */
public abstract class AbstractDocumentItemModel implements Serializable {

    /**
     * Column names for queries. The annotations below use the literal "epubUid" and "position",
     * which match EAPUB_EAN and COL_POSITION.
     */
    public static final String EAPUB_EAN = "epubUid";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String COL_POSITION = "position";

    public static final String USER_UID = "userUid";
    private static final String TAG = "AbstractDocument";

    @DatabaseField(columnName = "epubUid", index = true)
    @SerializedName("epub")
    protected String epubUid;

    /**
     * Assigned by the database on insert and 0 until then, so two unsaved objects of the same
     * class compare equal.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    protected int id;

    @DatabaseField(columnName = "position")
    protected int position;

    /**
     * Nullable link to a folder row, refreshed automatically when this row is loaded.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true, canBeNull = true)
    protected FolderItemModel folder;

    /**
     * Space-separated tags. See setTagSentence.
     */
    @DatabaseField
    protected String tagSentence;

    @DatabaseField(columnName = TITLE)
    protected String title = "";

    @DatabaseField(columnName = USER_UID, index = true)
    protected String userUid;
    /**
     * Not a column, so it is lost after reload. When null, getCover asks the data manager for a
     * thumbnail path.
     */
    private String cover;
    protected Object tag;
    /**
     * transient, so Java serialization skips it and it reads back as false.
     */
    protected transient boolean origin = false;

    public AbstractDocumentItemModel() {
        position = 0;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isOrigin() {
        return origin;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getBookTitle() {
        // Looks up the EPUB by epubUid using the context from ContextService, and returns an empty
        // string when no info is found.
        EPUBInfo epubInfo = EPUBTable.getEpubInfo(ServiceProvider.get(ContextService.class).getContext(), getEpubEan());
        return epubInfo == null ? "" : epubInfo.getTitle();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(final String userUid) {
        this.userUid = userUid;
    }

    public String getEpubEan() {
        return epubUid;
    }

    public void setEpubEan(final String epubUid) {
        this.epubUid = epubUid;
    }

    public FolderItemModel getFolder() {
        return folder;
    }

    public void setFolder(final FolderItemModel folder) {
        this.folder = folder;
    }

    public String getTagSentence() {
        return tagSentence;
    }

    public String getShareContent() {
        // Returning null means there is nothing to share. prepareShareContent skips such items.
        return null;
    }

    public void setTagSentence(final String tagSentence) {
        this.tagSentence = tagSentence;
        if (this.tagSentence != null) {
            // Splits on single spaces, so consecutive spaces produce empty tokens, which are
            // passed to create as well. Every token is sent to the tag data manager on each call.
            for (String tag : this.tagSentence.split(" ")) {
                CoreDataManager.getInstance().getTagDataManager().create(tag);
            }
        }
    }

    /**
     * Copies every stored field except id. The cover field itself is not copied; instead the
     * original's cover file is copied to the file named by this object's getCover().
     */
    public void copy(final AbstractDocumentItemModel original) {
        title = original.title;
        position = original.position;
        folder = original.folder;
        tagSentence = original.tagSentence;
        userUid = original.userUid;
        epubUid = original.epubUid;

        // copy the cover file of the original
        FileInputStream fileItemStream = null;
        FileOutputStream fileOutPut = null;
        try {
            fileItemStream = Application.getContext().openFileInput(original.getCover());
            fileOutPut = Application.getContext().openFileOutput(getCover(), Context.MODE_PRIVATE);
            org.apache.commons.io.IOUtils.copy(fileItemStream, fileOutPut);
        } catch (Exception e) {
            Log.e(TAG, "Cannot copy cover", e);
        } finally {
            // closeQuietly accepts null, so this is still correct when either open call failed.
            IOUtils.closeQuietly(fileItemStream);
            IOUtils.closeQuietly(fileOutPut);
        }
    }

    public abstract String getPrefix();

    public String getCover() {
        if (cover != null) {
            return cover;
        }
        return getDataManager().getThumbnailPathFor(this);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void push() {
        // Updates only the database row. See AbstractDocumentDataManager.push.
        getDataManager().push(this);
    }

    public void remove() {
        // Removes both the row and the manager's cached entry.
        getDataManager().delete(this);
    }

    public abstract AbstractDocumentDataManager getDataManager();

    public AbstractDocumentItemModel duplicate() {
        // Resolved by id through the manager's cache, and returns the newly stored copy.
        return getDataManager().duplicate(id);
    }


    @Override
    public boolean equals(final Object o) {
        boolean ret = false;
        if (o == null) {
            return ret;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof AbstractDocumentItemModel)) {
            return false;
        }
        // Requires the exact same runtime class, so two different subclasses with the same id are
        // never equal.
        if (!getClass().equals(o.getClass())) {
            return false;
        }
        final AbstractDocumentItemModel other = (AbstractDocumentItemModel) o;
        ret = this.id == other.id;
        return ret;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal objects share the same id.
        return id;
    }

    public void doShare(final Context context) {
        String subject = context.getResources().getString(R.string.document_share_subject);
        // Starts from an empty body and an empty attachment list. first becomes the HTML body and
        // second the attachments.
        Pair<String, List<String>> shareContent = prepareShareContent(this, "", new ArrayList<String>());
        IntentChooser.sendHtmlEmail(context, null, subject, shareContent.first, shareContent.second, "Utiliser :");
    }

    private static Pair<String, List<String>> prepareShareContent(AbstractDocumentItemModel item, String message, List<String> attachments) {
        String shareContent = item.getShareContent();
        // Items with null share content add nothing. Capture, page, graphic and recording items go
        // to attachments only, a folder is expanded into a heading plus its contents, and any
        // other type replaces the whole message.
        if (shareContent != null) {
            if (item instanceof CaptureItemEntity
                    || item instanceof PageEntity
                    || item instanceof GraphicItemModel
                    || item instanceof RecordingItemEntity
                    ) {
                // These types go only into the attachments, not into the message.
                attachments.add(shareContent);
            } else if (item instanceof FolderItemModel) {
                message += "<h1><u>Dossier :</u> " + FolderItemModel.escapeHtml(item.getTitle()) + "</h1>\n\n";
                // Loads the folder's documents by the folder id. Inside the folder only
                // GraphicItemModel goes to attachments. For example, a note and a graphic give
                // heading, note content, "\n\n" and one attachment.
                FolderItemsManager manager = new FolderItemsManager(item.getId());
                manager.pullAll();
                for (AbstractDocumentItemModel doc : manager.getItems()) {
                    String s = doc.getShareContent();
                    if (s == null)
                        continue;
                    if (doc instanceof GraphicItemModel) {
                        attachments.add(s);
                    } else {
                        message += s + "\n\n";
                    }
                }
            } else {
                // Replaces rather than appends, so the body holds only this item's content.
                message = shareContent;
            }
        }
        return new Pair<>(message, attachments);
    }
}
