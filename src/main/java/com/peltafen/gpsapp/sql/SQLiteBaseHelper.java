/*
 * Manages the app's single SQLite file: it opens the file for writing, can seed it from a
 * same-named prebuilt database in the app assets, and can copy it to external storage. Subclasses
 * supply onCreate and onUpgrade. createDataBase copies only when no file exists at dataPath, so
 * seeding takes effect only before the database first exists.
 */
package com.peltafen.gpsapp.sql;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.peltafen.gpsapp.utils.LogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public abstract class SQLiteBaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "Gps_db.s3db";
    private static final int DATABASE_VERSION = 1;
    protected Context context;
    protected String dataPath;

    public SQLiteBaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The path is derived by text replacement, e.g. /data/user/0/app/files becomes
        // /data/user/0/app/databases/Gps_db.s3db; String.replace changes every "files" in the
        // path.
        dataPath = context.getFilesDir().getAbsolutePath().replace(
                "files", "databases") + File.separator + DATABASE_NAME;
    }

    public SQLiteDatabase open() throws SQLException
    {
        // Any failure to open is swallowed, so callers get null instead of an exception and must
        // check for it.
        SQLiteDatabase database = null;
        try
        {
            database = getWritableDatabase();
        } catch (Exception e)
        {
        }
        return database;
    }

    public static void closeDB(SQLiteDatabase db)
    {
        if (db != null && db.isOpen())
            db.close();
    }

    private byte[] converFileToByte(String sFileName) throws IOException
    {
        // The array is sized by available() and filled by one read; an asset that reports zero
        // bytes yields null, which copyDataBase treats as nothing to copy.
        byte[] arrByteAll = null;
        InputStream is = context.getAssets().open(sFileName);
        if (is != null)
        {
            int size = is.available();
            if (size > 0)
            {
                arrByteAll = new byte[size];
                is.read(arrByteAll);
            }
            is.close();
        } else
        {
            throw new IOException("Không có dữ liệu copy");
        }
        return arrByteAll;
    }

    private void copyDataBase()
    {
        FileOutputStream os = null;
        try
        {
            File dbFile = new File(dataPath);
            byte[] arrDBContent = converFileToByte(DATABASE_NAME);
            if (arrDBContent != null)
            {
                os = new FileOutputStream(dbFile);
                os.write(arrDBContent);
                os.close();
            }
        } catch (Exception e)
        {
            // Every failure, including a missing asset, surfaces as SQLiteException, which
            // createDataBase catches and logs.
            throw new SQLiteException("Không copy được database", e);
        }
    }

    public boolean createDataBase()
    {
        boolean status = false;
        if (!isExistDataBase())
        {
            try
            {
                // Opening first lets SQLiteOpenHelper create the database file and its directory,
                // giving the copy a target, which the copy then overwrites.
                this.getReadableDatabase();

                copyDataBase();

                // Reached only when the copy completed; an existing file or a failed copy both
                // return false.
                status = true;
            } catch (SQLiteException e)
            {
                LogFile.e("Không copy được database");
            } finally
            {
                this.close();
            }
        }

        return status;
    }

    public boolean isExistDataBase()
    {
        File dbFile = new File(dataPath);
        return dbFile.exists();
    }

    public void exportDatabse()
    {
        try
        {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // Nothing is written if external storage is not writable or the database file is
            // missing, and any exception is dropped silently.
            if (sd.canWrite())
            {
                // Resolved under the data directory, giving
                // /data/data/<package>/databases/Gps_db.s3db; the backup goes to the external
                // storage root under a fixed name, replacing any earlier copy.
                String sPath = "//data//" + context.getPackageName()
                        + "//databases//" + DATABASE_NAME;
                File currentDB = new File(data, sPath);
                File backupDB = new File(sd, "Gps_backupname_db.s3db");
                if (currentDB.exists())
                {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception ex)
        {
        }
    }

    public Context getContext()
    {
        return context;
    }
}
