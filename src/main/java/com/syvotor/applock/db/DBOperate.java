/*
 * Keeps the applock table of locked package names in step with the in-memory AppLockService.list
 * and with the running AppLockService. A single shared instance is used, and the helper behind it
 * is created by the first getInstance call. Every other method needs that helper, so getInstance
 * must be called before any of them. Each method opens the database itself and closes it before
 * returning.
 */
package com.syvotor.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syvotor.applock.AppLockService;
import com.syvotor.applock.bean.LockBean;
import com.syvotor.applock.constant.Constant;

import java.util.ArrayList;

public class DBOperate {
	private static DBOperate instance = new DBOperate();
	private static DBOpenHelper helper;
	
	
	/**
	 * The helper is built from the first context only, and contexts passed later are ignored.
	 */
	public static DBOperate getInstance(Context ctx){
		if(helper == null)
			helper = new DBOpenHelper(ctx);
		
		return instance;
	}

	/**
	 * Replaces the whole table with the names in the list inside one transaction. If any insert
	 * throws, for example on a null name, setTransactionSuccessful is skipped and endTransaction
	 * rolls back the delete as well, so the old rows remain.
	 */
	public void update(ArrayList<LockBean> list, Context ctx) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// The old rows are cleared first so the table matches the list exactly; a name that
			// appears twice in the list produces two rows.
			db.execSQL("delete from applock");
			int size = list.size();
			for (int i = 0; i < size; i++) {
				LockBean bean = list.get(i);
				String sql = "INSERT INTO applock(name) values(?)";
				db.execSQL(sql, new Object[] {bean.getName().trim()});
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		
		// The service is stopped whether or not the write succeeded, and it is started again only
		// when the close-lock preference is false, which is also the default.
		ctx.stopService(new Intent(ctx, AppLockService.class));
		boolean closeLock = ctx.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).getBoolean(Constant.CLOSE_LOCK, false);
		if (!closeLock) {
			ctx.startService(new Intent(ctx, AppLockService.class));
		}
	}
	
	/**
	 * Toggles one package name. If a row exists, its rows are deleted and the name is removed from
	 * AppLockService.list; otherwise a row is inserted and a bean is appended to the list. Calling
	 * it twice with the same name leaves the table as it was before.
	 */
	public void update(String pckName) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = helper.getWritableDatabase();
			cur = db.query(DBOpenHelper.TABLE_APPLOCK,
					null,
					DBOpenHelper.COLUMN_NAME + "=?",
					new String[] { pckName},
					null,
					null,
					null);
			
			if (cur.getCount() > 0) {
				// The loop runs once for each matching row. The first delete already removes every
				// match, so two rows for "a" give one effective delete but two removePackage
				// calls.
				while(cur.moveToNext()){
					db.delete(DBOpenHelper.TABLE_APPLOCK,
						DBOpenHelper.COLUMN_NAME + "=?",
						new String[] { pckName });
					
					removePackage(pckName);
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put(DBOpenHelper.COLUMN_NAME, pckName);
				db.insert(DBOpenHelper.TABLE_APPLOCK, null, cv);
				
				LockBean bean = new LockBean();
				bean.setName(pckName);
				try {
					// When AppLockService.list is null, the exception is caught here, so only the
					// database row is added.
					AppLockService.list.add(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * Works like the list version but leaves exactly one row, holding the trimmed name of this
	 * bean, and then restarts the service under the same close-lock rule.
	 */
	public void update(LockBean bean, Context ctx) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL("delete from applock");
			String sql = "INSERT INTO applock(name) values(?)";
			db.execSQL(sql, new Object[] {bean.getName().trim()});
			
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		
		ctx.stopService(new Intent(ctx, AppLockService.class));
		boolean closeLock = ctx.getSharedPreferences(Constant.APPLOCK, Context.MODE_PRIVATE).getBoolean(Constant.CLOSE_LOCK, false);
		if (!closeLock) {
			ctx.startService(new Intent(ctx, AppLockService.class));
		}
	}

	/**
	 * Returns every row as a bean. On any exception it returns the rows read so far, which may be
	 * an empty list, and never null.
	 */
	public ArrayList<LockBean> query() {
		ArrayList<LockBean> list = new ArrayList<LockBean>();
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = helper.getReadableDatabase();
			cur = db.rawQuery("select * from applock", null);
			while (cur.moveToNext()) {
				LockBean bean = new LockBean();
				//id int ,0
				//name text,1
				bean.setId(cur.getInt(0));
				bean.setName(cur.getString(1));
				list.add(bean);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns true when at least one row has this exact name. There is no try block here, so
	 * database exceptions reach the caller.
	 */
	public boolean isLocked(String pck){
		SQLiteDatabase db = null;
		Cursor c = null;
		boolean find = false;
		db = helper.getReadableDatabase();
		c = db.query(DBOpenHelper.TABLE_APPLOCK,
						null,
						DBOpenHelper.COLUMN_NAME + "=?",
						new String[] { pck },
						null,
						null,
						null);
		if (c.getCount() > 0) {
			find = true;
		} 
		c.close();
		db.close();
		
		return find;
	}
	
	/**
	 * Removes only the first list entry whose name equals pck; the break also stops the loop from
	 * using indexes that shifted after the removal.
	 */
	private void removePackage(String pck) {
		if (AppLockService.list != null) {
			int size = AppLockService.list.size();
			for (int i = 0; i < size; i++) {
				LockBean lock = AppLockService.list.get(i);
				String lockPck = lock.getName();
				if (lockPck.equals(pck)) {
					AppLockService.list.remove(i);
					break;
				}
			}
		}
	}
}
