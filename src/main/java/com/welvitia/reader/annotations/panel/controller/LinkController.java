/*
 * Holds the fields of a link annotation and shares `AttachmentFragment` with the attachment panel.
 * A WEB link uses only the url, while every other link type uses ean, page and user uid. `save`
 * and `load` both branch on the link type to pick which fields move between the controller and the
 * `LinkShape`.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.panel.fragment.AbstractPanelFragment;
import com.welvitia.reader.annotations.panel.fragment.AttachmentFragment;
import com.welvitia.reader.annotations.shape.LinkShape;
import com.welvitia.reader.annotations.shape.LinkType;
import com.welvitia.reader.annotations.shape.Shape;

public class LinkController extends AbstractController {

	/**
	 * This defaults to WEB in `init`.
	 */
	protected LinkType linkType;

	protected String title;
	protected String url;

	protected String epubEan;
	protected int page;

	/**
	 * `setUserUid` does not notify, and `load` does not read this field, so it keeps its previous
	 * value across a load.
	 */
	protected String userUid;

	@Override
	protected AbstractPanelFragment newFragment() {
		return AttachmentFragment.newInstance();
	}

	@Override
	protected void init() {
		super.init();
		setLinkType(LinkType.WEB);
	}

	@Override
	protected Shape newShapeInstance() {
		return new LinkShape();
	}

	@Override
	public void save(Shape shape) {
		super.save(shape);

		LinkShape s = (LinkShape) castShape(shape);
		s.setLinkType(getLinkType());
		s.setTitle(getTitle());

		// Only the fields of the chosen branch are written. The other branch's fields on the shape
		// are left as they were.
		if (s.getLinkType() == LinkType.WEB) {
			s.setUrl(getUrl());
		} else {
			s.setEpubEan(getEpubEan());
			s.setPage(getPage());
			s.setUserUid(userUid);
		}
	}

	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public LinkType getLinkType() {
		return linkType;
	}

	public void setLinkType(LinkType linkType) {
		this.linkType = linkType;
		notifyDataChanged();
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

	public String getEpubEan() {
		return epubEan;
	}

	public void setEpubEan(String epubEan) {
		this.epubEan = epubEan;
		notifyDataChanged();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
		notifyDataChanged();
	}

	@Override
	public void load(Shape shape) {
		super.load(shape);

		LinkShape s = (LinkShape) castShape(shape);
		setLinkType(s.getLinkType());
		setTitle(s.getTitle());
		// This branches on the type just taken from the shape. A WEB load leaves ean and page
		// unchanged, and a non-WEB load leaves url unchanged.
		if (getLinkType() == LinkType.WEB) {
			setUrl(s.getUrl());
		} else {
			setEpubEan(s.getEpubEan());
			setPage(s.getPage());
		}
		refreshView();
	}

	@Override
	public int getIconId() {
		return R.drawable.icon_comparator_selected;
	}

	@Override
	public int getTitleId() {
		return R.string.panel_attachment_title;
	}

}
