package com.welvitia.service.javascriptinterface;

import static com.welvitia.testsupport.LauncherFixtures.bridge;
import static com.welvitia.testsupport.LauncherFixtures.fromPage;
import static com.welvitia.testsupport.LauncherFixtures.pageLicences;
import static com.welvitia.testsupport.LauncherFixtures.pageUser;
import static com.welvitia.testsupport.LauncherFixtures.startLauncher;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.dralavio.database.HelperFactory;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.testsupport.TestSupport;
import com.welvitia.utils.HashUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** What the web launcher's page keeps and reads through the JavaScript bridge (J9, J44). */
@RunWith(RobolectricTestRunner.class)
public class JavascriptBridgeTest {

    private static final String MATHS = "9781234567897";
    private static final String HISTORY = "9781234567880";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    @Test
    public void thePageSetsAndReadsTheUserItsLicencesAndProducts() throws Exception {
        startLauncher(new Intent(Intent.ACTION_MAIN));

        JSONObject user = new JSONObject(fromPage(() -> bridge().setCurrentUser(pageUser("5f1a", "tok-alice", "Alice"))));
        assertTrue(user.getBoolean("success"));
        assertEquals("tok-alice", user.getJSONObject("userData").getString("userToken"));
        assertEquals("Alice", UserTable.getCurrentUser().firstName);
        assertEquals("tok-alice", HelperFactory.getHelper().getUserDAO().getByUserId(HashUtils.toInt("5f1a")).getUserTokenEXB());

        JSONObject ipad = product(HISTORY, "Histoire", "2099-12-31 00:00:00").put("devices_Label", "IPAD");
        String licences = pageLicences(product(MATHS, "Maths 6e", "2099-12-31 00:00:00"), ipad);
        assertEquals(2, new JSONObject(fromPage(() -> bridge().setLicenses(licences))).getJSONArray("licenses").length());
        UserEPUBTable books = new UserEPUBTable(context());
        books.open();
        List<EPUBInfo> owned = books.listByUser(UserTable.getCurrentUser().UIDUser);
        books.close();
        assertEquals("only the Android book is the app's", 1, owned.size());
        assertEquals(MATHS, owned.get(0).getEAN());

        String products = "[{\"ean\":\"" + MATHS + "\",\"isInstalled\":false},{\"ean\":\"" + HISTORY + "\"}]";
        assertEquals(2, new JSONObject(fromPage(() -> bridge().setProducts(products))).getJSONArray("products").length());
        JSONArray maths = new JSONObject(fromPage(() -> bridge().getProducts("[\"" + MATHS + "\"]"))).getJSONArray("products");
        assertEquals(1, maths.length());
        assertEquals(MATHS, maths.getJSONObject(0).getString("ean"));

        // The app starts again: the page finds its session in the preferences.
        startLauncher(new Intent(Intent.ACTION_MAIN));
        assertEquals("tok-alice", new JSONObject(fromPage(() -> bridge().getCurrentUser()))
                .getJSONObject("userData").getString("userToken"));
        assertEquals(2, new JSONObject(fromPage(() -> bridge().getLicenses())).getJSONArray("licenses").length());
        assertEquals(2, new JSONObject(fromPage(() -> bridge().getProducts("undefined", null))).getJSONArray("products").length());

        JSONObject signedOut = new JSONObject(fromPage(() -> bridge().setCurrentUser("null")));
        assertFalse(signedOut.getBoolean("success"));
        assertEquals("user is currently not connected", signedOut.getString("errorMsg"));
        assertNull(UserTable.getCurrentUser());
        assertFalse(new JSONObject(fromPage(() -> bridge().getLicenses())).getBoolean("success"));
        assertNull(PreferenceManager.getDefaultSharedPreferences(context()).getString("hermione.usr", null));
    }
}
