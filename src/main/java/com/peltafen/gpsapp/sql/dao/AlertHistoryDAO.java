/*
 * Stores alerts for each user in a local SQLite table, and reads them, marks them read and deletes
 * them. createTable and dropTable only build SQL text for a caller to run. Each of the other
 * methods opens the database through the helper and, in finally, closes both the database and the
 * helper, so no connection is kept between calls. Exceptions are caught: a failed write or delete
 * reports -1, and a read returns the rows it gathered before the failure.
 */
package com.peltafen.gpsapp.sql.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.gpsapp.sql.SQLiteHelper;
import com.peltafen.gpsapp.sql.SqliteUtils;
import com.peltafen.gpsapp.sql.bo.AlertHistory;
import com.peltafen.gpsapp.utils.LogFile;

import java.util.ArrayList;

public class AlertHistoryDAO
{
	private SQLiteHelper sqliteHelper;
	public static final String TABLE = "AlertHistory";
	/**
	 * AlertId is declared INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns it when
	 * an insert leaves it out.
	 */
	private static final String ID = "AlertId";
	private static final String WARNING_TYPE = "WarningType";
	private static final String VEHICLE_ID = "VehicleID";
	private static final String VEHICLE_PLATE = "VehiclePlate";
	private static final String TIME_START = "VTimeStart";
	private static final String LOCATION = "VehicleLocation";
	private static final String WARNING_CONTENT = "WarningContent";
	private static final String VEHICLE_NO = "VehicleNo";
	private static final String USER_NAME = "UserName";
	private static final String STATE_READ = "StateRead";
	
	public AlertHistoryDAO(Context context)
	{
		this.sqliteHelper = new SQLiteHelper(context);
	}
	
	/**
	 * Returns the CREATE statement without running it; IF NOT EXISTS makes a repeat run harmless.
	 * VehicleLocation holds the text form made by SqliteUtils, and StateRead holds 1 or 0.
	 */
	public static String createTable()
	{
		LogFile.e("createTable .................... " + TABLE);
        StringBuilder sQuery = new StringBuilder();

        sQuery.append("CREATE TABLE IF NOT EXISTS ");
        sQuery.append(TABLE);
        sQuery.append("(");
        sQuery.append(ID + " INTEGER PRIMARY KEY NOT NULL,");
        sQuery.append(WARNING_TYPE + " INTEGER ,");
        sQuery.append(VEHICLE_ID + " INTEGER ,");
        sQuery.append(VEHICLE_PLATE + " VARCHAR(32) ,");
        sQuery.append(TIME_START + " INTEGER ,");
        sQuery.append(LOCATION + " VARCHAR(64),");
        sQuery.append(WARNING_CONTENT + " VARCHAR ,");
        sQuery.append(VEHICLE_NO + " VARCHAR(32) ,");
        sQuery.append(USER_NAME + " VARCHAR(32) ,");
        sQuery.append(STATE_READ + " BOOL )");
        
        return sQuery.toString();
	}
	
	/**
	 * IF EXISTS keeps the returned statement from failing when the table is absent.
	 */
	public static String dropTable()
	{
		LogFile.e("DropTable .................... " + TABLE);
		return "DROP TABLE IF EXISTS " + TABLE;
	}
	
