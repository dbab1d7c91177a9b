/*
 * Describes one resource of a book, mapped from a ressource element, and provides lookup, file
 * location and sharing for it. find asks the resource data store first and only then scans the
 * ressources list held by the EPUBManager. getType turns the type string into the Type enum.
 * isAttachable, isDownloadable and getDownloadFile combine that type with the share values to
 * decide whether a file can go with a mail or be downloaded. share builds an app link and a web
 * link and hands them to IntentChooser for an HTML mail.
 */
package com.welvitia.v9.legacy.EPUB.parser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.shared.Application;
import com.welvitia.v9.utils.IntentChooser;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

@XStreamAlias("ressource")
public class EPUBRessource
{
	public enum Type
	{
		audio,
		image,
		html,
		pdf,
		ud,
		video,
		file,
		web,
		url,
		fichier,
		lienWeb
	}

	public enum Nature
	{
		animation,
		exercice,
		other
	}

	private static final Pattern PAGE_PATTERN = Pattern.compile("Page_(.*)");
	/**
	 * These are the candidate extensions for getDownloadFile, tried in this order, so a .zip
	 * beside a page is chosen over a .pdf with the same name.
	 */
	static final String[] extensions = { ".zip", ".jpg", ".pdf", ".mp4", ".mp3" };

	@XStreamAlias("type")
	@XStreamAsAttribute
	public String type;

	@XStreamAlias("id")
	@XStreamAsAttribute
	public String id;

	@XStreamAlias("href")
	@XStreamAsAttribute
	public String href;

	@XStreamAlias("vignette")
	@XStreamAsAttribute
	public String vignette;

	@XStreamAlias("nature")
	public String nature;

	@XStreamAlias("lien-page")
	@XStreamAsAttribute
	public String lienPage;

	@XStreamAlias("shares")
	public List<EPUBReaderRessourceShare> shares;

	@XStreamAlias("titre")
	public String titre = "";

	@XStreamAlias("legende")
	public String legende = "";

	@XStreamAlias("domaine")
	public String domaine = "";

	@XStreamAlias("sous-domaine")
	public String sousDomaine = "";

	@XStreamAlias("competence")
	public String competence = "";

	@XStreamAlias("mots-cles")
	public List<EPUBReaderRessourceMot> motsCles;

	public static EPUBRessource find(EPUBManager epubManager, String id)
	{
		if (id == null)
		{
			return null;
		}

		if (epubManager == null)
		{
			return null;
		}

		// The stored resource, keyed by the book's EAN and the id, takes precedence, and the
		// parsed ressources list is only scanned when the store has no match.
		EPUBRessource ressource = CoreDataManager.getInstance().getResourceDataManager().findResource(epubManager.getEpub().getEAN(), id);

		if (ressource == null)
		{
			Log.d(EPUBRessource.class.getCanonicalName(), "load from xml");
			ressource = find(epubManager.getEpubRessources(), id);
		}
		return ressource;
	}

	private static EPUBRessource find(EPUBRessources epubRessources, String id)
	{
		return epubRessources == null ? null : find(epubRessources.ressources, id);
	}

