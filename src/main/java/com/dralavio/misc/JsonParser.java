package com.dralavio.misc;

import android.util.Log;

import com.dralavio.database.GroupDAO;
import com.dralavio.database.GroupMemberDAO;
import com.dralavio.database.HelperFactory;
import com.dralavio.database.UserDAO;
import com.dralavio.models.Group;
import com.dralavio.models.GroupMember;
import com.dralavio.models.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the classroom API's group and user answers and stores them in classrooms.sqlite, so the
 * screens can reload them from the database after the task's refresh event.
 */
public final class JsonParser {

    private static final String TAG = JsonParser.class.getSimpleName();

    private JsonParser() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads a group answer: groupId, name, code, isClass, owner.teacherId, jsonContainer
     * (creationDate in seconds, isVisibleForPupils, description) and pupilGroupAssos (each with
     * isValidated and pupil). The group, its pupils (as users) and their memberships are created or
     * updated; memberships of the group missing from the answer are deleted.
     * Returns null when a required key is missing.
     */
    public static Group parseGroup(JSONObject json) {
        Group group = new Group();
        List<GroupMember> members = new ArrayList<>();
        try {
            group.setGroupId(json.getInt("groupId"));
            group.setName(json.getString("name"));
            group.setCode(getStringOrNull(json, "code"));
            group.setClass(json.getBoolean("isClass"));
            group.setOwnerId(json.getJSONObject("owner").getInt("teacherId"));

            JSONObject container = json.optJSONObject("jsonContainer");
            if (container != null) {
                if (container.has("creationDate") && !container.isNull("creationDate")) {
                    group.setCreationDate(new Date(container.getLong("creationDate") * 1000));
                }
                group.setVisibleForPupils(container.optBoolean("isVisibleForPupils", false));
                group.setDescription(getStringOrNull(container, "description"));
            }

            JSONArray assos = json.optJSONArray("pupilGroupAssos");
            if (assos != null) {
                for (int i = 0; i < assos.length(); i++) {
                    JSONObject asso = assos.getJSONObject(i);
                    User pupil = readPerson(asso.getJSONObject("pupil"));
                    saveUser(pupil);

                    GroupMember member = new GroupMember();
                    member.setUserId(pupil.getUserId());
                    member.setGroupId(group.getGroupId());
                    member.setValidated(asso.getBoolean("isValidated"));
                    members.add(member);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }

        GroupDAO groupDAO = HelperFactory.getHelper().getGroupDAO();
        try {
            groupDAO.create(group);
        } catch (SQLException e) {
            groupDAO.updateGroup(group);
        }

        GroupMemberDAO groupMemberDAO = HelperFactory.getHelper().getGroupMemberDAO();
        Set<Integer> memberIds = new HashSet<>();
        for (GroupMember member : members) {
            memberIds.add(member.getUserId());
            try {
                groupMemberDAO.create(member);
            } catch (SQLException e) {
                groupMemberDAO.updateGroupMember(member);
            }
        }
        List<GroupMember> removed = new ArrayList<>();
        for (GroupMember stored : groupMemberDAO.getByGroupId(group.getGroupId())) {
            if (!memberIds.contains(stored.getUserId())) {
                removed.add(stored);
            }
        }
        if (!removed.isEmpty()) {
            try {
                groupMemberDAO.delete(removed);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return group;
    }

    /**
     * Reads a user answer (first_name, last_name, email, teacherId or pupilId, user.userId,
     * user.login, user.type) and creates or updates the stored user; a stored token is kept.
     * Returns null when a required key is missing.
     */
    public static User parseUser(JSONObject json) {
        User user;
        try {
            user = readPerson(json);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
        saveUser(user);
        return user;
    }

    /**
     * A teacher or a pupil as the API sends them: names and e-mail at the top, the account in
     * "user".
     */
    private static User readPerson(JSONObject json) throws JSONException {
        User user = new User();
        JSONObject account = json.getJSONObject("user");
        user.setUserId(account.getInt("userId"));
        user.setLogin(account.getString("login"));
        user.setType(account.getString("type"));
        user.setFirstName(json.getString("first_name"));
        user.setLastName(json.getString("last_name"));
        user.setEmail(getStringOrNull(json, "email"));
        if (json.has("teacherId") && !json.isNull("teacherId")) {
            user.setTeacherId(json.getInt("teacherId"));
        }
        if (json.has("pupilId") && !json.isNull("pupilId")) {
            user.setPupilId(json.getInt("pupilId"));
        }
        return user;
    }

    /**
     * A user already stored (same userId) is updated: only the values that are set replace the
     * stored ones.
     */
    private static void saveUser(User user) {
        UserDAO userDAO = HelperFactory.getHelper().getUserDAO();
        try {
            userDAO.create(user);
        } catch (SQLException e) {
            userDAO.updateUser(user);
        }
    }

    /**
     * org.json turns a JSON null into the text "null"; this gives null for it and for a missing
     * key.
     */
    private static String getStringOrNull(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.getString(key);
    }
}
