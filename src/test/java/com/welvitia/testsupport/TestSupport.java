package com.welvitia.testsupport;

import static org.junit.Assert.fail;

import android.content.Context;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.welvitia.comparator.ComparatorController;
import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.scoring.ScoringManager;
import com.welvitia.service.hermione.HermioneContext;
import com.welvitia.service.hermione.HermioneUser;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.user.models.UserProduct;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;
import com.welvitia.workspaces.personal.consultation.CoursConsultationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubservers.Servers;
import stubservers.StubServers;

/** What the tests share: waiting for the app's work, and the rows and files a test starts from. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the replacement servers of stubs/servers (once for the JVM) and makes them forget
     * what earlier tests sent them.
     */
    public static void startServers() throws Exception {
        Servers.registerAll();
        StubServers.start();
        StubServers.reset();
    }

    /**
     * A new start of the app, as in a new process. Robolectric starts each test in a new app but
     * keeps the classes' static fields: the singletons an earlier start left are dropped (the
     * document, book, workspace, lesson, comparator, score and tool-panel managers, the book cache,
     * the web page's session, the loaders' dialogs and the screens on the event bus), and those the
     * Application makes are made again on this app, as its onCreate does.
     */
    public static void newProcess() {
        for (Object[] field : new Object[][] {{CoreDataManager.class, "mInstance"}, {BooksItemsManager.class, "instance"},
                {PersonalWorkspaceController.class, "instance"}, {CoursConsultationActivity.class, "foldercontroller"},
                {ComparatorController.class, "instance"}, {ScoringManager.class, "instance"},
                {PanelControllerFactory.class, "INSTANCE"}, {HermioneUser.class, "currentUser"},
                {HermioneContext.class, "sharedContext"}, {ProgressDialogLoader.class, "dialog"},
                {ExceptionDialogLoader.class, "dialog"}}) {
            ReflectionHelpers.setStaticField((Class<?>) field[0], (String) field[1], null);
        }
        ((LruCache<?, ?>) ReflectionHelpers.getStaticField(EpubManagerCache.class, "CACHE")).evictAll();
        ((Map<?, ?>) ReflectionHelpers.getField(BusProvider.getInstance(), "handlersByType")).clear();
        CoreDataManager.getInstance().init(context());
        ComparatorController.initInstance(context());
        ScoringManager.initInstance(context());
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock going on with real time, and lets the app's background
     * threads (AsyncTask, executors) run until the condition holds; fails after thirty seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 30000, condition);
    }

    /** As waitFor(what, condition), for a condition that may take up to the given time. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep();
        }
    }

    /** Runs the main looper, its clock going on, and the background threads for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            sleep();
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the background threads run for 20 ms. */
    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible views under root, one a line, with their id names and texts. */
    public static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id made at run time has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** The answer of the reader service's sign-in for a user of that role ("pupil", "teacher"). */
    public static JSONObject signInAnswer(String uid, String firstName, String lastName, String role)
            throws Exception {
        JSONObject datas = new JSONObject()
                .put("prenom", firstName)
                .put("nom", lastName)
                .put("email", firstName.toLowerCase() + "@school.example")
                .put("RoleNumberUtilisateur", "teacher".equals(role) ? 2 : 5)
                .put("role", role);
        JSONObject user = new JSONObject()
                .put("UIDUser", uid)
                .put("connCreated", "2026-01-05 08:00:00")
                .put("connModified", "2026-01-05 08:00:00")
                .put("DatasUser", datas);
        return new JSONObject().put("WebServiceReturn",
                new JSONObject().put("Error", false).put("Result", new JSONArray().put(user)));
    }

    /** Puts a signed-in user with a token in datas.db, as a log-in leaves it. */
    public static UserDetails connectedUser(String uid, String login, String role) throws Exception {
        UserDetails user = new UserDetails(signInAnswer(uid, "Alice", "Martin", role), login, "secret");
        UserTable table = new UserTable(context());
        table.open();
        table.insert(user);
        table.addToken(user);
        table.setConnected(user);
        table.close();
        return user;
    }

    /** A product of the user's account, as the reader service lists it. */
    public static JSONObject product(String ean, String title, String expireOn) throws Exception {
        JSONObject entry = new JSONObject()
                .put("TETITISC", title)
                .put("TEPNAISC", "A. Author")
                .put("LIEDIISC", "School Press")
                .put("COEANISC", ean);
        return new JSONObject()
                .put("UIDProDev", "pd-" + ean)
                .put("EAN13", ean)
                .put("URL", "http://files.publisher.example/books/" + ean + ".datas.binary")
                .put("Published", 1)
                .put("Expired", false)
                .put("ExpireOn", expireOn)
                .put("devices_Label", "ANDROID")
                .put("readers_Label", "EPUB")
                .put("EntryCatalis", new JSONArray().put(entry));
    }

    /** Gives the user the books (and only them) as the library's synchronisation does. */
    public static void ownBook(UserDetails user, JSONObject... products) throws Exception {
        List<UserProduct> owned = new ArrayList<>();
        for (JSONObject product : products) {
            owned.add(new UserProduct(product));
        }
        new UserEPUBTable(context()).sync(user, owned);
    }

    /** Writes a file under dir, making its folders. */
    public static File write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
