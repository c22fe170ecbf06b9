/*
 * Opens the app's private region.db and, only when the ecs_region table is missing, builds it from
 * the tab-separated region.txt asset. Call openDatabase before getDatabase, which returns null
 * until then, and closeDatabase when finished. The lookup in sqlite_master is what stops the
 * import from running again on later opens.
 */
package com.lanvano.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 地区数据库：表 ecs_region(region_id, parent_id, region_name)，
 * 不存在时由随应用发布的 assets/region.txt（制表符分隔，首行为列名）建立
 */
public class DBManager {
	public static final String DB_NAME = "region.db";
	public static final String REGION_FILE = "region.txt";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		File file = context.getDatabasePath(DB_NAME);
		// The databases folder may not exist yet on a fresh install, and openOrCreateDatabase
		// needs it to be there.
		file.getParentFile().mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='ecs_region'", null);
		boolean exists = c.moveToFirst();
		c.close();
		// An import failure is only logged. Because importRegion rolls back, the table is still
		// absent, so the next open tries again.
		if (!exists) {
			try {
				importRegion();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在一个事务里建表并导入，失败时不留下半张表
	 */
	private void importRegion() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(REGION_FILE), "UTF-8"));
		database.beginTransaction();
		try {
			database.execSQL("CREATE TABLE ecs_region (region_id INTEGER, parent_id INTEGER, region_name TEXT)");
			SQLiteStatement insert = database.compileStatement("INSERT INTO ecs_region (region_id, parent_id, region_name) VALUES (?, ?, ?)");
			// This first read throws away the header row.
			String line = reader.readLine();// 列名
			while ((line = reader.readLine()) != null) {
				String[] cols = line.split("\t");
				// Blank or short lines are skipped. A non-numeric id throws NumberFormatException,
				// which rolls back the whole import and reaches the caller of openDatabase.
				if (cols.length < 3) {
					continue;
				}
				insert.bindLong(1, Long.parseLong(cols[0].trim()));
				insert.bindLong(2, Long.parseLong(cols[1].trim()));
				insert.bindString(3, cols[2].trim());
				insert.executeInsert();
			}
			database.setTransactionSuccessful();
		} finally {
			// If setTransactionSuccessful was not reached, this rolls everything back, including
			// the CREATE TABLE.
			database.endTransaction();
			reader.close();
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
