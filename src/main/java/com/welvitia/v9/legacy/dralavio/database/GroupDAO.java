/*
 * Queries, updates and deletes Group rows by the groupId and ownerId columns, logging SQLException
 * instead of propagating it. getByUserId joins in memory: it asks the shared helper's
 * GroupMemberDAO for a user's memberships, then loads each group with one query per membership, so
 * HelperFactory.setHelper must have run first.
 */
package com.welvitia.v9.legacy.dralavio.database;

import android.util.Log;

import com.welvitia.v9.legacy.dralavio.models.Group;
import com.welvitia.v9.legacy.dralavio.models.GroupMember;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupDAO extends BaseDaoImpl<Group, Integer> {
	
	
	private static final String TAG = GroupDAO.class.getSimpleName();

	protected GroupDAO(ConnectionSource connectionSource,
			Class<Group> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	

	public List<Group> getByOwnerId(int ownerId) {
		List<Group> results = new ArrayList<Group>();
		try {
			results = queryBuilder()
					.where()
					.eq("ownerId", ownerId)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}
		
		return results;
	}

	/**
	 * Uses the same owner filter as getByOwnerId, but rows marked isClass are left out.
	 */
	public List<Group> getGroupsByOwnerId(int ownerId) {
		List<Group> results = new ArrayList<Group>();
		try {
			results = queryBuilder()
					.where()
					.eq("ownerId", ownerId)
					.and()
					.eq("isClass", false)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

		return results;
	}
	
	public List<Group> getByUserId(int userId, boolean all){
		
		List<Group> listGroup = new ArrayList<Group>();
		List<GroupMember> listGroupMember = HelperFactory.getHelper().getGroupMemberDAO().getByUserId(userId);
		for (GroupMember groupMember : listGroupMember) {
			
			// Needs every membership to point at an existing group, since getByGroupId returns the
			// first match without an empty check.
			Group group = getByGroupId(groupMember.getGroupId());
			
			// With all set to false, classes are always kept and other groups only when visible
			// for pupils: memberships to class C, hidden group H and visible group V give [C, V],
			// or [C, H, V] with all set to true.
			if(all)
				listGroup.add(group);
			else{
				if(!group.isClass()){
					if(group.isVisibleForPupils())
						listGroup.add(group);
				}
				else
					listGroup.add(group);
			}
		}
		
		return listGroup;
	}
	
	public Group getByGroupId(int groupId) {
		List<Group> result = new ArrayList<Group>();
		try {
			result = queryBuilder()
					.where()
					.eq("groupId", groupId)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

		return result.get(0);
	}

	/**
	 * Matches by groupId; the two booleans are always written, while null strings and a null date
	 * leave their columns unchanged. Strings go in as SelectArg, so they are passed as bound
	 * arguments rather than written into the SQL text.
	 */
	public void updateGroup(Group group) {

		try {
			UpdateBuilder<Group, Integer> updateBuilder = updateBuilder();  
			updateBuilder.where().eq("groupId", group.getGroupId());

			String code = group.getCode();
			if (code != null) {
				updateBuilder.updateColumnValue("code", new SelectArg(code));
			}
			
			updateBuilder.updateColumnValue("isClass", group.isClass());

			String name = group.getName();
			if (name != null) {
				updateBuilder.updateColumnValue("name", new SelectArg(name));
			}

			Date creationDate = group.getCreationDate();
			if (creationDate != null) {
				updateBuilder.updateColumnValue("creationDate", creationDate);
			}

			updateBuilder.updateColumnValue("isVisibleForPupils", group.isVisibleForPupils());

			String description = group.getDescription();
			if (description != null) {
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
			deleteBuilder.where().eq("groupId", groupId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}		
	}

}
