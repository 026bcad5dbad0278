/*
 * Stores addresses in a single SQLite table. The first open() creates the table through the inner
 * helper, and a version change drops and recreates it, losing its rows. open() must run before the
 * query and edit methods, because they all use mDB, which only open() sets. mDB is static, so
 * every instance shares the database opened last.
 */
package optima.nanoex.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import optima.nanoex.main.DataBases.CreateDB;

public class DBOpenHelper {

	private static final String DATABASE_NAME = "addressbook.db";
	private static final int DATABASE_VERSION = 1;
	public static SQLiteDatabase mDB;
	private DatabaseHelper mDBHelper;
	private Context mCtx = null;

	private int temp = 0;

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CreateDB.CREATE);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops every stored address before recreating the empty table.
			db.execSQL("DROP TABLE IF EXISTS " + CreateDB.TABLENAME);
			onCreate(db);
		}
	}

	public DBOpenHelper(Context context) {
		this.mCtx = context;
	}

	/**
	 * Returns this so that construction and opening can be chained.
	 */
	public DBOpenHelper open() throws SQLException {
		mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null,
				DATABASE_VERSION);
		System.out.println("들어오니?");
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDB.close();
	}

	public long insertColumn(String address) {
		ContentValues values = new ContentValues();
		// insert() returns the new row id, or -1 when the insert fails.
		values.put(CreateDB.ADDRESS, address);

		// Insert Satrt
		return mDB.insert(CreateDB.TABLENAME, null, values);
	}

	public String[] getAllItemFilter() {
		Cursor c = mDB.query(CreateDB.TABLENAME, new String[] { CreateDB.ADDRESS },
				null, null, null, null, null);
		// Addresses come back in cursor order. An empty table yields a zero-length array, never
		// null, and the cursor is closed on both paths.
		if(c.getCount() > 0)
		{
			String addressList[] = new String[c.getCount()];
			int index =0;
			while(c.moveToNext()){
				addressList[index] =c.getString(c.getColumnIndex(CreateDB.ADDRESS));
				index++;
			}
			c.close();
			return addressList;
		}else
		{
			String addressList[] = new String[0];
			c.close();
			return addressList;
		}
		
		

	}
	
	public boolean removeAddress(String address)
	{
		// Deletes every row equal to the address, so duplicates all go, and reports whether at
		// least one row was removed.
		int result = mDB.delete(CreateDB.TABLENAME, CreateDB.ADDRESS + "=?",
				new String[] { String.valueOf(address) });
		return result>0;
		
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllColumns() {
		return mDB.query(CreateDB.TABLENAME, null, null, null, null, null, null);
	}

	public void delete() {
		mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null,
				DATABASE_VERSION);
		mDBHelper.getWritableDatabase();
		mDB.delete(CreateDB.TABLENAME, CreateDB._ID + "=?",
				new String[] { String.valueOf(temp - 1) });
		mDBHelper.close();
		temp--;
	}
	public void RemoveTable(){
		String sql = "drop table tableaddress";
		// Drops the table by its literal name, which matches CreateDB.TABLENAME. Later queries
		// fail until the table is created again.
		mDB.execSQL(sql);
	}
}
