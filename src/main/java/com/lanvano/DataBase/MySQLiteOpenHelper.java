/*
 * Opens the app's SQLite database through one lazily built helper and defines its single user
 * table. The framework calls onCreate when the database file is first made and onUpgrade when the
 * version passed to the constructor rises.
 */
package com.lanvano.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//继承SQLiteOpenHelper，重写onCreate及onUpgrade方法，在里面做创建和更新的操作
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	public static MySQLiteOpenHelper helper ;
	public static final String DATABASE_NAME ="my_database";
	public static final String USER_TABLE ="tb_user";
	
	public MySQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public static MySQLiteOpenHelper getInstance(Context context){
		// Built once with version 1; later calls return the same helper whatever context they
		// pass.
		if(helper==null){
			helper = new MySQLiteOpenHelper(context, DATABASE_NAME, null, 1);
		}	
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("ondatabase:creat");
		String sql="create table "+USER_TABLE+"("+DatabaseHelper.ID+" integer  primary key autoincrement,"+DatabaseHelper.USERNAME+" text)";
		
		db.execSQL(sql);
		Log.i("MySQLiteOpenHelper", "create table success");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping and recreating the table discards every stored user row on any version change.
		String sql="drop table "+USER_TABLE;
		db.execSQL(sql);
		onCreate(db);
	}

}
