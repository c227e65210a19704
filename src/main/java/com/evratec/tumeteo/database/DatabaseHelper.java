/*
 * Creates every table in TABLES when the database is first made. On a version change it drops them
 * all before creating them again, so stored rows are lost. SQL errors are rethrown unchecked
 * because these open-helper callbacks cannot throw SQLException. The two getters return
 * runtime-exception DAOs for the live feed and the tweet tables.
 */
package com.evratec.tumeteo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evratec.tumeteo.datamodel.Estacion;
import com.evratec.tumeteo.datamodel.TiempoActual;
import com.evratec.tumeteo.datamodel.TiempoEnVivo;
import com.evratec.tumeteo.datamodel.Tweet;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database: current weather, live feed, photos and stations. An upgrade makes the tables
 * anew. ORMLite's DaoManager caches each DAO.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "tumeteo.db";
	/**
	 * Raising this makes the framework call onUpgrade, which discards all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Both creating and dropping use this list, so a table class missing here never exists in the
	 * database.
	 */
	private static final Class<?>[] TABLES = new Class<?>[] {
			TiempoActual.class, TiempoEnVivo.class, Tweet.class, Estacion.class };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag ignores errors such as a missing table, so a partly created schema
				// can still be rebuilt.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	public RuntimeExceptionDao<TiempoEnVivo, Integer> getTiempoEnVivoRuntimeDao() {
		return getRuntimeExceptionDao(TiempoEnVivo.class);
	}

	public RuntimeExceptionDao<Tweet, Integer> getRuntimeTweetDao() {
		return getRuntimeExceptionDao(Tweet.class);
	}
}
