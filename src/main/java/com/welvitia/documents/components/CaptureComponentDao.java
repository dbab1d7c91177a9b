/*
 * Singleton open helper that stores CaptureComponentModel rows in "datas.db". initInstance must be
 * called before getInstance: it builds the single instance once and refreshes its context on every
 * call. getInstance returns null while the stored context is null. An upgrade drops the table,
 * losing its rows, and recreates it.
 */
package com.welvitia.documents.components;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CaptureComponentDao extends AbstractComponentDao<CaptureComponentModel>
{
	private static CaptureComponentDao instance;
	
	protected CaptureComponentDao(Context context) {
		super(context);
	}
	
	public static CaptureComponentDao initInstance(Context context)
	{
		if (instance == null)
			instance = new CaptureComponentDao(context);
		// A later call with a different context replaces the one kept from construction.
		instance.context = context;
		return CaptureComponentDao.getInstance();
	}
	
	public static CaptureComponentDao getInstance()
	{
		// Calling this before any initInstance dereferences a null instance and throws
		// NullPointerException.
		if (instance.context == null)
			return (null);
		return instance;
	}

	@Override
	public Dao<CaptureComponentModel, Integer> getInnerDao() throws SQLException
	{
		// Built lazily and cached until close resets it.
		if (innerDao == null)
			innerDao = this.getDao(CaptureComponentModel.class);
		return innerDao;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
		try 
		{
			Log.i(CaptureComponentDao.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, CaptureComponentModel.class);
		} catch (SQLException e) {
			Log.e(CaptureComponentDao.class.getName(), "Can't create database", e);
			// Wrapped because the open-helper callbacks cannot throw the checked SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try 
		{
			Log.i(CaptureComponentDao.class.getName(), "onUpgrade");
			// The true flag ignores errors, so a missing table does not abort the upgrade.
			TableUtils.dropTable(connectionSource, CaptureComponentModel.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(CaptureComponentDao.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
}
