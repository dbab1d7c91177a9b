package com.welvitia.scoring;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.DatabaseHelper;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.db.UserTable;
import com.welvitia.scoring.model.request.EPUBModel;
import com.welvitia.scoring.model.request.LoadScoreModel;
import com.welvitia.scoring.model.request.ScoringAuth;
import com.welvitia.scoring.model.request.ScoringEvent;
import com.welvitia.scoring.model.request.ScoringToken;
import com.welvitia.scoring.model.request.UserProfileModel;
import com.welvitia.scoring.model.response.AuthData;
import com.welvitia.scoring.model.response.TokenData;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.Logger;
import com.welvitia.utils.OkHttpClientUtils;
import com.dralavio.utils.PreferencesUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Process-wide singleton behind the exercise pages' scoring calls. Scores are kept per connected
 * user in the DBScore table and sent to the scoring server by syncScores:
 * <ol>
 * <li>POST /auth with {"appId", "username", "password"} answers {"authToken", "actions"};
 * <li>POST /token with {"authToken"} answers {"userToken", "userId": {"_id"}};
 * <li>POST /events with one GRADED ScoringEvent per score not yet sent, header
 * "Authorization: Bearer &lt;userToken&gt;"; any 2xx answer marks the score as sent.
 * </ol>
 * The answers to the pages are JSON strings; "" when there is nothing to give.
 */
public class ScoringManager extends DatabaseHelper {

    static final String SCORING_SERVER_URL = "https://scoring.publisher.example";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ScoringManager instance;

    private final RuntimeExceptionDao<DBScore, Integer> dao = orm.getRuntimeExceptionDao(DBScore.class);
    private final Gson gson = new GsonBuilder().create();

    /**
     * When each item was last loaded, keyed by user, EAN, resource and item: a score saved later
     * gets the time since then as its duration.
     */
    private final Map<String, Long> loadTimes = new HashMap<String, Long>();

    private ScoringManager(Context context) {
        super(context, "", "");
    }

