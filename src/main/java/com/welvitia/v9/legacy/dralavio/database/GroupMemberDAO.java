/*
 * Reads group membership rows by group or by user, updates their validation flag and deletes all
 * of a group's rows. Queries log SQLException and return an empty list, while the update and
 * delete rethrow it as RuntimeException, so a failure there reaches the caller.
 */
package com.welvitia.v9.legacy.dralavio.database;

import android.util.Log;

import com.welvitia.v9.legacy.dralavio.models.GroupMember;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberDAO extends BaseDaoImpl<GroupMember, Integer> {
	
	
	private static final String TAG = GroupMemberDAO.class.getSimpleName();

	protected GroupMemberDAO(ConnectionSource connectionSource,
			Class<GroupMember> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public List<GroupMember> getByGroupId(int groupId) {
		List<GroupMember> results = new ArrayList<GroupMember>();
		try {
			results = queryBuilder()
					.where()
					.eq("groupId", groupId)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return results;
	}

	public List<GroupMember> getByUserId(int userId) {
		List<GroupMember> results = new ArrayList<GroupMember>();
		try {
			results = queryBuilder()
					.where()
					.eq("userId", userId)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return results;
	}
	
	public void updateGroupMember(GroupMember groupMember) {

		try {
			UpdateBuilder<GroupMember, Integer> updateBuilder = updateBuilder();  
			// A membership is identified by the userId and groupId pair, and only isValidated is
			// written; other fields of the passed object are ignored.
			updateBuilder.where().eq("userId", groupMember.getUserId()).and().eq("groupId", groupMember.getGroupId());

			updateBuilder.updateColumnValue("isValidated", groupMember.isValidated());

			updateBuilder.update();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Removes the membership rows only; the Group row itself is deleted through
	 * GroupDAO.deleteByGroupId.
	 */
	public void deleteByGroupId(int groupId) {

		try {
			DeleteBuilder<GroupMember, Integer> deleteBuilder = deleteBuilder();  
			deleteBuilder.where().eq("groupId", groupId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
			throw new RuntimeException(e);
		}		
	}

}