	private static EPUBRessource find(List<EPUBRessource> epubRessources, String id)
	{
		if (epubRessources != null)
		{
			for (EPUBRessource e : epubRessources)
			{
				// The scan returns the first resource whose id equals the requested one; id is not
				// null here because the public find returns early for null.
				if (e.id.equals(id))
				{
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Return the file corresponding to the resource using the EPUBManager given: if the path points directly to the resource file return that file, otherwise
	 * returns a File corresponding to the path relative to the package document of the EPUB
	 *
	 * @param epubManager
	 *            to the book containing the resource
	 * @param path
	 *            points to the resource file
	 * @return File corresponding to the path
	 */
	public static File getResourceFile(EPUBManager epubManager, String path)
	{
		if (path == null)
		{
			return null;
		}
		if (path.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath()))
		{
			return new File(path);
		}
		else
		{
			return new File(epubManager.getEpubPackageDocument().getRootDirectory(), path);
		}
	}

	public static void share(Context context, String epubId, int page, String resourceId, String filePath)
	{
		final String androidLink = getResourceAndroidUri(epubId, page, resourceId).toString();
		final String internetLink = getResourceBrowserUri(epubId, page, resourceId).toString();

		final List<String> recipientsEmails = new ArrayList<String>();
		// The file path is only added to the list passed to sendHtmlEmail when it is non-empty, so
		// a resource without a file sends just the links.
		if (!TextUtils.isEmpty(filePath))
		{
			recipientsEmails.add(filePath);
		}

		final String emailSubject = context.getString(R.string.resource_share_subject);
		final String emailBody = context.getString(R.string.resource_share_text, androidLink, internetLink);
		final String openInHead = context.getString(R.string.resource_share_chooser_title);

		IntentChooser.sendHtmlEmail(context, null, emailSubject, emailBody, recipientsEmails, openInHead);
	}

	private static Uri getResourceAndroidUri(String epubId, int page, String resourceId)
	{
		return new Uri.Builder().scheme("ene").authority("open-resource").appendQueryParameter("ean", epubId)
			.appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("resourceID", resourceId).build();
	}

	private static Uri getResourceBrowserUri(String epubId, int page, String resourceId)
	{
		return new Uri.Builder().scheme("http").authority("resources.example").path("open-resource")
			.appendQueryParameter("ean", epubId).appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("resourceID", resourceId)
			.build();
	}

	public Nature getNature()
	{
		try
		{
			// valueOf is case-sensitive, so "exercice" maps to exercice, but "Exercice", like any
			// unknown text, falls back to other.
			return nature == null ? Nature.other : Nature.valueOf(nature);
		}
		catch (Exception e)
		{
			return Nature.other;
		}
	}

	public void share(Context context, EPUBManager epubManager)
	{
		String path = null;
		// Only resources that allow mail sharing contribute a file path, and a missing or
		// unresolvable page is sent as page 0.
		if (isAttachable())
		{
			path = getResourceFile(epubManager, href).toString();
		}
		final Integer page = getPage(epubManager);
		share(context, epubManager.getEpub().getEAN(), page == null ? 0 : page, id, path);
	}

	public boolean isAttachable()
	{
		Type type = getType();
		// Only audio, image, pdf and video resources qualify, and only when one of their share
		// entries is exactly "mail".
		if ((type == Type.audio || type == Type.image || type == Type.pdf || type == Type.video) && shares != null)
		{
			for (EPUBReaderRessourceShare share : shares)
			{
				if ("mail".equals(share.value))
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDownloadable(EPUBManager epubManager)
	{
		Type type = getType();
		if ((type == Type.audio || type == Type.image || type == Type.pdf || type == Type.video) && shares != null)
		{
			for (EPUBReaderRessourceShare share : shares)
			{
				if ("download".equals(share.value))
				{
					return true;
				}
			}
		}

		// An html resource is also downloadable when a sibling file with one of the listed
		// extensions exists.
		if (type == Type.html && getDownloadFile(epubManager) != null)
		{
			return true;
		}

		return false;
	}

	public File getDownloadFile(EPUBManager epubManager)
	{
		if (isNotTypeOf(Type.html))
		{
			return null;
		}

		// The first pass resolves the href from the book directory's root: for href
		// "res/quiz.html" it probes "/res/quiz.zip", then "/res/quiz.jpg", and so on.
		for (String aExtension : extensions)
		{
			String path = FilenameUtils.removeExtension(href) + aExtension;
			if (!path.startsWith("/"))
			{
				path = "/" + path;
			}
			File file = new File(epubManager.getEpub().getDirectory() + path);
			if (file.exists())
			{
				return file;
			}
		}

		// The second pass places relative hrefs under OEBPS, probing "/OEBPS/res/quiz.zip" and so
		// on, and null results if neither pass finds a file.
		for (String aExtension : extensions)
		{
			String path = FilenameUtils.removeExtension(href) + aExtension;
			if (!path.startsWith("/"))
			{
				path = "/OEBPS/" + path;
			}
			File file = new File(epubManager.getEpub().getDirectory() + path);
			if (file.exists())
			{
				return file;
			}
		}

		return null;
	}

	public boolean isTypeOf(Type _type)
	{
		return this.getType() == _type;
	}

	public boolean isNotTypeOf(Type _type)
	{
		return !this.isTypeOf(_type);
	}

	public Integer getPage(EPUBManager epubManager)
	{
		if (lienPage == null)
		{
			return null;
		}

		// A page link absent from the manifest gives page 0, whereas no link at all or an item
		// with no page number (-1) gives null.
		EPUBManifestItem manifestItem = epubManager.getEpubPackageDocument().getManifestItem(lienPage, null, null);
		if (manifestItem == null)
		{
			return 0;
		}

		final int index = epubManager.getEpubPackageDocument().getPageNumberFromManifestItem(manifestItem);

		if (index == -1)
		{
			return null;
		}

		return index;
	}

	public Type getType()
	{
		// "lien-web" and "lien" both map to lienWeb ignoring case, and a null type stays null.
		// Other strings go through case-sensitive valueOf, so "video" gives video while "Video" or
		// any unknown text gives html.
		if (type != null && type.equalsIgnoreCase("lien-web"))
		{
			return Type.lienWeb;
		}
		else if (type != null && type.equalsIgnoreCase("lien"))
		{
			return Type.lienWeb;
		}
		else
		{
			try
			{
				return type == null ? null : Type.valueOf(type);
			}
			catch (final Exception e)
			{
				return Type.html;
			}
		}
	}

}