    /**
     * Only the first call creates the instance; getInstance returns null until it has run.
     */
    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new ScoringManager(context);
        }
    }

    public static ScoringManager getInstance() {
        return instance;
    }

    /**
     * Stores the score of an item for the connected user, replacing the one saved before. The
     * value kept is the score in percent of maxScore (the score itself when maxScore is not
     * positive). Nothing is stored when no user is connected.
     */
    public synchronized void saveScore(String ean, String resourceId, String itemId, int score, int maxScore, String answer) {
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        if (user == null) {
            return;
        }

        DBScore dbScore = find(user.UIDUser, ean, resourceId, itemId);
        boolean isNew = dbScore == null;
        if (isNew) {
            dbScore = new DBScore(user.UIDUser, ean, resourceId, itemId);
        }

        dbScore.setValue(maxScore > 0 ? Math.round(score * 100f / maxScore) : score);
        dbScore.setAnswer(answer);
        Long loadTime = loadTimes.remove(key(user.UIDUser, ean, resourceId, itemId));
        dbScore.setDuration(loadTime == null ? 0 : (int) ((System.currentTimeMillis() - loadTime) / 1000));
        dbScore.setDate(format(new Date()));
        dbScore.setSynced(false);

        if (isNew) {
            dao.create(dbScore);
        } else {
            dao.update(dbScore);
        }
    }

    /**
     * The saved score of an item as LoadScoreModel JSON
     * ({"resourceId", "itemId", "date", "duration", "value", "dataAnswer"}), or "". Also starts
     * timing the item for the next saveScore.
     */
    public synchronized String loadScore(String ean, String resourceId, String itemId) {
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        if (user == null) {
            return "";
        }

        loadTimes.put(key(user.UIDUser, ean, resourceId, itemId), System.currentTimeMillis());

        DBScore dbScore = find(user.UIDUser, ean, resourceId, itemId);
        if (dbScore == null) {
            return "";
        }
        return gson.toJson(LoadScoreModel.create(dbScore));
    }

    /**
     * The connected user as UserProfileModel JSON, with its role and the given EAN, or "".
     */
    public String getUserProfile(String ean) {
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        if (user == null) {
            return "";
        }
        return gson.toJson(UserProfileModel.create(user.username, user.password, user.getRole(), ean));
    }

    /**
     * The connected user's books as a JSON array of EPUBModel; "[]" when there are none.
     */
    public String getEPUBs() {
        List<EPUBModel> models = new ArrayList<EPUBModel>();
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        if (user != null) {
            UserEPUBTable table = new UserEPUBTable(context);
            table.open();
            List<EPUBInfo> epubs = table.listByUser(user.UIDUser);
            table.close();

            if (epubs != null) {
                for (EPUBInfo epub : epubs) {
                    // The manager sets the installed flag from the book's extracted files, as the library's list does.
                    new EPUBManager(epub, context);
                    models.add(EPUBModel.create(epub));
                }
            }
        }
        return gson.toJson(models);
    }

    /**
     * The user's classes as saved at the last group search, a JSON array of UserClassesModel.
     */
    public String getClasses() {
        return PreferencesUtils.getUserClasses(context);
    }

    /**
     * Sends the connected user's unsent scores to the scoring server on a background thread.
     */
    public void syncScores() {
        new Thread() {
            @Override
            public void run() {
                performSync();
            }
        }.start();
    }

    /**
     * Stops at the first failed step. A score changed while it is being sent keeps synced false,
     * since only the row still holding the sent date is marked.
     */
    void performSync() {
        UserAuthentification.UserDetails user = UserTable.getCurrentUser();
        if (user == null) {
            return;
        }

        List<DBScore> pending;
        try {
            pending = dao.queryBuilder().where()
                    .eq(DBScore.COL_USER_UID, user.UIDUser)
                    .and().eq(DBScore.COL_SYNCED, false)
                    .query();
        } catch (SQLException e) {
            Logger.error(e);
            return;
        }
        if (pending.isEmpty()) {
            return;
        }

        OkHttpClient client = OkHttpClientUtils.buildClient();

        AuthData authData = parseAnswer(post(client, "/auth", ScoringAuth.newInstance(user.username, user.password), null), AuthData.class);
        if (authData == null || authData.getAuthToken() == null) {
            return;
        }

        TokenData tokenData = parseAnswer(post(client, "/token", ScoringToken.create(authData), null), TokenData.class);
        if (tokenData == null || tokenData.getUserToken() == null || tokenData.getUserId() == null) {
            return;
        }

        for (DBScore dbScore : pending) {
            ScoringEvent event = ScoringEvent.create(tokenData, dbScore.getEan(), dbScore.getResourceId(), dbScore.getItemId(),
                    dbScore.getDuration(), dbScore.getValue(), dbScore.getAnswer());
            if (post(client, "/events", event, tokenData.getUserToken()) == null) {
                return;
            }
            markSynced(dbScore);
        }
    }

    private synchronized void markSynced(DBScore dbScore) {
        try {
            UpdateBuilder<DBScore, Integer> update = dao.updateBuilder();
            update.updateColumnValue(DBScore.COL_SYNCED, true);
            update.where().eq(DBScore.COL_ID, dbScore.getId()).and().eq(DBScore.COL_DATE, dbScore.getDate());
            update.update();
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    /**
     * Posts body as JSON to the scoring server. Returns the answer's text for a 2xx answer, and
     * null for any other answer or a network error.
     */
    private String post(OkHttpClient client, String path, Object body, String userToken) {
        Request.Builder request = new Request.Builder()
                .url(SCORING_SERVER_URL + path)
                .post(RequestBody.create(JSON, gson.toJson(body)));
        if (userToken != null) {
            request.header("Authorization", "Bearer " + userToken);
        }

        Response response = null;
        try {
            response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                Logger.error("ScoringManager: " + path + " answered " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            Logger.error(e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Null for a null or unreadable answer.
     */
    private <T> T parseAnswer(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private DBScore find(String userUid, String ean, String resourceId, String itemId) {
        try {
            QueryBuilder<DBScore, Integer> query = dao.queryBuilder();
            Where<DBScore, Integer> where = query.where();
            where.eq(DBScore.COL_USER_UID, userUid);
            where.and();
            eqOrNull(where, DBScore.COL_EAN, ean);
            where.and();
            eqOrNull(where, DBScore.COL_RESOURCE_ID, resourceId);
            where.and();
            eqOrNull(where, DBScore.COL_ITEM_ID, itemId);
            return query.queryForFirst();
        } catch (SQLException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * SQL never matches "= NULL", so a missing value is looked up with IS NULL.
     */
    private static void eqOrNull(Where<DBScore, Integer> where, String column, String value) throws SQLException {
        if (value == null) {
            where.isNull(column);
        } else {
            where.eq(column, value);
        }
    }

    private static String key(String userUid, String ean, String resourceId, String itemId) {
        return userUid + "/" + ean + "/" + resourceId + "/" + itemId;
    }
}
