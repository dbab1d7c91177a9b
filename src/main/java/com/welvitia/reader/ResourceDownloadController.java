package com.welvitia.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welvitia.hereaderepubv2.R;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Saves a resource (a book file or a URL) into a folder the user picks. openExplorer asks for the
 * folder through the system folder picker; the activity's onActivityResult then hands the picked
 * tree, or its path, to one of the startCopy methods.
 */
public class ResourceDownloadController {

    private static final String TAG = "ResourceDownload";
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    private final Activity activity;

    /**
     * The resource: a local file, or a URL when resourceFile is null.
     */
    private File resourceFile;
    private String resourceUrl;

    /**
     * Name of the saved copy; each setUrlResource resets it to the resource's own name.
     */
    private String fileName;

    /**
     * Destination folder for startCopyResource(), as a file path.
     */
    private String pathFile;

    public ResourceDownloadController(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param url http(s), file or content URL, or a plain file path
     */
    public void setUrlResource(String url) {
        resourceFile = null;
        resourceUrl = url;
        fileName = nameOf(url);
    }

    public String getUrlResource() {
        return resourceUrl;
    }

    public void setUrlResource(File file) {
        resourceFile = file;
        resourceUrl = null;
        fileName = file.getName();
    }

    /**
     * The file href inside directory, for instance a resource of the book folder.
     */
    public void setUrlResource(String directory, String href) {
        setUrlResource(new File(directory, href));
    }

    /**
     * Only the last segment of name is kept: "audio/song.mp3" saves as "song.mp3".
     */
    public void setFileName(String name) {
        fileName = nameOf(name);
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    /**
     * Opens the folder picker; the picked tree comes back to the activity's onActivityResult with
     * requestCode.
     */
    public void openExplorer(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the resource into the folder given by setPathFile, on the calling thread.
     *
     * @throws IOException when the resource cannot be read or the copy cannot be written
     */
    public void startCopyResource() throws IOException {
        File target = new File(pathFile, fileName);
        InputStream input = openResource(activity);
        try {
            OutputStream output = new FileOutputStream(target);
            try {
                IOUtils.copy(input, output);
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
        Toast.makeText(activity, R.string.popup_download_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the resource into the picked folder, on the calling thread, and tells the user how it
     * went.
     */
    public void startCopyResource(Activity activity, android.support.v4.provider.DocumentFile dir) {
        android.support.v4.provider.DocumentFile target = dir.createFile(getMimeType(), fileName);
        boolean success = target != null && copyTo(activity, target.getUri());
        toastResult(activity, success);
    }

    /**
     * Copies the resource into the picked folder off the main thread, so that a URL resource can be
     * downloaded, then tells the user how it went.
     */
    public void startCopyResourceV2(Activity activity, android.support.v4.provider.DocumentFile dir) {
        android.support.v4.provider.DocumentFile target = dir.createFile(getMimeType(), fileName);
        copyInBackground(activity, target == null ? null : target.getUri());
    }

    /**
     * Same as the other startCopyResourceV2, for screens built on androidx.
     */
    public void startCopyResourceV2(Activity activity, androidx.documentfile.provider.DocumentFile dir) {
        androidx.documentfile.provider.DocumentFile target = dir.createFile(getMimeType(), fileName);
        copyInBackground(activity, target == null ? null : target.getUri());
    }

    private void copyInBackground(final Activity activity, final Uri target) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return target != null && copyTo(activity, target);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                toastResult(activity, success);
            }
        }.execute();
    }

    private boolean copyTo(Context context, Uri target) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = openResource(context);
            output = context.getContentResolver().openOutputStream(target);
            IOUtils.copy(input, output);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot copy " + (resourceFile != null ? resourceFile : resourceUrl), e);
            return false;
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    private InputStream openResource(Context context) throws IOException {
        if (resourceFile != null) {
            return new FileInputStream(resourceFile);
        }
        String scheme = Uri.parse(resourceUrl).getScheme();
        if (scheme == null) {
            return new FileInputStream(resourceUrl);
        }
        if ("content".equals(scheme)) {
            return context.getContentResolver().openInputStream(Uri.parse(resourceUrl));
        }
        return new URL(resourceUrl).openStream();
    }

    private String getMimeType() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
    }

    private static void toastResult(Context context, boolean success) {
        int message = success ? R.string.popup_download_success : R.string.download_error;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Last path segment of value, query and fragment left out; value itself when it has none.
     */
    private static String nameOf(String value) {
        String segment = Uri.parse(value).getLastPathSegment();
        return segment != null ? segment : value;
    }

    /**
     * Turns a tree URI of the folder picker into a file path.
     */
    public static class FileUtil {

        private static final String PRIMARY_VOLUME = "primary";

        /**
         * "content://com.android.externalstorage.documents/tree/primary%3ADownload%2FBooks" gives
         * "/storage/emulated/0/Download/Books". A volume other than the primary one is looked for
         * under /storage by its id. Returns null for a null URI or one that is not a tree.
         */
        public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
            if (treeUri == null) {
                return null;
            }
            List<String> segments = treeUri.getPathSegments();
            if (segments.size() < 2 || !"tree".equals(segments.get(0))) {
                return null;
            }
            // "primary:Download/Books": the volume id, then the path inside the volume.
            String documentId = DocumentsContract.getTreeDocumentId(treeUri);
            int separator = documentId.indexOf(':');
            String volumeId = separator < 0 ? documentId : documentId.substring(0, separator);
            String relativePath = separator < 0 ? "" : documentId.substring(separator + 1);

            File volume = PRIMARY_VOLUME.equals(volumeId)
                    ? Environment.getExternalStorageDirectory()
                    : new File("/storage", volumeId);
            return relativePath.isEmpty() ? volume.getPath() : new File(volume, relativePath).getPath();
        }
    }
}
