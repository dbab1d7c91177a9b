/*
 * Reads and partly updates User rows through ORMLite, matching rows by their userId or pupilId
 * column rather than by the Integer id the DAO is typed on. Every method catches SQLException and
 * only logs it, so a failed query looks like an empty result and a failed update changes nothing.
 * The update methods build one UPDATE that sets only the columns the caller supplied, and they
 * return without touching the table when the userId is 0.
 */
package com.dralavio.database;

import android.util.Log;

import com.dralavio.models.User;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserDAO extends BaseDaoImpl<User, Integer> {
	
	
	private static final String TAG = UserDAO.class.getSimpleName();

	protected UserDAO(ConnectionSource connectionSource,
			Class<User> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public User getByUserId(int userId) {
		// Starts as an empty list so that a failed query falls through to the size check and
		// yields null.
		List<User> result = new ArrayList<User>();
		try {
			result = queryBuilder()
					.where()
					.eq("userId", userId)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

		if(result.size() == 0)
			return null;
		else
			return result.get(0);
	}
	
	/**
	 * Unlike getByUserId there is no empty check: the first match is returned directly, so callers
	 * need a row with this pupilId to exist.
	 */
	public User getByPupilId(int pupilId) {
		List<User> result = new ArrayList<User>();
		try {
			result = queryBuilder()
					.where()
					.eq("pupilId", pupilId)
					.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

		return result.get(0);
	}

	public void updateUser(User user) {

		try {
			UpdateBuilder<User, Integer> updateBuilder = updateBuilder();  
			
			int userId = user.getUserId();
			// 0 stands for no user, and returning here avoids running an UPDATE with no WHERE
			// filter, which would touch every row.
			if (userId != 0) {
				updateBuilder.where().eq("userId", userId);
			} else {
				return;
			}
			
			// Null strings and zero ints mean "leave as is", so this method cannot clear a column
			// or set it to 0; for example, userId 5 with only firstName "A" set gives SET
			// firstName = 'A' WHERE userId = 5.
			String firstName = user.getFirstName();
			if (firstName != null) {
				updateBuilder.updateColumnValue("firstName", firstName);
			}

			String lastName = user.getLastName();
			if (lastName != null) {
				updateBuilder.updateColumnValue("lastName", lastName);
			}
			
			String login = user.getLogin();
			if (login != null) {
				updateBuilder.updateColumnValue("login", login);
			}

			int pupilId = user.getPupilId();
			if (pupilId != 0) {
				updateBuilder.updateColumnValue("pupilId", pupilId);
			}

			int teacherId = user.getTeacherId();
			if (teacherId != 0) {
				updateBuilder.updateColumnValue("teacherId", teacherId);
			}
			
			String token = user.getToken();
			if (token != null) {
				updateBuilder.updateColumnValue("token", token);
			}
			
			String type = user.getType();
			if (type != null) {
				updateBuilder.updateColumnValue("type", type);
			}
			
			String schools = user.getSchools();
			if (schools != null) {
				updateBuilder.updateColumnValue("schools", schools);
			}
			
			String email = user.getEmail();
			if (email != null) {
				updateBuilder.updateColumnValue("email", email);
			}
			
			String userTokenEXB = user.getUserTokenEXB();
			if (userTokenEXB != null) {
				updateBuilder.updateColumnValue("userTokenEXB", userTokenEXB);
			}
			
			String userIdEXB = user.getUserIdEXB();
			if (userIdEXB != null) {
				updateBuilder.updateColumnValue("userIdEXB", userIdEXB);
			}
			
			updateBuilder.update();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}		
	}
	
	/**
	 * Writes only groupsOrder for the row with this userId; a userId of 0 returns without
	 * querying.
	 */
	public void setGroupsOrder(int userId, String groupsOrder) {

		try {
			UpdateBuilder<User, Integer> updateBuilder = updateBuilder();  
			
			if (userId != 0) {
				updateBuilder.where().eq("userId", userId);
			} else {
				return;
			}
			
			if (groupsOrder != null) {
				updateBuilder.updateColumnValue("groupsOrder", groupsOrder);
			}
			
			updateBuilder.update();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}		
	}

}
