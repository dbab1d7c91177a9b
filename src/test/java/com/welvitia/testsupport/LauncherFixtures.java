package com.welvitia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceService;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceServiceImpl;
import com.welvitia.ui.LauncherActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import stubservers.FileServer;

/** The web launcher as the tests start it, and what its page hands to the JavaScript bridge. */
public final class LauncherFixtures {

    private LauncherFixtures() {
    }

    /**
     * Starts the launcher with the intent given, as a new process would: the page's session (its
     * user and context) is read again from the preferences.
     */
    public static LauncherActivity startLauncher(Intent intent) throws Exception {
        TestSupport.newProcess();
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /**
     * Starts the launcher as a new process, and its page signs Alice in and gives her the book's
     * licence. The file server holds the book's archive, and the system's download manager is free.
     */
    public static LauncherActivity startLauncherWithABookToInstall(String ean, String title) throws Exception {
        LauncherActivity launcher = startLauncher(new Intent(Intent.ACTION_MAIN));
        fromPage(() -> bridge().setCurrentUser(pageUser("5f1a", "tok-alice", "Alice")));
        fromPage(() -> bridge().setLicenses(pageLicences(TestSupport.product(ean, title, "2099-12-31 00:00:00"))));
        FileServer.put("/books/" + ean + ".datas.binary", BookFiles.zip(BookFiles.book(ean, title)));
        Device.otherAppsDownload(false);
        return launcher;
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
}