	/**
	 * Insert one alert into table AlertHistory
	 * 
	 * @param alerHistory AlertHistory
	 * @return long row id, or -1 on error
	 */
	public long insertAlertHistory(AlertHistory alerHistory)
	{
		SQLiteDatabase db = null;
		try
		{
			db = this.sqliteHelper.open();
			// create object insert data
			ContentValues values = new ContentValues();
			// AlertId is left out so SQLite assigns it. The returned row id is that new key, but
			// the passed object's alerId is not updated.
			values.put(WARNING_TYPE, alerHistory.warningType);
			values.put(VEHICLE_ID, alerHistory.vehicleId);
			values.put(VEHICLE_PLATE, alerHistory.vehiclePlate);
			values.put(TIME_START, alerHistory.timeStart);
			// SqliteUtils turns the LatLng into text; the read methods turn it back with
			// convertStringToLocation.
			values.put(LOCATION, SqliteUtils.convertLocation2String(alerHistory.location));
			values.put(WARNING_CONTENT, alerHistory.warningContent);
			values.put(VEHICLE_NO, alerHistory.vehicleNo);
			values.put(USER_NAME, alerHistory.userName);
			// A boolean is stored as 1 or 0, which the StateRead = 0 filter and the > 0 reads
			// depend on.
			values.put(STATE_READ, alerHistory.isStateRead);

			// insert data
			return db.insert(TABLE, null, values);
		} catch (Exception e)
		{
			Log.e("Binh Anh", "insertTo: Thêm dữ liệu bị lỗi cho bảng: " + TABLE, e);
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return -1;
	}
	
	/**
	 * Writes only the read flag of the row whose AlertId equals alerHistory.alerId, so alerId must
	 * hold a stored key, such as one loaded by a read. Returns the rows changed (0 if no row has
	 * that id), or -1 on an exception.
	 */
	public long updateAlertState(AlertHistory alerHistory)
	{
		SQLiteDatabase db = null;
		try
		{
			db = this.sqliteHelper.open();
			ContentValues values = new ContentValues();
			values.put(STATE_READ, alerHistory.isStateRead);
			String strWhere = ID + " = " + alerHistory.alerId ;
			return db.update(TABLE, values, strWhere, null);
		} catch (Exception e)
		{
			Log.e("Binh Anh", "", e);
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return -1;
	}
	
	/**
	 * Marks each given alert read, in memory and in its row, over one open connection. The result
	 * is the sum of rows changed: three alerts that each exist give 3. An exception stops the loop
	 * and returns -1, but objects already visited keep isStateRead = true.
	 */
	public long readAllAlert(ArrayList<AlertHistory> alertHistories)
	{
		SQLiteDatabase db = null;
		long totalUpdate = 0;
		try
		{
			db = this.sqliteHelper.open();
			for (AlertHistory alertHistory : alertHistories)
			{
				alertHistory.isStateRead = true;
				ContentValues values = new ContentValues();
				values.put(STATE_READ, alertHistory.isStateRead);
				String strWhere = ID + " = " + alertHistory.alerId ;
				totalUpdate += db.update(TABLE, values, strWhere, null);
			}
		} catch (Exception e)
		{
			Log.e("Binh Anh", "", e);
			totalUpdate = -1;
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return totalUpdate;
	}
	
	
	/**
	 * The plate is bound as a ? argument and the id is appended as a number; plate P and id 5 give
	 * VehiclePlate = ? AND AlertId = 5. Returns the first match, or null when none match or the
	 * read fails.
	 */
	public AlertHistory getAlertHistorybyPlateID(String PlateNumber, int AlertID)
	{
		AlertHistory alert = null;
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(VEHICLE_PLATE);
		strBuffer.append(" = ?");
		strBuffer.append(" AND ");
		strBuffer.append(ID);
		strBuffer.append(" = ");
		strBuffer.append(AlertID);
		ArrayList<AlertHistory> lstData = getAlertByWhereClause(strBuffer.toString(), new String[]{PlateNumber});
		if (lstData.size() > 0)
		{
			alert = lstData.get(0);
		}
		return alert;
	}
	
	/**
	 * Maps each row of a filtered query to an AlertHistory. Cursor indexes 0 to 9 follow the order
	 * of the columns array, so the two must change together.
	 */
	private ArrayList<AlertHistory> getAlertByWhereClause(String strWhereClause, String[] whereArgs)
	{
		ArrayList<AlertHistory> lstAlerts = new ArrayList<>();
		SQLiteDatabase db = null;
		try
		{
			db = this.sqliteHelper.open();
			String[] columns = new String[]
					{
							ID,
							WARNING_TYPE,
							VEHICLE_ID,
		        			VEHICLE_PLATE,
		        			TIME_START,
		        			LOCATION,
		        			WARNING_CONTENT,
		        			VEHICLE_NO,
		        			USER_NAME,
		        			STATE_READ,
					};
			Cursor cursor = db.query(TABLE, columns, strWhereClause, whereArgs, null, null, null, null);
			// On an empty result the cursor is already past the last row, so the loop is skipped
			// and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				AlertHistory alert = new AlertHistory();
				alert.alerId = cursor.getInt(0);
				alert.warningType = (byte) cursor.getInt(1);
				alert.vehicleId = cursor.getInt(2);
				alert.vehiclePlate = cursor.getString(3);
				alert.timeStart = cursor.getLong(4);
				alert.location = (SqliteUtils.convertStringToLocation(cursor.getString(5)));
				alert.warningContent = cursor.getString(6);
				alert.vehicleNo = cursor.getString(7);
				alert.userName = cursor.getString(8);
				alert.isStateRead = cursor.getInt(9) > 0 ? true : false;
				lstAlerts.add(alert);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e)
		{
			Log.e("Binh Anh", "", e);
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return lstAlerts;
	}
	/**
	 * Returns all alerts of one user in the table's default order. The row mapping repeats the one
	 * in getAlertByWhereClause, so keep the two in step.
	 */
	public ArrayList<AlertHistory> getAlertList(String userName)
	{
		ArrayList<AlertHistory> listdata = new ArrayList<>();
		SQLiteDatabase db = null;
		try
		{
			db = this.sqliteHelper.open();
			String[] columns = new String[]
					{
							ID,
							WARNING_TYPE,
							VEHICLE_ID,
		        			VEHICLE_PLATE,
		        			TIME_START,
		        			LOCATION,
		        			WARNING_CONTENT,
		        			VEHICLE_NO,
		        			USER_NAME,
		        			STATE_READ,
					};
			String strSQL = USER_NAME + " = ?";
			Cursor cursor = db.query(TABLE, columns, strSQL, new String[]{userName}, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				AlertHistory alert = new AlertHistory();
				alert.alerId = cursor.getInt(0);
				alert.warningType = (byte) cursor.getInt(1);
				alert.vehicleId = cursor.getInt(2);
				alert.vehiclePlate = cursor.getString(3);
				alert.timeStart = cursor.getLong(4);
				alert.location = (SqliteUtils.convertStringToLocation(cursor.getString(5)));
				alert.warningContent = cursor.getString(6);
				alert.vehicleNo = cursor.getString(7);
				alert.userName = cursor.getString(8);
				alert.isStateRead = cursor.getInt(9) > 0 ? true : false;
				listdata.add(alert);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e)
		{
			Log.e("Binh Anh", "", e);
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return listdata;
	}
	/**
	 * Same as getAlertList, but only rows with StateRead = 0, the value stored for false.
	 */
	public ArrayList<AlertHistory> getAlertListNotRead(String userName)
	{
		ArrayList<AlertHistory> listdata = new ArrayList<>();
		SQLiteDatabase db = null;
		try
		{
			db = this.sqliteHelper.open();
			String[] columns = new String[]
					{
							ID,
							WARNING_TYPE,
							VEHICLE_ID,
		        			VEHICLE_PLATE,
		        			TIME_START,
		        			LOCATION,
		        			WARNING_CONTENT,
		        			VEHICLE_NO,
		        			USER_NAME,
		        			STATE_READ,
					};

			String strSQL = USER_NAME + " = ? AND " + STATE_READ + " = 0 " ;
			Cursor cursor = db.query(TABLE, columns, strSQL, new String[]{userName}, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				AlertHistory alert = new AlertHistory();
				alert.alerId = cursor.getInt(0);
				alert.warningType = (byte) cursor.getInt(1);
				alert.vehicleId = cursor.getInt(2);
				alert.vehiclePlate = cursor.getString(3);
				alert.timeStart = cursor.getLong(4);
				alert.location = (SqliteUtils.convertStringToLocation(cursor.getString(5)));
				alert.warningContent = cursor.getString(6);
				alert.vehicleNo = cursor.getString(7);
				alert.userName = cursor.getString(8);
				alert.isStateRead = cursor.getInt(9) > 0 ? true : false;
				listdata.add(alert);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e)
		{
			Log.e("Binh Anh", "", e);
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return listdata;
	}
	
	/**
	 * Deletes every alert of one user and returns how many rows were removed, or -1 if the delete
	 * throws.
	 */
	public long deleteAll(String userName)
	{
		SQLiteDatabase db = null;
		long totalNumberDelete = -1;
		try
		{
			db = this.sqliteHelper.open();
			String strWhere = USER_NAME + " = ?" ;
			totalNumberDelete = db.delete(TABLE, strWhere , new String[]{userName});
			db.close();
		} catch (Exception e)
		{
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return totalNumberDelete;
	}
	
	/**
	 * Empties the table for all users. Returns the deleted count, or -1 on an exception.
	 */
	public long deleteAll()
	{
		SQLiteDatabase db = null;
		try
		{
			db = this.sqliteHelper.open();
			long totalNumberDelete = db.delete(TABLE, null, null);
			return totalNumberDelete;
		} catch (Exception e)
		{
		} finally
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}
		return -1;
	}
	
	/**
	 * Because AlertId is the key, the result is 1 or 0 rows deleted. It stays -1 if open yields
	 * null or the delete throws.
	 */
	public long deleteTo(long alertId) 
	{
		long row = -1;
		SQLiteDatabase db = null;
		try 
		{
			db = this.sqliteHelper.open();
			if (db != null) {
				row = db.delete(TABLE, ID + " = "
							+ alertId, null);
			}
		} catch (Exception e) 
		{
		} finally 
		{
			SQLiteHelper.closeDB(db);
			this.sqliteHelper.close();
		}

		return row;
	}
	
}
