/*
 * Saves the logged-in account as one row of a local SQLite table and reads it back, with its
 * permission ids packed into a blob. updateAccount replaces the whole table with a single row, and
 * getAccount reads only the first row, so while writes go through updateAccount the table holds
 * one account. Both methods run in a transaction that is ended in finally and committed only if no
 * exception was thrown, before the database and helper are closed.
 */
package com.peltafen.gpsapp.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.gpsapp.model.Permission;
import com.peltafen.gpsapp.sql.SQLiteHelper;
import com.peltafen.gpsapp.sql.bo.GetLogin;
import com.peltafen.gpsapp.utils.ExtendedByteBuffer;
import com.peltafen.gpsapp.utils.LogFile;

import java.util.ArrayList;
import java.util.List;

public class GetLoginDAO
{
	private static final String TABLE = "UserTable";
	private static final String ID_COLUMN = "TableID";
	private static final String USERNAME_COLUMN = "UserName";
	private static final String PASSWORD_COLUMN = "Password";
	private static final String COMPANY_ID_COLUMN = "CompanyId";
	private static final String COMPANY_TYPE_COLUMN = "CompanyType";
	private static final String FULL_NAME_COLUMN = "UserFullName";
	private static final String PERMISSIONS_COLUMN = "PermissionsList";
	private static final String USER_ID_COLUMN  = "UserID";
	private static final String USER_TYPE_COLUMN  = "UserType";
	private static final String XN_CODE_COLUMN  = "XNCode";
	private static final String REMEMBER_COLUMN = "RememberState";
	private static final String LOGIN_COLUMN = "LoginState";
	private static final String SYSTEM_KEY_COLUMN = "SystemKeyClient";

	private SQLiteHelper sqLiteHelper;

	public GetLoginDAO(Context context)
	{
		this.sqLiteHelper = new SQLiteHelper(context);
	}
	
	/**
	 * create Table login
	 * @return String string query SQLite
	 */
	public static String createTable()
	{
		LogFile.e("createTable .................... " + TABLE);
		
		// Returns the CREATE statement for the caller to run. It has no IF NOT EXISTS, so it must
		// run only when UserTable is absent. AUTOINCREMENT keeps TableID from reusing ids after
		// the row is replaced.
		StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append("CREATE TABLE ").append(TABLE).append("(")
        .append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT not null, ")
        .append(USERNAME_COLUMN).append(" VARCHAR(32), ")
        .append(PASSWORD_COLUMN).append(" VARCHAR(32), ")
        .append(SYSTEM_KEY_COLUMN).append(" INTEGER, ")
        .append(COMPANY_ID_COLUMN).append(" INTEGER, ")
        .append(COMPANY_TYPE_COLUMN).append(" INTEGER, ")
        .append(FULL_NAME_COLUMN).append(" VARCHAR(32), ")
        .append(PERMISSIONS_COLUMN).append(" BLOB,")
        .append(USER_ID_COLUMN).append(" VARCHAR(32), ")
        .append(USER_TYPE_COLUMN).append(" INTEGER, ")
        .append(XN_CODE_COLUMN).append(" INTEGER, ")
        .append(REMEMBER_COLUMN).append(" BOOL, ")
        .append(LOGIN_COLUMN).append(" BOOL)")
        ;
       return sbBuilder.toString();
	}
	
