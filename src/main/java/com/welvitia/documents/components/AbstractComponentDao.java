/*
 * Base for component DAOs that are also SQLite open helpers on "datas.db" at schema version 1;
 * each subclass supplies its typed inner DAO. create, delete and update quietly return when the
 * context or entity is null, and otherwise delegate to that DAO.
 */
package com.welvitia.documents.components;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public abstract class AbstractComponentDao<T extends AbstractComponentModel> extends OrmLiteSqliteOpenHelper
{
	protected Context context;
	protected Dao<T, Integer> innerDao;
	
	protected AbstractComponentDao(Context context) {
		super(context, "datas.db", null, 1);
		this.context = context;
	}
	
	@Override
	public void close() {
		super.close();
		// Clearing the cached DAO makes the next getInnerDao build a fresh one for the reopened
		// connection.
		innerDao = null;
	}
	
	public abstract Dao<T, Integer>	getInnerDao() throws SQLException;

	public void create(T datas)	throws SQLException
	{
		if (context == null)
			return;
		if (datas == null)
			return;
		this.getInnerDao().create(datas);
	}
	
	public void delete(T datas)	throws SQLException
	{
		if (context == null)
			return;
		if (datas == null)
			return;
		this.getInnerDao().delete(datas);
	}
	
	public void update(T datas) throws SQLException
	{
		if (context == null)
			return;
		if (datas == null)
			return;
		this.getInnerDao().update(datas);
	}
	
	
}
