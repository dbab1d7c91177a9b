/*
 * Backs up and restores the connected user's reading data as a UserPreferencesEntity. save()
 * collects book annotations, captures, page contexts, bookmarks and book-linked notes into per-EAN
 * EPUB lists through an EpubDocumentsBuilder. It also collects standalone notes, graphics and
 * folders into a nested personal-document tree. restore() first wipes the existing local data of
 * each kind, then recreates records from the entity, re-renders their cover thumbnails and queues
 * captures with CaptureMakerService. Book, page and capture queries are filtered by the UID of
 * connectedUser, which the constructor loads from UserTable.
 */
package com.welvitia.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.UserTable;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.documents.pagecontext.PageContextDataManager;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.CaptureMakerService;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.database.dao.BookDao;
import com.welvitia.reader.annotations.database.dao.CaptureItemDao;
import com.welvitia.reader.annotations.database.dao.PageDao;
import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.util.ColorUtils;
import com.welvitia.reader.annotations.util.DocumentUtils;
import com.welvitia.sync.converter.Context;
import com.welvitia.sync.converter.ConverterService;
import com.welvitia.sync.converter.ConverterServiceFactory;
import com.welvitia.sync.model.EpubDocument;
import com.welvitia.sync.model.EpubDocumentType;
import com.welvitia.sync.model.EpubDocuments;
import com.welvitia.sync.model.PersonalDocument;
import com.welvitia.sync.model.PersonalDocumentType;
import com.welvitia.sync.model.PersonalFolderDocument;
import com.welvitia.sync.model.UserPreferencesEntity;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.ThumbUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class SyncService {
	
	private final static String TAG = "SyncService";
  /**
   * Set by initConnectedUser. Restore paths stamp its UID on every recreated note, graphic,
   * capture, bookmark and book, so it must be non-null before save or restore runs.
   */
  private UserAuthentification.UserDetails connectedUser;
	/**
	 * Empty anonymous converter Context handed to every converterService call; it holds no state
	 * of its own.
	 */
	private Context context;
	private ConverterService converterService;
	
	/**
	 * Loads the user first, so the service works for whoever was connected when it was constructed
	 * until initConnectedUser is called again.
	 */
	public SyncService() {
		initConnectedUser();
    this.context = new Context() {};
		this.converterService = ConverterServiceFactory.getInstance().getConverterService();
	}
	
	/**
	 * Opens the user table only for this lookup and closes it straight after; the result replaces
	 * any previously loaded user.
	 */
	public void initConnectedUser() {
		final UserTable userTable = new UserTable(Application.getContext());
		userTable.open();
		this.connectedUser = userTable.getConnected();
		userTable.close();
	}
  
  /**
   * The order matters. clearNotes runs once, before both restore steps, because both create notes:
   * restoreEpubs adds book-linked notes and restorePersonalDocuments adds standalone ones.
   * Clearing later would delete the book notes just restored.
   */
  public void restore(UserPreferencesEntity userPreferencesEntity) {
    clearNotes();
    restoreEpubs(userPreferencesEntity.getEpubs());
    restorePersonalDocuments(userPreferencesEntity.getDocuments());
    
    final Handler handler = new Handler(Looper.getMainLooper());
  }
	
	/**
	 * Graphics and folders are wiped first, then the tree is rebuilt from the root with no parent
	 * folder.
	 */
	private void restorePersonalDocuments(List<PersonalDocument> documents) {
		clearDocuments();		
		restorePersonalDocumentsRecursion(documents, null);
	}
	
	/**
	 * Depth-first walk of the document tree; a null or empty list ends that branch, and types
	 * other than FOLDER, FREE and NOTE are skipped. Example: [Folder A [Note n1], Free g1] creates
	 * A with parent null, then n1 with parent A, then g1 with parent null.
	 */
	private void restorePersonalDocumentsRecursion(List<PersonalDocument> documents, FolderItemModel parentFolder) {
		if (documents != null && !documents.isEmpty()) {
			for (PersonalDocument document : documents) {
				if (document.getType() == PersonalDocumentType.FOLDER) {
					final PersonalFolderDocument folderDocument = document.getDocumentFolder();
					FolderItemModel folderItemModel = CoreDataManager.getInstance().getFolderDataManager().create();
					folderItemModel.setFolder(parentFolder);
					folderItemModel.setTitle(document.getTitle());
					folderItemModel.setTagSentence(TagUtils.tagsToString(document.getTags()));
					// Pushed before recursing, so the folder exists before any child that points
					// at it is created.
					folderItemModel.push();
					
					restorePersonalDocumentsRecursion(folderDocument.getDocumentGenerics(), folderItemModel);
				}
				else if(document.getType() == PersonalDocumentType.FREE) {
					GraphicItemModel graphicItemModel = converterService.convertEntityToModel(context, document, GraphicItemModel.class);
					graphicItemModel.setFolder(parentFolder);
					graphicItemModel.setUserUid(connectedUser.UIDUser);
					// The instance returned by the data manager replaces the converted model, and
					// the cover is rendered for that returned instance.
					graphicItemModel = CoreDataManager.getInstance().getGraphicDataManager().create(graphicItemModel);
					createGraphicCover(graphicItemModel);
				}
				else if(document.getType() == PersonalDocumentType.NOTE) {
					NoteItemModel noteItemModel = converterService.convertEntityToModel(context, document, NoteItemModel.class);
					noteItemModel.setFolder(parentFolder);
					noteItemModel.setUserUid(connectedUser.UIDUser);
					CoreDataManager.getInstance().getNoteDataManager().create(noteItemModel);
					createNoteCover(noteItemModel);
				}
			}
		}
	}
	
	/**
	 * Renders the note's HTML content into an off-screen TextView the size of the device viewport,
	 * then saves a snapshot of the view to the note's cover path.
	 */
	private void createNoteCover(NoteItemModel model) {
		final Rect size = EPUBUtils.calculateDeviceViewport();
		final android.content.Context context = Application.getContext();
		final TextView view = (TextView)View.inflate(com.welvitia.hereaderepubv2.Application.getContext(), R.layout.widget_text_shape, null);
		
		final int width = (int)size.width();
		final int height = (int)size.height();
		
		// EXACTLY forces the view to fill the whole viewport whatever the text length, e.g. a
		// 1080x1920 viewport gives a 1080x1920 snapshot.
		final int widthMeasure = android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY);
		final int heightMeasure = android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY);
		view.measure(widthMeasure, heightMeasure);
		view.layout(0, 0, width, height);
		view.setLayoutParams(new ViewGroup.LayoutParams(widthMeasure, heightMeasure));
    view.setText(Html.fromHtml(model.getContent()));
    
		ThumbUtils.saveView(context, view, model.getCover());	
	}
	
	/**
	 * Rebuilds the editor model from the graphic's stored JSON, resolves its background color and
	 * optional portrait image, and renders the page into the cover file.
	 */
	private void createGraphicCover(GraphicItemModel model) {
    final IdenticalContext identityContext = new IdenticalContext();
    final EditorModel editorModel = PageUtils.loadModel(identityContext, model.getJson());
    final int color = ColorUtils.stringToColor(model.getBackgroundColor());
    final int portraitResId = DocumentUtils.findPortraitBackground(model.getBackgroundPortraitUrl()).getPortraitResId();
    Bitmap background = null;
    
    // Android never assigns resource id 0, so 0 means no portrait image; the background then stays
    // null and only the color is used.
    if (portraitResId != 0) {
      background = BitmapFactory.decodeResource(Application.getContext().getResources(), portraitResId);
    }
		EPUBUtils.render(editorModel, background, color, model.getCover());
  }
  
  /**
   * Builds the page's thumbnail from its annotation JSON, passing the single-page flag through to
   * the renderer.
   */
  private void createAnnotationCover(PageEntity model) {
    final IdenticalContext identityContext = new IdenticalContext();
    final EditorModel editorModel = PageUtils.loadModel(identityContext, model.getAnnotation());
    EPUBUtils.renderThumbnail(editorModel, model.getCover(), model.isSinglePage());
  }
	
	/**
	 * Deletes every note, both standalone and book-linked; the loop runs over a copy so that
	 * deletions that change the manager's list cannot break the iteration.
	 */
	private void clearNotes() {
		final List<NoteItemModel> notes = CoreDataManager.getInstance().getNoteDataManager().getItems();
		
		if (notes != null) {
			for (NoteItemModel note : new ArrayList<NoteItemModel>(notes)) {
				CoreDataManager.getInstance().getNoteDataManager().delete(note);
			}
		}
	}
	
	/**
	 * Deletes all graphics and then all folders, again iterating over copies; notes are left to
	 * clearNotes.
	 */
	private void clearDocuments() {
		final List<GraphicItemModel> items = CoreDataManager.getInstance().getGraphicDataManager().getItems();
		final List<FolderItemModel> folders = CoreDataManager.getInstance().getFolderDataManager().getItems();
		
		if (items != null) {
			for (GraphicItemModel item : new ArrayList<GraphicItemModel>(items)) {
				CoreDataManager.getInstance().getGraphicDataManager().delete(item);
			}
		}
		
		if (folders != null) {
			for (FolderItemModel folder : new ArrayList<FolderItemModel>(folders)) {
				CoreDataManager.getInstance().getFolderDataManager().delete(folder);
			}
		}
	}
	
	/**
	 * Clears every EPUB-related store, then dispatches each document by type; unknown types are
	 * ignored. A null epubDocuments list throws at the loop.
	 */
	private void restoreEpubs(List<EpubDocuments> epubDocuments) {
		// clearAnnotations must run before clearBooks because it finds pages and cache directories
		// through the user's book rows.
		clearAnnotations();		
		clearCaptures();
		clearBooks();
		clearBookmarks();
    clearPagecontexts();
		
		for (EpubDocuments documents : epubDocuments) {
			for (EpubDocument document : documents.getDocuments()) {
				final EpubDocumentType type = document.getType();
				
				if (type == EpubDocumentType.ANNOTATION) {
					final PageEntity model = converterService.convertEntityToModel(context, document, PageEntity.class);
					restoreAnnotation(model);
				}
				else if(type == EpubDocumentType.CAPTURE) {
					restoreCapture(document.getCaptureItemEntity());
				}
				else if(type == EpubDocumentType.PAGECONTEXT) {
					// Page contexts need no conversion; they are saved directly as an EAN, key and
					// value triple.
					CoreDataManager.getInstance().getPageContextDataManager().save(document.getPageContext().getEpubEan(), document.getPageContext().getKey(), document.getPageContext().getValue());
				}
        else if(type == EpubDocumentType.BOOKMARK) {
          restoreBookmarks(document.getBookmark());
        }
        else if(type == EpubDocumentType.NOTE) {
          restoreBookNote(converterService.convertEntityToModel(context, document, com.welvitia.documents.note.NoteItemModel.class));
        }
			}
		}
		
		// Runs after the loop, so every capture row restored above is queued in one call.
		createCaptures();
	}

  /**
   * Book-linked note: the UID is stamped, the note is created and its cover rendered, the same as
   * a standalone note but without a folder.
   */
  private void restoreBookNote(com.welvitia.documents.note.NoteItemModel model) {    
    model.setUserUid(connectedUser.UIDUser);
    CoreDataManager.getInstance().getNoteDataManager().create(model);
    createNoteCover(model);
  }
  
  /**
   * Clears all bookmarks without filtering by user.
   */
  private void clearBookmarks() {
    CoreDataManager.getInstance().getBookmarkDataManager().clearAll();
  }
  
  private void restoreBookmarks(BookmarkItemModel model) {
    model.setUserUid(connectedUser.getUIDUser());
    CoreDataManager.getInstance().getBookmarkDataManager().put(model);
  }
  
	/**
	 * Queues every capture of the user, including those restored just now, with
	 * CaptureMakerService. A SQL error is logged and the restore still completes, only without
	 * queued captures.
	 */
	private void createCaptures() {
		try {
			final List<CaptureItemEntity> items = HelperFactory.getHelper().getCaptureItemDao().queryForUser(connectedUser.UIDUser);
			CaptureMakerService.getInstance().add(items);
		} catch (SQLException e) {			
			Log.e(TAG, "Error", e);
		}
	}
  
	private void createAnnotations() {
		try {
			final List<CaptureItemEntity> items = HelperFactory.getHelper().getCaptureItemDao().queryForUser(connectedUser.UIDUser);
			CaptureMakerService.getInstance().add(items);
		} catch (SQLException e) {			
			Log.e(TAG, "Error", e);
		}
	}
	
	/**
	 * Marks the restored capture as origin and inserts it. A failed insert is logged, and the
	 * remaining documents are still restored.
	 */
	private void restoreCapture(CaptureItemEntity model) {
		try {
			final CaptureItemDao dao = HelperFactory.getHelper().getCaptureItemDao();
			model.setUserUid(connectedUser.UIDUser);
    	model.setOrigin(true);
			dao.create(model);
		} catch (SQLException e) {
			Log.e(TAG, "Error", e);
		}
	}
  
	/**
	 * Deletes each capture's image file before removing the rows; captures with null or empty
	 * paths are skipped. If the query throws, nothing is deleted.
	 */
	private void clearCaptures() {
		try {
			final CaptureItemDao dao = HelperFactory.getHelper().getCaptureItemDao();
			final List<CaptureItemEntity> captures = dao.queryForUser(connectedUser.UIDUser);
      
      for (CaptureItemEntity capture : captures) {
        if (!TextUtils.isEmpty(capture.getFilePath())) {
          FileUtils.deleteQuietly(new File(capture.getFilePath()));
        }
      }
      
			dao.delete(captures);
		} catch (SQLException e) {			
			Log.e(TAG, "Error", e);
		}
	}
  
  /**
   * loadAll runs first so getItems covers every stored context; each one is then deleted through
   * the DAO. Any exception is logged and stops the remaining deletions.
   */
  private void clearPagecontexts() {
    try {
      final PageContextDataManager dataManager = CoreDataManager.getInstance().getPageContextDataManager();
      dataManager.loadAll();
      final List<PageContextItemModel> contexts = dataManager.getItems();
      
      for (PageContextItemModel context : contexts) {
        CoreDataManager.getInstance().getPageContextDataManager().getDao().delete(context);
      }
    } catch (Exception e) {
      Log.e(TAG, "Error", e);
    }
  }
  
	/**
	 * Removes the user's book rows; it relies on clearAnnotations having already used them.
	 */
	private void clearBooks() {
		try {
			final BookDao dao = HelperFactory.getHelper().getBookDao();
			final List<BookEntity> books = dao.queryForUser(connectedUser.UIDUser);
			dao.delete(books);
		} catch (SQLException e) {
			Log.e(TAG, "Error", e);
		}
	}
	
	/**
	 * For each of the user's books, deletes its pages and the cached editor directories on disk.
	 */
	private void clearAnnotations() {
		try {
			final PageDao pageDao = HelperFactory.getHelper().getPageDao();
			final BookDao bookDao = HelperFactory.getHelper().getBookDao();
			final List<BookEntity> books = bookDao.queryForUser(connectedUser.UIDUser);
			
			for (BookEntity book : books) {
				pageDao.deleteForBook(book);
        clearAnnotationCache(book);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error", e);
		}
	}
  
  // Deletes every "editor" directory found under the book's EPUB root directory.
  private void clearAnnotationCache(BookEntity book) {
    // NotFileFilter(TrueFileFilter) rejects every plain file while DirectoryFileFilter recurses
    // into all subdirectories, so the collection holds the root and every nested directory, e.g.
    // root, root/OEBPS and root/OEBPS/editor.
    final Collection<File> files = FileUtils.listFilesAndDirs(EPUBManager.getEpubRootDirectory(book.getEan()),
        new NotFileFilter(TrueFileFilter.INSTANCE), DirectoryFileFilter.DIRECTORY);
  
    // Removes non-matching entries from the collection in place; the name must equal "editor"
    // exactly, case included.
    CollectionUtils.filter(files,
        new Predicate<File>() {
          @Override
          public boolean evaluate(File file) {
            return file.getName().equals("editor");
          }
        } 
    );
    
    // deleteQuietly removes each directory with its contents and swallows any failure.
    for (File cacheFolder : files) {
      FileUtils.deleteQuietly(cacheFolder);
    }
  }
	
	/**
	 * Stamps the page's book with the user, lets createIfBookNotExists return the stored book row,
	 * and links the page to that returned book before inserting it. A SQL error skips both the
	 * insert and the cover.
	 */
	private void restoreAnnotation(PageEntity model) {
		try {
			final PageDao pageDao = HelperFactory.getHelper().getPageDao();			
			
			final BookDao bookDao = HelperFactory.getHelper().getBookDao();
			BookEntity book = model.getBook();
			book.setUserId(connectedUser.UIDUser);
			book = bookDao.createIfBookNotExists(book);
			model.setBook(book);
			
			pageDao.create(model);
      createAnnotationCover(model);
		} catch (SQLException e) {
			Log.e(TAG, "Error", e);
		}	
	}
  
	/**
	 * The device label joins model and build id with a space, e.g. model "M1" and id "B2" give "M1
	 * B2".
	 */
	public UserPreferencesEntity save() {
		final UserPreferencesEntity userPreferencesEntity = new UserPreferencesEntity();		
		userPreferencesEntity.setDate(new Date());
    userPreferencesEntity.setDevice(String.format("%s %s", Build.MODEL, Build.ID));
		userPreferencesEntity.setEpubs(createEpubsList());
		userPreferencesEntity.setDocuments(createDocumentsList());
		
		return userPreferencesEntity;		
	}
	
	/**
	 * Each step adds (EAN, document) pairs to one builder in a fixed order: annotations, captures,
	 * page contexts, bookmarks and book notes. build() then produces the list.
	 */
	private List<EpubDocuments> createEpubsList() {
		final EpubDocumentsBuilder builder = new EpubDocumentsBuilder();
		
		saveBooks(builder);
		saveCaptures(builder);
    savePagecontexts(builder);
    saveBookmarks(builder);
    saveBookNotes(builder);
		
		return builder.build();
	}
	
	/**
	 * Only notes and graphics without an EAN go here. Items inside a folder are added to a
	 * PersonalFolderDocument looked up by FolderItemModel and created on demand. The folder loop
	 * later wraps that same instance, so children added earlier are kept. Example: note n in
	 * folder F, with F at the root. The note loop creates an entry for F and adds n to it; the
	 * folder loop finds that entry, wraps it and adds it to the root list.
	 */
	private List<PersonalDocument> createDocumentsList() {
		final List<PersonalDocument> documents = new ArrayList<PersonalDocument>();
		Map<FolderItemModel, PersonalFolderDocument> folders = new HashMap<FolderItemModel, PersonalFolderDocument>();
		
		final List<NoteItemModel> notes = CoreDataManager.getInstance().getNoteDataManager().getItems();
		final List<GraphicItemModel> graphics = CoreDataManager.getInstance().getGraphicDataManager().getItems();
		final List<FolderItemModel> myFolders = CoreDataManager.getInstance().getFolderDataManager().getItems();		
		
		if (notes != null) {
			for (NoteItemModel model : notes) {
				// A null EAN marks a standalone note; notes with an EAN are saved by
				// saveBookNotes, so each note lands in exactly one list.
				if (model.getEpubEan() == null) {
					final PersonalDocument document = converterService.convertModelToEntity(context, model, PersonalDocument.class);
          if (model.getFolder() == null) {
            documents.add(document);
          }
          else {
            PersonalFolderDocument folder = folders.get(model.getFolder());
            if (folder == null) {
              folder = new PersonalFolderDocument();
              folder.setDescription(model.getFolder().getDescription());
              folders.put(model.getFolder(), folder);
            }
            
            folder.addDocument(document);
          }
				}
			}
		}
		
		if (graphics != null) {
			for (GraphicItemModel model : graphics) {
				if (model.getEpubEan() == null) {
					final PersonalDocument document = converterService.convertModelToEntity(context, model, PersonalDocument.class);
          if (model.getFolder() == null) {
            documents.add(document);
          }
          else {
            PersonalFolderDocument folder = folders.get(model.getFolder());
            if (folder == null) {
              folder = new PersonalFolderDocument();
              folder.setDescription(model.getFolder().getDescription());
              folders.put(model.getFolder(), folder);
            }
            
            folder.addDocument(document);
          }
				}
			}
		}
		
		if (myFolders != null) {
			for (FolderItemModel model : myFolders) {
				// The entry may already exist, filled by notes, graphics or child folders
				// processed earlier.
				PersonalFolderDocument folder = folders.get(model);
				if (folder == null) {
					folder = new PersonalFolderDocument();
					folder.setDescription(model.getDescription());
					folders.put(model, folder);
				}
				
				final PersonalDocument document = createFolderDocument(folder, model);
				
				if (model.getFolder() == null) {
				  documents.add(document);
				}
				else {
				  // If the parent folder has not been visited yet, a placeholder entry is created;
				  // the parent's own iteration later finds and wraps it. This keeps nesting
				  // correct in any iteration order.
				  PersonalFolderDocument parentFolder = folders.get(model.getFolder());
				  if (parentFolder == null) {
				    parentFolder = new PersonalFolderDocument();
				    parentFolder.setDescription(model.getFolder().getDescription());
				    folders.put(model.getFolder(), parentFolder);
				  }
				  
				  parentFolder.addDocument(document);
				}
			}
		}
		
		return documents;
	}
	
	/**
	 * Saves annotations book by book; a SQL error stops the remaining books.
	 */
	private void saveBooks(EpubDocumentsBuilder builder) {
		try {
			final BookDao bookDao = HelperFactory.getHelper().getBookDao();
			final List<BookEntity> books = bookDao.queryForUser(connectedUser.UIDUser);
			
			for (BookEntity book : books) {
				saveBookAnnotations(book, builder);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error", e);
		}
	}
	
	/**
	 * Each capture is wrapped as-is and grouped under its own EAN.
	 */
	private void saveCaptures(EpubDocumentsBuilder builder) {
		try {
      final List<CaptureItemEntity> items = HelperFactory.getHelper().getCaptureItemDao().queryForUser(connectedUser.UIDUser);

			for (CaptureItemEntity item : items) {
				final EpubDocument document = new EpubDocument(item);				
				builder.add(item.getEpubEan(), document);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Error", e);
		}
	}
  
	/**
	 * loadAll runs first so getItems returns every stored page context rather than only those
	 * already loaded.
	 */
	private void savePagecontexts(EpubDocumentsBuilder builder) {
		final PageContextDataManager dataManager = CoreDataManager.getInstance().getPageContextDataManager();
    dataManager.loadAll();      
		final List<PageContextItemModel> contexts = dataManager.getItems();
    
		for (PageContextItemModel context : contexts) {
			final EpubDocument document = new EpubDocument(context);				
			builder.add(context.getEpubEan(), document);
		}
	}

  private void saveBookmarks(EpubDocumentsBuilder builder) {
		final List<BookmarkItemModel> items = CoreDataManager.getInstance().getBookmarkDataManager().getItems();
    
		if (items != null) {
			for (BookmarkItemModel item : items) {
				final EpubDocument document = new EpubDocument(item);
				builder.add(item.getEpubEan(), document);
			}
		}
  }
  
  /**
   * Keeps only notes with an EAN, the complement of the filter in createDocumentsList.
   */
  private void saveBookNotes(EpubDocumentsBuilder builder) {
    final List<NoteItemModel> notes = CoreDataManager.getInstance().getNoteDataManager().getItems();
    
    if (notes != null) {
      for (NoteItemModel note : notes) {
        if (note.getEpubEan() != null) {
          final EpubDocument document = converterService.convertModelToEntity(context, note, EpubDocument.class);
          builder.add(note.getEpubEan(), document);
        }
      }
    }
  }
	
	/**
	 * Wraps a folder's child collection as a FOLDER document; a null tag sentence gives null tags.
	 */
	private PersonalDocument createFolderDocument(PersonalFolderDocument folder, FolderItemModel folderModel) {
		final PersonalDocument document = new PersonalDocument();

		document.setDocumentFolder(folder);
		document.setTitle(folderModel.getTitle());
		document.setType(PersonalDocumentType.FOLDER);
		document.setTags(TagUtils.stringToTags(folderModel.getTagSentence()));
		
		return document;
	}
	
	/**
	 * Each page's book is refreshed from the database before conversion so the converter sees its
	 * stored fields; pages are grouped under the outer book's EAN.
	 */
	private void saveBookAnnotations(BookEntity book, EpubDocumentsBuilder builder) throws SQLException {
		final PageDao pageDao = HelperFactory.getHelper().getPageDao();
		final BookDao bookDao = HelperFactory.getHelper().getBookDao();		
		final List<PageEntity> pages = pageDao.queryForBook(book);
		
		for (PageEntity page : pages) {			
			bookDao.refresh(page.getBook());
			final EpubDocument document = converterService.convertModelToEntity(context, page, EpubDocument.class);
			builder.add(book.getEan(), document);
		}
	}
}
