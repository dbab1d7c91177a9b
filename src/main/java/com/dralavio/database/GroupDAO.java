/*
 * Reads, updates and deletes Group rows through OrmLite query, update and delete builders.
 * getByUserId goes through the membership table: it takes GroupMemberDAO from HelperFactory and
 * then looks up each group by id, so HelperFactory.setHelper must have run first. List queries log
 * errors and return an empty list, and getByGroupId throws when nothing matches.
 */
package com.dralavio.database;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.dralavio.models.Group;
import com.dralavio.models.GroupMember;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupDAO extends BaseDaoImpl<Group, Integer> {

    private static final String TAG = "GroupDAO";

    protected GroupDAO(ConnectionSource connectionSource, Class<Group> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Group> getByOwnerId(int userId) {
        List<Group> groups = new ArrayList<>();
        try {
            // Returns every group the user owns, classes and plain groups alike.
            groups = queryBuilder().where().eq("ownerId", userId).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        return groups;
    }

    public List<Group> getGroupsByOwnerId(int userId) {
        List<Group> groups = new ArrayList<>();
        try {
            // Same owner filter, but only rows with isClass false.
            groups = queryBuilder().where().eq("ownerId", userId).and().eq("isClass", false).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        return groups;
    }

    public List<Group> getByUserId(int userId, boolean isTeacher) {
        List<Group> groups = new ArrayList<>();
        List<GroupMember> groupMembers = HelperFactory.getHelper().getGroupMemberDAO().getByUserId(userId);
        for (GroupMember groupMember : groupMembers) {
            // One query for each membership; if a membership points to a missing group,
            // getByGroupId throws.
            Group group = getByGroupId(groupMember.getGroupId());
            // Teachers get every group they belong to; pupils always get classes but get plain
            // groups only when isVisibleForPupils is true. For example, a pupil in one class and
            // one hidden group gets just the class.
            if (isTeacher){
                groups.add(group);
            }else{
                if (!group.isClass()){
                    if (group.isVisibleForPupils()){
                        groups.add(group);
                    }
                }else{
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    public Group getByGroupId(int groupId) {
        List<Group> groups = new ArrayList<>();
        try {
            groups = queryBuilder().where().eq("groupId", groupId).query();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
        // Throws IndexOutOfBoundsException when no row matches, including after a logged query
        // error; if several rows match, the first is returned.
        return groups.get(0);
    }

    public void updateGroup(Group group) {
        try {

            // Targets rows by groupId and writes a column only when it has a value: a null string
            // or date leaves the stored value unchanged. String values go through SelectArg, so
            // they are bound as arguments rather than placed into the SQL text.
            UpdateBuilder<Group, Integer> updateBuilder = updateBuilder();
            Where<Group, Integer> where = updateBuilder.where();
            where.eq("groupId", group.getGroupId());
            String code = group.getCode();
            if(code != null){
                updateBuilder.updateColumnValue("code", new SelectArg(code));
            }
            // Booleans are always written, so a stored true becomes false whenever the passed
            // group holds false.
            updateBuilder.updateColumnValue("isClass", group.isClass());
            String name = group.getName();
            if(name != null){
                updateBuilder.updateColumnValue("name", new SelectArg(name));
            }
            Date creationDate = group.getCreationDate();
            if(creationDate != null){
                updateBuilder.updateColumnValue("creationDate", creationDate);
            }
            updateBuilder.updateColumnValue("isVisibleForPupils", group.isVisibleForPupils());
            String description = group.getDescription();
            if(description != null){
                updateBuilder.updateColumnValue("description", new SelectArg(description));
            }
            updateBuilder.update();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void deleteByGroupId(int groupId) {
        try {
            DeleteBuilder<Group, Integer> deleteBuilder = deleteBuilder();
            Where<Group, Integer> where = deleteBuilder.where();
            where.eq("groupId", groupId);
            // Removes only Group rows; membership rows are removed separately by
            // GroupMemberDAO.deleteByGroupId.
            deleteBuilder.delete();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
