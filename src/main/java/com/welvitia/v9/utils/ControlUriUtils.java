/*
 * Interprets control URIs whose authority names an Action, turning their query parameters into an
 * Info, and carries out several of those actions. store keeps the last received URI in private
 * SharedPreferences, parse(Context) reads it back and clear removes it. Other helpers find
 * .datas.binary files by walking /mnt/, redirect EPUB URLs to a saved alternate folder and flag
 * books for download. The remaining helpers mail an HTML diagnostic report, delete downloaded
 * books, and reset the app after freeing each stored user token.
 */
package com.welvitia.v9.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.user.UserAuthentificationAPI;
import com.welvitia.v9.legacy.user.models.UserAuthentification;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ControlUriUtils {

	/**
	 * Also names the SharedPreferences file used by store, saveAltPath and modityEpubUrl.
	 */
	private static final String TAG = "ControlUriUtils";

	public enum Action{ CLEAN, // Nettoie les fichiers applicatifs
		DIAGNOSE, // Envoi un email avec des informations de diagnostic
		CONNECT,  // Se connecte avec un login et un mot de passe
		INSTALL,  // Télécharge un livre
		INSTALL_OFF_LINE, // Télécharge un livre
		OPEN, // Ouvre un livre
		OPEN_RESOURCE,
		LOGOUT, // Se déconnecte
		REMOVE_BOOKS // Supprime tous les livres
		}

	/**
	 * Maps URI authority to Action; two authorities share INSTALL, while install maps to
	 * INSTALL_OFF_LINE, for which parse reads no parameters at all.
	 */
	private static final HashMap<String, Action> ACTIONS;

	static {

		ACTIONS = new HashMap<>();
		ACTIONS.put("clean", Action.CLEAN);
		ACTIONS.put("diag", Action.DIAGNOSE);
		ACTIONS.put("connection", Action.CONNECT);
		ACTIONS.put("connectionAndInstall", Action.INSTALL);
		ACTIONS.put("connectionAndInstallLocal", Action.INSTALL);

		ACTIONS.put("install", Action.INSTALL_OFF_LINE);
		ACTIONS.put("open", Action.OPEN);
		ACTIONS.put("open-resource", Action.OPEN_RESOURCE);
		ACTIONS.put("logout", Action.LOGOUT);
		ACTIONS.put("removebooks", Action.REMOVE_BOOKS);
	}


	private static final String PREFS_LAST_URI = "LastUri";
	private static final String PREFS_ALT_PATH = "altPath";
	/**
	 * Parsed result of one control URI; source and action are fixed, and the other fields stay
	 * null or 0 unless parse fills them for that action.
	 */
	public static final class Info {
		
		public final Uri source;
		public final Action action;
		public String usertoken;
		public String username;
		public String password;
		
		public String target;
		public String ean;
		
		// parametres relatifs à l'ouverture
		public int page;
		public String resourceID;
		
		/**
		 * Private, so only parse creates instances.
		 */
		private Info(Uri source, Action action){
			
			this.source = source;
			this.action = action;
		}
		
		@Override
		public String toString(){
			return source.toString();
		}
		
		/**
		 * True when username and password are both non-empty, or when the token is non-empty; a
		 * username alone does not count.
		 */
		public boolean hasCredentials(){
		
			return 
					(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
					||
					(!TextUtils.isEmpty(usertoken));
		}
	}
	
	public static void store(Context context, Intent intent){
		store(context, intent.getData());
	}
	
	/**
	 * A null uri stores null, which SharedPreferences treats as removing the key, so after clear
	 * parse(Context) finds nothing.
	 */
	public static void store(Context context, Uri uri){
		
		String uriStr = uri == null ? null : uri.toString();
		
		SharedPreferences prefs = getPreferences(context);
		prefs.edit().putString(PREFS_LAST_URI, uriStr).apply();
	}
	
	private static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public static void clear(Context context){
		store(context, (Uri) null);
	}
	
	/**
	 * Returns null when nothing is stored, the stored string is empty, or parse(Uri) rejects it.
	 */
	public static Info parse(Context context){
		
		SharedPreferences prefs = getPreferences(context);
		String lastUrl = prefs.getString(PREFS_LAST_URI, null);
		
		Info info = null;
		if(!TextUtils.isEmpty(lastUrl)){
			Uri uri = Uri.parse(lastUrl);
			info = parse(uri);
		}
		return info;
	}
	
	/**
	 * Returns null for a null URI, an opaque one such as mailto:x, or an authority missing from
	 * ACTIONS. Example: authority open with query ean=123&page=12 gives OPEN, ean 123 and page 12.
	 */
	public static Info parse(Uri uri){
		
		if(uri == null){
			return null;
		}
		
		if(!uri.isHierarchical()){
			return null;
		}
		
		String authority = uri.getAuthority();
		
		Action action = ACTIONS.get(authority);
		if(action == null){
			return null;
		}
	
		
		Info info = new Info(uri, action);
		
		// Credentials are read only for these three actions; absent parameters leave the fields
		// null.
		if(action == Action.CONNECT || action == Action.INSTALL || action == Action.OPEN){
			info.username = uri.getQueryParameter("userID");
			info.password = uri.getQueryParameter("password");
			info.usertoken = uri.getQueryParameter("token");
		}
		
		if(action == Action.DIAGNOSE){
			info.target = handleQuotes(uri.getQueryParameter("email"));
		}else if(action == Action.INSTALL){

			// A quoted path='...' in the raw URI wins over the plain path parameter; a missing
			// path or the value auto falls back to the folder of the first .datas.binary file
			// found, which may itself be null.
			info.target = getQuotedArg(uri, "path");
			if(info.target == null) {
				info.target = searchLocalBinaryPath();
			}else if(info.target.equalsIgnoreCase("auto")){
				info.target = searchLocalBinaryPath();
			}
		}else if(action == Action.OPEN){
			
			
			info.ean = uri.getQueryParameter("ean");
			
			try{
				// A missing or non-numeric page makes parseInt throw NumberFormatException, which
				// leaves page at 0.
				info.page = Integer.parseInt(uri.getQueryParameter("page"));
			}catch(NumberFormatException e){
				// pas une erreur
			}
		}else if(action == Action.OPEN_RESOURCE){
			try{
				info.ean = uri.getQueryParameter("ean");
				info.resourceID = uri.getQueryParameter("resourceID");
			}catch(NumberFormatException e){
				// pas une erreur
			}
		}else if(action == Action.CLEAN){
			info.ean = uri.getQueryParameter("ean");
		}
		
		return info;
	}

	/**
	 * Returns the first found file whose absolute path contains path as a substring, or null;
	 * which file is first follows the listing order of listFiles, which is not sorted.
	 */
	public static File searchLocalBinaryFile(String path){
		ArrayList<File> files = searchLocalBinaryFiles();
		for (int a=0;a<files.size();a++) {
			int pos = files.get(a).getAbsolutePath().indexOf(path);
			if (-1 != pos) {
				return files.get(a);
			}
		}
		return null;
	}

	/**
	 * Gives the parent folder of the first found file as a file: URI; File.toURI adds a trailing
	 * slash for an existing directory, so /mnt/m/b/x.datas.binary gives file:/mnt/m/b/. Null when
	 * nothing is found.
	 */
	public static String searchLocalBinaryPath(){
		ArrayList<File> files = searchLocalBinaryFiles();
		if (files.size()>0) {
			URLUtil.isFileUrl(files.get(0).getAbsolutePath());
			String path = files.get(0).getParentFile().toURI().toString();
			URLUtil.isFileUrl(path);
			return path;
		}
		return null;
	}

	/**
	 * Walks the whole tree under /mnt/ again on every call; results are not kept.
	 */
	public static ArrayList<File> searchLocalBinaryFiles(){
		Environment.getExternalStorageDirectory().getAbsolutePath();
		File rootEpub = new File("/mnt/");
		ArrayList<File> filesFind = new ArrayList<>();
		getFiles(rootEpub,filesFind);
		return filesFind;
	}

	/**
	 * Depth-first recursion adding each regular file whose name ends in .datas.binary; listFiles
	 * returns null for unreadable folders, which are skipped.
	 */
	public static void getFiles(File path,ArrayList<File> filesFind){
		File[] subFiles = path.listFiles();
		if (null!=subFiles && subFiles.length>0){
			for(int i = 0; i < subFiles.length; i++){
				if(subFiles[i].isDirectory()){
					getFiles(subFiles[i],filesFind);
				}else{
					if(subFiles[i].getName().endsWith(".datas.binary")){
						filesFind.add(subFiles[i]);
					}
				}
			}
		}
	}

	private static String handleQuotes(String str){
		
		if(str == null){
			return null;
		}
		if(str.length() < 2){
			return str;
		}
		char start = str.charAt(0);
		char end = str.charAt(str.length()-1);
		
		if((start=='\'' && end=='\'') || (start=='\"' && end=='\"')){
			return str.substring(1, str.length()-1);
		}
		
		return str;
	}
	
	private static String getQuotedArg(Uri uri, String name){
		
		// On recherche le premier paramètre qui correspond à l'expression régulière
		// name='value'
		Pattern pattern = Pattern.compile(name+"='([^']*)'");
		Matcher matcher = pattern.matcher(uri.toString());

		String value;
		if(matcher.find()){
		    value = matcher.group(1);
		}else{
			return uri.getQueryParameter(name);
		}
		
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not run in practice.
			throw new RuntimeException(e);
		}
	}

	/**
	 * A null intent, or one without data, gives null.
	 */
	public static Info parse(Intent intent){
		
		if(intent == null){
			return null;
		}
		return parse(intent.getData());
	}
	
	/**
	 * Saves the folder that modityEpubUrl substitutes into EPUB URLs.
	 */
	public static void saveAltPath(Context context, String path){
		
		SharedPreferences prefs = getPreferences(context);
		prefs.edit().putString(PREFS_ALT_PATH, path).apply();
	}
	
	public static String modityEpubUrl(Context context, String url){
		
		SharedPreferences prefs = getPreferences(context);
		String altPath = prefs.getString(PREFS_ALT_PATH, null);
		
		if(altPath == null){
			return url;
		}
		
		List<String> segments = Uri.parse(url).getPathSegments();
		String target = segments.get(segments.size()-1);
		
		
		Uri.Builder builder = Uri.parse(altPath).buildUpon();
		builder.appendPath(target);

		return builder.build().toString();
	}
		
	/**
	 * Sets autoDownload on each book that is not both downloaded and installed; null or empty
	 * lists are ignored.
	 */
	public static void markForDownload(List<EPUBInfo> epubs){
		
		if(epubs == null || epubs.isEmpty()){
			return;
		}
		
		for(EPUBInfo epub : epubs){
			
			if(epub.isDownloaded() && epub.isInstalled()){
				continue;
			}
			
			epub.autoDownload = true;
		}
	}

	/**
	 * Gives the manual binary path to the same set of books markForDownload would flag, those not
	 * both downloaded and installed.
	 */
	public static void setEpubRootPath(List<EPUBInfo> epubs, String epubRootPath){

		if(epubs == null || epubs.isEmpty()){
			return;
		}

		for(EPUBInfo epub : epubs){

			if(epub.isDownloaded() && epub.isInstalled()){
				continue;
			}

			epub.setManuelBinaryFilePath(epubRootPath);
		}
	}

	/**
	 * Builds an HTML report of device, configuration and per-book details, then offers it by
	 * email: first ACTION_SENDTO on mailto:, then a generic ACTION_SEND, and a toast when no app
	 * handles either.
	 */
	public static void sendReport(Context context, String backendUrl, 
			List<EPUBInfo> epubs, String email){
		
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.diag_mail_subject));

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		ReportHelper helper = new ReportHelper(context);
		
		helper.addHeader(R.string.diag_mail_hardware_header);
		helper.addItem(R.string.diag_mail_hardware_model, Build.MODEL);
		helper.addItem(R.string.diag_mail_hardware_system, "Android ", Build.VERSION.RELEASE);


		helper.addItem(R.string.diag_mail_config_version, "9.1.5.07251910");
		
		long sizeInBytes = measureEpubFolder(context);
		// Decimal megabytes, truncated by integer division: 2,500,000 bytes gives 2.
		int sizeInMegs = (int) (sizeInBytes / 1000000);
		String diskUsage = context.getString(R.string.diag_mail_config_disk_usage_fmt, sizeInMegs);
		
		
		helper.addHeader(R.string.diag_mail_config_header);
        helper.addItem(R.string.diag_mail_config_backend, backendUrl);
        helper.addItem(R.string.diag_mail_config_disk_usage, diskUsage);

        if(epubs != null && !epubs.isEmpty()){
			
			helper.addHeader(R.string.diag_mail_epubs_header);
			
			for(EPUBInfo epub : epubs){
				
				helper.addTitle(epub.getTitle(), epub.isDownloaded(), epub.isInstalled());
				helper.addItem(R.string.diag_mail_epubs_ean, epub.getEAN());
				helper.addItem(R.string.diag_mail_epubs_authors, epub.getAuthors());
				helper.addItem(R.string.diag_mail_epubs_compressed_size, epub.getSize());
				helper.addLastPathSegment(R.string.diag_mail_epubs_cover_file_name, epub.getCover());
				helper.addItem(R.string.diag_mail_epubs_cover_url, epub.getCover());
				helper.addItem(R.string.diag_mail_epubs_device, "ANDROID");
				helper.addItem(R.string.diag_mail_epubs_desc, epub.getCategories());
				helper.addItem(R.string.diag_mail_epubs_editor, epub.getEditors());
				helper.addLastPathSegment(R.string.diag_mail_epubs_file_name, epub.getUrl());
				helper.addItem(R.string.diag_mail_epubs_hash_key, epub.getUid());
				helper.addItem(R.string.diag_mail_epubs_last_modified, epub.getDateModified());
				helper.addItem(R.string.diag_mail_epubs_need_update, epub.hasUpdate);
				helper.addItem(R.string.diag_mail_epubs_reader, "EPUB");
                helper.addItem(R.string.diag_mail_epubs_url, epub.getUrl());
				helper.addItem(R.string.diag_mail_epubs_fin_licence, sdf.format(epub.getLicense()));
			}
		}

        String content = helper.toString();
		
		// Plain text and HTML go in separate extras so the receiving app can use whichever it
		// supports.
		intent.putExtra(Intent.EXTRA_TEXT, stripHtmlTags(content));

		intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.fromHtml(content));

        boolean didSee;
        
        if((didSee = (intent.resolveActivity(context.getPackageManager()) != null))){
        	context.startActivity(intent);
        	return;
        }
        
        // Sinon, on tente avec ACTION_SEND
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        if ((didSee = (intent.resolveActivity(context.getPackageManager()) != null))) {
        	context.startActivity(intent);
			return;
        }
        
        if (!didSee) {
        	Toast.makeText(context, "Impossible de charger le rapport de diagnostic." , Toast.LENGTH_SHORT).show();
        }
	}
	
	/** Conversion sommaire du rapport HTML en texte brut */
	private static String stripHtmlTags(String html){
		// Handles only the tags ReportHelper writes; closing tags become line breaks, so
		// <h1>A</h1><p>B: c</p> gives A, a blank line, then B: c and a newline.
		return html.replace("<p>", "")
			.replace("<h1>", "")
			.replace("<h2>", "")
			.replace("</p>", "\n")
			.replace("</h1>", "\n\n")
			.replace("</h2>", "\n\n");
	}

	/**
	 * Accumulates the report as HTML in call order, with labels looked up in the string resources
	 * of the given context.
	 */
	private static final class ReportHelper {
		
		StringBuilder builder = new StringBuilder();
		Context context;
		
		ReportHelper(Context ctx){
			this.context = ctx;
		}
		
		void addHeader(int messageRes){
			
			builder.append("<h1>");
			builder.append(context.getString(messageRes));
			builder.append("</h1>");
		}

		/**
		 * Adds an item holding only the last path segment of url; any exception, for example from
		 * a null url, drops the line silently.
		 */
		void addLastPathSegment(int messageRes, String url){
			
			try{
				Uri uri = Uri.parse(url);
				String lastPathSegment = uri.getLastPathSegment();
				
				addItem(messageRes, lastPathSegment);
			}catch(Exception ignored){
				
			}
		}

		void addItem(int messageRes, Object value){
			addItem(messageRes, null, value);
		}
		
		/**
		 * Writes <p>label: prefixvalue</p>; an empty prefix is skipped, and a null value is
		 * written as the text null by StringBuilder.
		 */
		void addItem(int messageRes, String prefix, Object value){
			
			builder.append("<p>");
			builder.append(context.getString(messageRes));
			builder.append(": ");
			if(!TextUtils.isEmpty(prefix)){
				builder.append(prefix);
			}
			builder.append(value);
			builder.append("</p>");
		}
		
		/**
		 * Follows the title with the downloaded and installed labels in parentheses, such as
		 * (downloaded, installed) or (installed), and with nothing when neither holds.
		 */
		void addTitle(String title, boolean isDownloaded, boolean isInstalled){
			
			builder.append("<h2>");
			builder.append(title);
			
			if(isDownloaded || isInstalled){
				
				builder.append(" (");
				
				if(isDownloaded){
					builder.append(context.getString(R.string.diag_mail_epubs_info_downloaded));
					if(isInstalled){
						builder.append(", ");
						builder.append(context.getString(R.string.diag_mail_epubs_info_installed));
					}
				}else{
					builder.append(context.getString(R.string.diag_mail_epubs_info_installed));
				}
				builder.append(")");
			}
			
			builder.append("</h2>");
		}
		
		@Override
		public String toString(){
			return builder.toString();
		}
	}
	
	/**
	 * Size of the EPUB storage folder from FileUtils.measure, which sendReport treats as bytes.
	 */
	private static long measureEpubFolder(Context context){
		
		File epubFolder = EPUBManager.getEpubStorageDirectory();
		return FileUtils.measure(epubFolder);
	}
	
	/**
	 * Same test as ConnectionUtils.isNetworkAvailable; reset uses it to decide whether tokens can
	 * be freed before wiping.
	 */
	private static boolean checkInternetConnection(Context context){
		
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		
		return networkInfo != null 
				&& networkInfo.isConnected();
	}

	// Supprime les livres téléchargés
	public static void performCleanup(Context context, String epubRootPath) {
		
		// Suppression des fichiers téléchargés
		File epubFolder = EPUBManager.getEpubRootDirectory(epubRootPath);
		// Deletes the whole folder EPUBManager gives for epubRootPath, and only when it exists.
		if(epubFolder != null && epubFolder.exists()){
			FileUtils.delete(epubFolder);
		}
	}
	
	/**
	 * Hard reset that leaves the current activity running.
	 */
	public static void reset(Context context){
		
		reset(context, false, false);
	}
	
	/**
	 * Finishes the activity first when asked. Online, it reads the users holding a token, frees
	 * each token on a background AsyncTask and resets there afterwards; offline it resets at once
	 * on the calling thread. soft deletes the app data folder, otherwise pm clear wipes the
	 * package.
	 */
	public static void reset(final Context context, final boolean soft, boolean finishActivity){
		
		if(finishActivity && context instanceof Activity){
			((Activity) context).finish();
		}
		
		if(checkInternetConnection(context)){
			UserTable userTable = new UserTable(context);
			// The table is opened just for this query and closed before the network calls start.
			userTable.open();
			List<UserAuthentification.UserDetails> users = userTable.getUsersWithToken();
			userTable.close();

			if(users != null){

				@SuppressLint("StaticFieldLeak")
				AsyncTask<List, Integer, Void> task = new AsyncTask<List, Integer, Void>(){
					@Override
					protected Void doInBackground(List... lists) {

						// libération du token de chaque utilisateur
						List<UserAuthentification.UserDetails> users = lists[0];//récuperation de la liste des users

						for (UserAuthentification.UserDetails userInfo : users) {
							UserAuthentification user = new UserAuthentification(userInfo);
							UserAuthentificationAPI api = new UserAuthentificationAPI(user);
							Log.d("ControlUrlUtils", "reset-free token:" + user.username);
							api.freeToken(userInfo);
						}

						// Runs only after every freeToken call has returned, so tokens are
						// released before the stored data is wiped.
						if(soft){
							resetSoft(context);
						}else{
							try {
								resetHard(context);
							} catch (Exception e) {
								Log.e(TAG, "Failed to reset the app", e);
							}
						}
						return null;
					}
				};

				task.execute(users);

			}
		}else{
			if(soft){
				resetSoft(context);
			}else{
				try {
					resetHard(context);
				} catch (Exception e) {
					Log.e(TAG, "Failed to reset the app", e);
				}
			}
		}
	}
	
	private static void resetSoft(Context context){
		
		// The parent of the files directory is the app's private data folder, which also holds
		// databases and shared preferences.
		File appData = context.getFilesDir().getParentFile();
		FileUtils.delete(appData);
	}
	
	private static void resetHard(Context context) throws IOException {
	
		String packageName = context.getApplicationInfo().packageName;
		// The command runs through sh -c as the app's own user; the Process returned by exec is
		// not waited on.
		String command = "pm clear "+packageName;
		
		String[] cmds = {"sh", "-c", command};	
		Runtime.getRuntime().exec(cmds);
	}

	/**
	 * Private, so the class is used only through its static members.
	 */
	private ControlUriUtils(){}
}
