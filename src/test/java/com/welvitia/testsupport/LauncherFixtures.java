package com.welvitia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.hermione.HermioneContext;
import com.welvitia.service.hermione.HermioneUser;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceService;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceServiceImpl;
import com.welvitia.ui.LauncherActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The web launcher as the tests start it, and what its page hands to the JavaScript bridge. */
public final class LauncherFixtures {

    private LauncherFixtures() {
    }

    /**
     * Starts the launcher with the intent given, as a new process would: the page's session
     * (HermioneUser, HermioneContext) is read again from the preferences.
     */
    public static LauncherActivity startLauncher(Intent intent) throws Exception {
        TestSupport.newProcess();
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /** The bridge the page calls as "JSInterface": the service the Application registered. */
    public static JavascriptInterfaceServiceImpl bridge() {
        return (JavascriptInterfaceServiceImpl) ServiceProvider.get(JavascriptInterfaceService.class);
    }

    /** Runs a call of the page: the bridge is called on the WebView's own thread, not the main one. */
    public static <T> T fromPage(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        return task.get(10, TimeUnit.SECONDS);
    }

    public static WebView page(LauncherActivity launcher) {
        return (WebView) launcher.findViewById(R.id.web_view);
    }

    /** The last message the launcher posted to its page (the argument of window.postMessage). */
    public static String lastMessage(LauncherActivity launcher) {
        String script = shadowOf(page(launcher)).getLastEvaluatedJavascript();
        String start = ".postMessage(";
        if (script == null || !script.contains(start)) {
            return null;
        }
        return script.substring(script.indexOf(start) + start.length(), script.lastIndexOf(", '*');"));
    }

    /** Collects the messages posted to the page while a test waits. */
    public static final class Messages {
        private final LauncherActivity launcher;
        public final List<String> seen = new ArrayList<>();

        public Messages(LauncherActivity launcher) {
            this.launcher = launcher;
        }

        /** Records the last message if it is new; true when some message seen contains text. */
        public boolean contains(String text) {
            String last = lastMessage(launcher);
            if (last != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(last))) {
                seen.add(last);
            }
            for (String message : seen) {
                if (message.contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The system's permission dialog answers the activity's pending request: the user allows or
     * refuses every permission asked.
     */
    public static String[] answerPermissions(Activity activity, boolean allowed) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allowed) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    /** The user as the page hands it to setCurrentUser after its sign-in. */
    public static String pageUser(String id, String userToken, String firstName) throws Exception {
        JSONObject datas = new JSONObject()
                .put("prenom", firstName)
                .put("nom", "Martin")
                .put("email", firstName.toLowerCase() + "@school.example")
                .put("role", "pupil");
        JSONObject user = new JSONObject()
                .put("_id", id)
                .put("peData", new JSONObject())
                .put("thirdConnection", new JSONObject().put("pne", new JSONObject().put("DatasUser", datas)));
        return new JSONObject().put("authToken", "auth-" + id).put("userToken", userToken).put("user", user)
                .toString();
    }

    /** The licences as the page hands them to setLicenses: each product under metaData.pne. */
    public static String pageLicences(JSONObject... products) throws Exception {
        JSONArray licences = new JSONArray();
        for (JSONObject product : products) {
            licences.put(new JSONObject().put("metaData", new JSONObject().put("pne", product)));
        }
        return licences.toString();
    }

    /** A plain EPUB zip: mimetype, META-INF/container.xml, a package document and one page. */
    public static byte[] epubZip(String title) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "mimetype", "application/epub+zip");
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
                    + "<dc:identifier id=\"id\">book</dc:identifier></metadata>"
                    + "<manifest><item id=\"p1\" href=\"page1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"p1\"/></spine></package>");
            entry(zip, "OEBPS/page1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>"
                    + title + "</p></body></html>");
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * The system's download manager has served an earlier download, as on a device, where its ids
     * start at 1 (Robolectric's start at 0, which the app reads as "nothing queued").
     */
    public static void downloadManagerInUse() {
        DownloadManager manager = (DownloadManager) TestSupport.context()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://localhost/earlier"))
                .setTitle("earlier").setDescription("earlier"));
        manager.remove(id);
    }
}
