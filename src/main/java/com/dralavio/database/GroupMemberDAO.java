/*
 * Reads, updates and deletes GroupMember rows, selecting them by group id, by user id or by both.
 * The two lookups log errors and return an empty list, so a failed query looks the same as no
 * members. The update and delete methods rethrow failures unchecked instead.
 */
package com.dralavio.database;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dralavio.models.GroupMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberDAO extends BaseDaoImpl<GroupMember, Integer> {

    private static final String TAG = "GroupMemberDAO";

    protected GroupMemberDAO(ConnectionSource connectionSource, Class<GroupMember> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<GroupMember> getByGroupId(int groupId) {
        List<GroupMember> groupMembers = new ArrayList<>();
        try {
            groupMembers = queryBuilder().where().eq("groupId", groupId).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        return groupMembers;
    }

    public List<GroupMember> getByUserId(int userId) {
        List<GroupMember> groupMembers = new ArrayList<>();
        try {
            groupMembers = queryBuilder().where().eq("userId", userId).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        return groupMembers;
    }

    /**
     * Matches on the userId and groupId pair and writes only isValidated; other columns keep their
     * values, and nothing changes if no row matches.
     */
    public void updateGroupMember(GroupMember groupMember) {
        try {

            UpdateBuilder<GroupMember, Integer> updateBuilder = updateBuilder();
            Where<GroupMember, Integer> where = updateBuilder.where();
            where.eq("userId", groupMember.getUserId()).and()
                    .eq("groupId", groupMember.getGroupId());
            updateBuilder.updateColumnValue("isValidated", groupMember.isValidated());
            updateBuilder.update();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
            // Unlike the lookups, a failure here reaches the caller as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes every membership row of the group in one statement; the Group row itself is left in
     * place.
     */
    public void deleteByGroupId(int groupId) {
        try {
            DeleteBuilder<GroupMember, Integer> deleteBuilder = deleteBuilder();
            Where<GroupMember, Integer> where = deleteBuilder.where();
            where.eq("groupId", groupId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
