/*
 * Describes one resource attached to a book and how it is looked up, typed, located on disk and
 * shared. find asks the core data manager's store for this book's EAN first and falls back to the
 * resources parsed from XML. The type string maps to the Type enum, which gates isAttachable,
 * isDownloadable and getDownloadFile. share builds an app link and a browser link from the EAN,
 * page and id, and passes them with an optional file attachment to an HTML email chooser; getPage
 * resolves lienPage through the package document's manifest.
 */
package com.welvitia.EPUB.parser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.IntentChooser;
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
	/**
	 * Constant names must equal the type attribute for Type.valueOf; "lien-web" and "lien" are
	 * mapped to lienWeb separately by getType.
	 */
	public enum Type
	{
		audio, image, html, pdf, ud, video, file, web,
		url, fichier, lienWeb
	}
	
	public enum Nature
	{
		animation, exercice, other;
	}
	
	public EPUBRessource(){}
	
	@XStreamAsAttribute
	@XStreamAlias("id")
	public String id;
	
	@XStreamAsAttribute
	@XStreamAlias("type")
	public String type;
	
	@XStreamAsAttribute
	@XStreamAlias("href")
	public String href;
	
	@XStreamAsAttribute
	@XStreamAlias("vignette")
	public String vignette;
	
	@XStreamAsAttribute
	@XStreamAlias("lien-page")
	public String lienPage;
	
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
	
	@XStreamAlias("nature")
	public String nature;
	
	@XStreamAlias("mots-cles")
	public List<EPUBReaderRessourceMot> motsCles;
	
	@XStreamAlias("shares")
	public List<EPUBReaderRessourceShare> shares;
	
	/**
	 * Linear scan returning the first resource with the id, or null; every listed resource needs a
	 * non-null id.
	 */
	private static EPUBRessource find(List<EPUBRessource> ressources, String id)
	{
		if (ressources != null)
		{
			for (EPUBRessource r : ressources)
			{
				if (r.id.equals(id))
					return r;
			}
		}
		
		return null;
	}
	
	private static Pattern PAGE_PATTERN = Pattern.compile("Page_(.*)");
	
	/**
	 * Three outcomes: null when there is no page link or the package document reports -1, 0 when
	 * lienPage matches no manifest item, otherwise the page number.
	 */
	public Integer getPage(EPUBManager epubManager)
	{
		if (lienPage == null)
			return null;
		else
		{
			EPUBManifestItem manifestItem = epubManager.getEpubPackageDocument().getManifestItem(lienPage, null, null);
			
			if (manifestItem == null)
				return 0;
			else
			{
				int pageNumber = epubManager.getEpubPackageDocument().getPageNumberFromManifestItem(manifestItem);
				
				if (pageNumber == -1)
					return null;
				else
					return pageNumber;
			}
			
		}
	}
	
	private static EPUBRessource find(EPUBRessources ressources, String id)
	{
		// Unwraps the parsed resources container; a null container gives null.
		return ressources == null ? null : find(ressources.ressources, id);
	}
	
	/**
	 * A null id or manager gives null; the XML list is searched only when the stored record lookup
	 * returns null.
	 */
	public static EPUBRessource find(EPUBManager epubManager, String id)
	{
		if (id == null)
			return null;
		
		if (epubManager == null)
			return null;
		
		EPUBRessource ressource;
		ressource = CoreDataManager.getInstance().getResourceDataManager().findResource(epubManager.getEpub().getEAN(), id);
		
		if (ressource == null)
		{
			Log.d(EPUBRessource.class.getCanonicalName(), "load from xml");
			ressource = find(epubManager.getEpubRessources(), id);
		}
		
		return ressource;
	}
	
	public static File getResourceFile(EPUBManager epubManager, String path)
	{
		if (path == null)
			return null;
		
		// A path already under the app's data directory (the parent of filesDir) is used as is;
		// any other path is resolved against the package root, so "images/a.jpg" becomes
		// rootDirectory/images/a.jpg.
		return path.startsWith(Application.getContext().getFilesDir().getParentFile().getAbsolutePath()) ? new File(path) : new File(epubManager.getEpubPackageDocument().getRootDirectory(),
				path);
	}
	
	public static void share(final Context context, final String ean, final int page, final String resourceID, final String attachment)
	{
		// The same ean, page and id go into both links so the recipient can open the resource in
		// the app or in a browser.
		Uri uri = getResourceAndroidUri(ean, page, resourceID);
		
		final String androidLink = uri.toString();
		final String browserLink = getResourceBrowserUri(ean, page, resourceID).toString();
		
		final List<String> attachments = new ArrayList<String>();
		
		// A null or empty attachment sends the email with an empty attachment list.
		if (!TextUtils.isEmpty(attachment))
		{
			attachments.add(attachment);
		}
		
		final String subject = context.getString(R.string.resource_share_subject);
		// The format string receives the app link first, then the browser link.
		final String text = context.getString(R.string.resource_share_text, androidLink, browserLink);
		final String title = context.getString(R.string.resource_share_chooser_title);
		
		IntentChooser.sendHtmlEmail(context, null, subject, text, attachments, title);
	}
	
	private static Uri getResourceAndroidUri(String ean, int page, String resourceID)
	{
		return new Uri.Builder()
				.scheme("ene")
				.authority("open-resource")
				.appendQueryParameter("ean", ean)
				.appendQueryParameter("page", String.valueOf(page))
				.appendQueryParameter("resourceID", resourceID)
				.build();
	}
	
	private static Uri getResourceBrowserUri(String ean, int page, String resourceID)
	{
		return new Uri.Builder().scheme("http").authority("resources.example")
				.path("open-resource")
				.appendQueryParameter("ean", ean)
				.appendQueryParameter("page", String.valueOf(page))
				.appendQueryParameter("resourceID", resourceID)
				.build();
	}
	
	public Nature getNature()
	{
		try
		{
			// A null or unknown nature falls back to other; valueOf is case-sensitive, so
			// "Animation" also gives other.
			return nature == null ? Nature.other : Nature.valueOf(nature);
			
		}
		catch (IllegalArgumentException e)
		{
			return Nature.other;
		}
	}
	
	public void share(final Context context, EPUBManager epubManager)
	{
		final String book = epubManager.getEpub().getEAN();
		final Integer resourcePage = getPage(epubManager);
		// A page that could not be resolved is sent as 0.
		final int page = resourcePage == null ? 0 : resourcePage;
		final String resourceID = EPUBRessource.this.id;
		
		final boolean attachable = isAttachable();
		
		// The file path is resolved only for attachable resources, otherwise no attachment is
		// sent.
		final String attachment = attachable ? EPUBRessource.getResourceFile(epubManager, EPUBRessource.this.href).toString() : null;
		share(context, book, page, resourceID, attachment);
	}
	
	public boolean isAttachable()
	{
		final Type type = getType();
		// Only audio, image, pdf and video qualify, and then only with a share entry reading
		// exactly "mail".
		final boolean isAttachable = type == Type.audio || type == Type.image || type == Type.pdf || type == Type.video;
		
		if (isAttachable)
		{
			if (EPUBRessource.this.shares != null)
			{
				for (EPUBReaderRessourceShare share : EPUBRessource.this.shares)
				{
					if ("mail".equals(share.value))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * True for a media or pdf resource with a "download" share entry, or an html resource with a
	 * companion file on disk; every other case gives false.
	 */
	public boolean isDownloadable(EPUBManager epubManager)
	{
		boolean downloadable = false;
		
		Type type = getType();
		
		final boolean isAttachable = type == Type.audio || type == Type.image || type == Type.pdf || type == Type.video;
		
		if (isAttachable && EPUBRessource.this.shares != null)
		{
			for (EPUBReaderRessourceShare share : EPUBRessource.this.shares)
			{
				if ("download".equals(share.value))
				{
					return true;
				}
			}
		}
		
		if (type == Type.html)
		{
			downloadable = getDownloadFile(epubManager) != null;
		}
		
		return downloadable;
	}
	
	public File getDownloadFile(EPUBManager epubManager)
	{
		// Searches for a companion file named like href without its extension, trying each
		// extension in order, first under the book directory and then under OEBPS. For href
		// "res/quiz.html" the candidates are "/res/quiz.zip" to "/res/quiz.mp3", then
		// "/OEBPS/res/quiz.zip" onward.
		if (isNotTypeOf(EPUBRessource.Type.html))
		{
			return null;
		}
		else
		{
			for (String extension : extensions)
			{
				String file = FilenameUtils.removeExtension(EPUBRessource.this.href) + extension;
				
				// Ensures a separator between the directory string and the relative path.
				if (file.startsWith("/") == false)
					file = "/" + file;
				
				File destFile = new File(epubManager.getEpub().getDirectory() + file);
				if (destFile.exists())
				{
					return destFile;
				}
				
			}
			
			for (String extension : extensions)
			{
				
				String file = FilenameUtils.removeExtension(EPUBRessource.this.href) + extension;
				// Only an href without a leading slash gets the OEBPS prefix; one starting with a
				// slash repeats the first loop's candidates.
				if (file.startsWith("/") == false)
					file = "/OEBPS/" + file;
				
				File destFile = new File(epubManager.getEpub().getDirectory() + file);
				if (destFile.exists())
				{
					return destFile;
				}
				
			}
			
			return null;
		}
	}
	
	public Type getType()
	{
		// "lien-web" and "lien" map to lienWeb case-insensitively; other values go to
		// Type.valueOf, which is case-sensitive and throws IllegalArgumentException for names like
		// "Audio".
		if (this.type != null && this.type.equalsIgnoreCase("lien-web"))
		{
			return Type.lienWeb;
		}
		
		if (this.type != null && this.type.equalsIgnoreCase("lien"))
		{
			return Type.lienWeb;
		}
		
		return (this.type == null) ? null : Type.valueOf(this.type);
	}
	
	public boolean isTypeOf(EPUBRessource.Type typeToCheck)
	{
		Type mType = getType();
		
		// A resource without a type matches only a null typeToCheck.
		return mType == typeToCheck;
	}
	
	public boolean isNotTypeOf(EPUBRessource.Type typeToCheck)
	{
		return !isTypeOf(typeToCheck);
	}
	
	/**
	 * Order sets priority: when several companion files exist, the zip is returned first.
	 */
	static final String extensions[] = new String[] { ".zip", ".jpg", ".pdf", ".mp4", ".mp3" };
}
