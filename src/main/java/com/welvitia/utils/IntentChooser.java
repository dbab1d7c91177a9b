package com.welvitia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands a link, a file, a text or an e-mail to another app through the system chooser. The
 * chooser is started as a new task, so any Context (the application's too) can be passed.
 */
public final class IntentChooser {

    private IntentChooser() {
        throw new UnsupportedOperationException();
    }

    /**
     * Opens the link in an app that can view it (a browser for an http link).
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent, null);
    }

    /**
     * Shares one file; its type comes from its extension (any type when unknown).
     */
    public static void share(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent, null);
    }

    /**
     * Shares a plain text; title heads the chooser.
     */
    public static void share(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent, title);
    }

    /**
     * Writes a plain-text e-mail; to may be null to let the user pick the recipients.
     */
    public static void sendEmail(Context context, String[] to, String subject, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent, title);
    }

    /**
     * Writes an HTML e-mail with the files at the given paths attached (none when the list is null
     * or empty); to may be null.
     */
    public static void sendHtmlEmail(Context context, String[] to, String subject, String html,
                                     List<String> attachments, String title) {
        Intent intent;
        if (attachments == null || attachments.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String path : attachments) {
                // a document's cover is given by its name in the app's files folder
                File file = new File(path);
                uris.add(getUri(context, file.isAbsolute() ? file : new File(context.getFilesDir(), path)));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setType("text/html");
        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
        start(context, intent, title);
    }

    private static void start(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * A file leaves the app as a content link that the receiving app may read while it handles the
     * intent; a plain file link is refused by the system.
     */
    private static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}
