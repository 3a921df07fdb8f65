/*
 * Defines the schema. onCreate builds the login and alert-history tables from SQL text supplied by
 * their DAOs, and onUpgrade does no work between versions.
 */
package com.peltafen.gpsapp.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.peltafen.gpsapp.sql.dao.AlertHistoryDAO;
import com.peltafen.gpsapp.sql.dao.GetLoginDAO;
import com.peltafen.gpsapp.utils.LogFile;

public class SQLiteHelper extends SQLiteBaseHelper
{

    public SQLiteHelper(Context context)
    {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        LogFile.e("SQLiteHelper onCreate ##################");
        db.execSQL(GetLoginDAO.createTable());
        db.execSQL(AlertHistoryDAO.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