	/**
	 * When the table is empty, returns a fresh GetLogin with its field defaults (id 0, empty
	 * strings, xnCode -1, not logged in). If the read throws, fields already set are kept.
	 */
	public GetLogin getAccount()
	{
		GetLogin account = new GetLogin();
		SQLiteDatabase db = null;
		try
		{
			// open db
			db = this.sqLiteHelper.open();
			db.beginTransaction();
			// get table
			String[] arrColumns = new String[]{
						ID_COLUMN, 
						USERNAME_COLUMN, 
						PASSWORD_COLUMN,
						SYSTEM_KEY_COLUMN,
						COMPANY_ID_COLUMN,
						COMPANY_TYPE_COLUMN,
						FULL_NAME_COLUMN,
						PERMISSIONS_COLUMN,
						USER_ID_COLUMN,
						USER_TYPE_COLUMN,
						XN_CODE_COLUMN,
						REMEMBER_COLUMN,
						LOGIN_COLUMN, 
			};
			Cursor cursor = db.query(TABLE, arrColumns, null, null, null, null, null);

			// read the first row only
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				// Cursor indexes follow arrColumns. The flags were stored as 1 or 0 and are read
				// back as short > 0.
				account.id = (cursor.getInt(0));
				account.userName = (cursor.getString(1));
				account.password = (cursor.getString(2));
				account.systemKey = (byte) cursor.getInt(3);
				account.companyID = cursor.getInt(4);
				account.companyType = (cursor.getInt(5));
				account.fullName = (cursor.getString(6));
				// The blob holds only ids, so each rebuilt Permission has just permissionID set.
				account.permissionsList = convertBytesToPermisstion(cursor.getBlob(7));
				account.userId = (cursor.getString(8));
				account.userType = (cursor.getInt(9));
				account.xnCode = (cursor.getInt(10));
				account.isRemember = (cursor.getShort(11) > 0 ? true : false);
				account.isLogin = (cursor.getShort(12) > 0 ? true : false);
			}
			cursor.close();
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("Binh Anh", "GetUser: Lấy dữ liệu của bảng bị lỗi: " + TABLE, e);
		} 
		finally
		{
			if (db != null) db.endTransaction();
			SQLiteHelper.closeDB(db);
			this.sqLiteHelper.close();
		}
		return account;
	}
	
	/**
	 * update account
	 * @param get_Login GetLogin
	 * @return long
	 */
	public long updateAccount(GetLogin get_Login) 
	{
		// The delete and the insert share one transaction, so an exception before
		// setTransactionSuccessful rolls back and the old row stays. Returns the new row id, or -1
		// on an exception.
		SQLiteDatabase db = null;
		long totalUpdate = -1;
		try
		{
			db = this.sqLiteHelper.open();
			db.beginTransaction();
			// delete
			db.delete(TABLE, null, null);
			
			// create object insert data
			ContentValues values = new ContentValues();
			values.put(COMPANY_ID_COLUMN, get_Login.companyID);
			values.put(USERNAME_COLUMN, get_Login.userName);
			values.put(PASSWORD_COLUMN, get_Login.password);
			values.put(SYSTEM_KEY_COLUMN, get_Login.systemKey);
			values.put(COMPANY_ID_COLUMN, get_Login.companyID);
			values.put(COMPANY_TYPE_COLUMN, get_Login.companyType);
			values.put(FULL_NAME_COLUMN, get_Login.fullName);
			values.put(PERMISSIONS_COLUMN, convertPermissionToBytes(get_Login.permissionsList));
			values.put(USER_ID_COLUMN, get_Login.userId);
			values.put(USER_TYPE_COLUMN, get_Login.userType);
			values.put(XN_CODE_COLUMN, get_Login.xnCode);
			values.put(REMEMBER_COLUMN, get_Login.isRemember);
			values.put(LOGIN_COLUMN, get_Login.isLogin);
			
			// insert data
			totalUpdate = db.insert(TABLE, null, values);
			db.setTransactionSuccessful();
		} 
		catch (Exception ex)
		{
			Log.e("Binh Anh", TABLE, ex);
		} 
		finally
		{
			if (db != null) db.endTransaction();
			SQLiteHelper.closeDB(db);
			this.sqLiteHelper.close();
		}
		return totalUpdate;
	}
	
	/**
	 * Writes each permission id in list order with putInt. The count is not written; the reader
	 * derives it from the blob length.
	 */
	private byte[] convertPermissionToBytes(List<Permission> perList)
	{
		ExtendedByteBuffer byteBuffer = ExtendedByteBuffer.allocate();
		for (int i = 0; i < perList.size(); i++)
		{
			byteBuffer.putInt(perList.get(i).permissionID);
		}
		return byteBuffer.getByteBuffer();
	}
	
	private List<Permission> convertBytesToPermisstion(byte[] permisBytes)
	{
		List<Permission> permisList = new ArrayList<>();
		ExtendedByteBuffer extendedByteBuffer = ExtendedByteBuffer.wrap(permisBytes);
		// Each id takes four bytes, so a 12-byte blob gives 3 permissions. A 13-byte blob also
		// gives 3, because the last byte is ignored.
		int sizeArray = permisBytes.length / 4;
		for (int i = 0; i < sizeArray; i++)
		{
			Permission permission = new Permission();
			permission.permissionID  = extendedByteBuffer.getInt();
			permisList.add(permission);
		}
		return permisList;
	}
	
	/** drop table UserTable
	 * @return String
	 */
	public static String dropTable()
	{
		// IF EXISTS keeps the statement from failing when the table is absent.
		return "DROP TABLE IF EXISTS " + TABLE;
	}

}
