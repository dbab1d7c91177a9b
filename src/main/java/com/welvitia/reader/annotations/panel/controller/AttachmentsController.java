/*
 * Backs the attachment panel, which holds either a document item (bookmark, page or capture) in
 * `entity` or a bare web link made of `ean`, `title` and `url`. `newShapeInstance` picks the shape
 * type from whichever state is set. `save` copies that state into a `LinkShape` or
 * `ResourceShape`, and `load` rebuilds it from a shape, querying the annotation database for
 * bookmark, page and resource links. `isSavable` tells whether the current state fits a given
 * shape. Setters call `notifyDataChanged` so the panel sees each change, and `load` ends with a
 * single `refreshView`.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.context.bookswithdocument.BookItem;
import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.dao.BookDao;
import com.welvitia.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.reader.annotations.database.dao.PageDao;
import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.AttachmentFragment;
import com.welvitia.reader.annotations.shape.CaptureShape;
import com.welvitia.reader.annotations.shape.LinkShape;
import com.welvitia.reader.annotations.shape.LinkType;
import com.welvitia.reader.annotations.shape.ResourceShape;
import com.welvitia.reader.annotations.shape.Shape;

import java.sql.SQLException;

public class AttachmentsController extends AbstractController {
	
	/**
	 * When non-null, this takes precedence over `ean`, `title` and `url` in `getEan`,
	 * `newShapeInstance` and `save`.
	 */
	private AbstractDocumentItemModel entity;
	
	/**
	 * These three describe a web link and are read by `save` only while `entity` is null.
	 */
	private String ean;
	private String title;
	private String url;
	
	public AbstractDocumentItemModel getEntity() {
		return entity;
	}
	
	@Override
	public String getEan() {
		// The entity's epub ean wins, so a stale `ean` field is ignored while an entity is held.
		if (entity != null) {
			return entity.getEpubEan();
		} else {
			return ean;
		}
	}

	/**
	 * Unlike the title and url setters, this does not call `notifyDataChanged`.
	 */
	public void setEan(String ean) {
		this.ean = ean;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		notifyDataChanged();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		notifyDataChanged();
	}

	public void setEntity(AbstractDocumentItemModel entity) {
		this.entity = entity;
		notifyDataChanged();
	}

	@Override
	protected AbstractPanelFragment newFragment() {
		return AttachmentFragment.newInstance();
	}

	@Override
	protected void init() {
		super.init();
	}
	
	@Override
	protected Shape newShapeInstance() {
		// A bookmark carrying a resource gives a `ResourceShape` and any other entity gives a
		// `LinkShape`. With no entity, a link shape is made only when both title and url are set;
		// otherwise the result is null.
		if (entity != null) {
			if (entity instanceof BookmarkItemModel && ((BookmarkItemModel) entity).getRessource() != null) {
				return new ResourceShape();
			} else {
				return new LinkShape();
			}
		} else {
			if (title != null && url != null) {
				return new LinkShape();
			} else {
				return null;
			}
		}
	}

	@Override
	public void save(Shape shape) {
		// Base fields are written first, and the link or resource fields are layered on top.
		super.save(shape);

		if (shape instanceof LinkShape) {
			LinkShape s = (LinkShape) shape;

			if (entity != null) {
				s.setUserUid(entity.getUserUid());

				// An entity of any other class leaves the link type as the shape already had it,
				// but title, ean and id are still copied below.
				if (entity instanceof BookmarkItemModel) {
					s.setPage(((BookmarkItemModel) entity).getPageIndex());
					s.setLinkType(LinkType.EPUB);
				} else if (entity instanceof PageEntity) {
					s.setLinkType(LinkType.ANNOTATION);
					
					s.setPage(((PageEntity) entity).getFirstPage());

					// The second page is written only for a double page. `load` reads a negative
					// second page as a single page.
					if (!((PageEntity) entity).isSinglePage()) {
						s.setSecondPage(((PageEntity) entity).getSecondPage());
					}
				} else if (entity instanceof CaptureItemEntity) {
					s.setLinkType(LinkType.CAPTURE);
					s.setUrl(((CaptureItemEntity) entity).getFilePath());
				}

				s.setTitle(entity.getTitle());
				s.setEpubEan(entity.getEpubEan());
				s.setId(entity.getId());
			} else {
				// With no entity, the link is a web link built from the three plain fields.
				s.setLinkType(LinkType.WEB);
				s.setEpubEan(ean);
				s.setTitle(title);
				s.setUrl(url);
			}
		} else if (shape instanceof ResourceShape) {
			ResourceShape s = (ResourceShape) shape;
			// `newShapeInstance` returns a `ResourceShape` only when `entity` is a
			// `BookmarkItemModel` with a resource, and both this cast and the `getRessource()`
			// reads below depend on that.
			BookmarkItemModel bmiEntity = (BookmarkItemModel) this.entity;
			// A new `ResourceItemEntity` is built on each save from the bookmark's resource
			// fields.
			ResourceItemEntity resEntity = new ResourceItemEntity();
			
			resEntity.setTitle(bmiEntity.getRessource().titre);
			resEntity.setEpubEan(bmiEntity.getEpubEan());
			resEntity.setUserUid(bmiEntity.getUserUid());
			resEntity.setResourceId(bmiEntity.getRessource().id);
			resEntity.setResourceType(bmiEntity.getRessource().getType());
			resEntity.setResourceNature(bmiEntity.getRessource().getNature());
			resEntity.setResourceHref(bmiEntity.getRessource().href);
			resEntity.setResourceVignette(bmiEntity.getRessource().vignette);

			s.setEntity(resEntity);
		}
	}

	@Override
	public void load(Shape shape) {
		super.load(shape);
		// `entity` is cleared first, so if the shape matches no branch or a query throws, the
		// controller ends with no entity and works as a web-link panel.
		entity = null;

		if (shape instanceof LinkShape) {
			LinkShape s = (LinkShape) shape;

			switch(s.getLinkType()) {
				case EPUB:
					try {
						// The book is looked up by ean to get its epub uid, and the bookmark is
						// then found by page and that uid.
						BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
						BookItem item = BooksItemsManager.getInstance().getBook(s.getEpubEan());
						
						entity = dao.query(s.getPage(), item.getEpubUid());
					} catch (SQLException e) {
						// On `SQLException`, the trace is printed and `entity` stays null.
						e.printStackTrace();
					}
					break;
				case WEB:
					// These go through the setters, so each one notifies; `entity` stays null.
					setEan(s.getEpubEan());
					setTitle(s.getTitle());
					setUrl(s.getUrl());
					break;
				case ANNOTATION:
					PageEntity pageEntity = new PageEntity();
					pageEntity.setFirstPage(s.getPage());
		
					// For example, a second page of -1 gives a single page, while 4 gives a double
					// page whose second page is 4.
					if (s.getSecondPage() < 0) {
						pageEntity.setSinglePage(true);
					} else {
						pageEntity.setSinglePage(false);
						pageEntity.setSecondPage(s.getSecondPage());
					}
		
					// The book is found by ean and user id, and the page is then queried within
					// that book.
					BookEntity bookEntity = new BookEntity();
					bookEntity.setEan(s.getEpubEan());
					bookEntity.setUserId(s.getUserUid());
		
					try {
						BookDao bookDao = HelperFactory.getHelper().getBookDao();
						PageDao pageDao = HelperFactory.getHelper().getPageDao();

						pageEntity.setBook(bookDao.queryBook(bookEntity));
						entity = pageDao.queryPage(pageEntity);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				break;
				case CAPTURE:
					// A capture is rebuilt from the shape's own fields without any database
					// access.
					CaptureItemEntity captEntity = new CaptureItemEntity();

					captEntity.setTitle(s.getTitle());
					captEntity.setEpubEan(s.getEpubEan());
					captEntity.setUserUid(s.getUserUid());
					captEntity.setFilePath(s.getUrl());
					captEntity.setId(s.getId());

					entity = captEntity;
				break;
				default:
				break;
			}
		} else if (shape instanceof ResourceShape) {
			ResourceShape s = (ResourceShape) shape;
			ResourceItemEntity resEntity = s.getEntity();

			try {
				BookmarkItemDao dao = HelperFactory.getHelper().getBookmarkItemDao();
				// The bookmark is found by the resource id and the book's epub uid, with `false`
				// passed as the third argument.
				BookItem item = BooksItemsManager.getInstance().getBook(resEntity.getEpubEan());

				entity = dao.query(resEntity.getResourceId(), item.getEpubUid(), false);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		refreshView();
	}

	@Override
	public boolean isSavable(Shape shape) {
		// With no entity, only a `LinkShape` (the web-link case) can be saved. Otherwise the shape
		// must match the entity: a capture shape needs a capture, a link shape needs a bookmark,
		// page or capture, and a resource shape needs a bookmark.
		if (entity == null) {
			return shape instanceof LinkShape;
		} else {
			return (shape instanceof CaptureShape			&& entity instanceof CaptureItemEntity)
				|| (shape instanceof LinkShape				&& (entity instanceof BookmarkItemModel
						|| entity instanceof PageEntity || entity instanceof CaptureItemEntity))
				|| (shape instanceof ResourceShape			&& entity instanceof BookmarkItemModel);
		}
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_attachment_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_attachment_title;
	}

}
