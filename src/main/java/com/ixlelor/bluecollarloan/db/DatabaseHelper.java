/*
 * Opens the app's SQLite database through ORMLite and hands out one shared helper plus cached DAOs
 * for the download and URL manifest tables. getHelper builds the single instance lazily from the
 * application object, and each DAO getter fetches its DAO once and keeps it in a static field for
 * every later caller. A fresh install creates both tables. Any version change drops both tables
 * and recreates them, so stored rows do not survive an upgrade.
 */
package com.ixlelor.bluecollarloan.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ormlite.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, which empties both tables.
     */
    private static final int DATABASE_VERSION = 4;

    private static DatabaseHelper mHelper;

    private static Dao<UrlManifestItem, Integer> mUrlManifestDao = null;
    private static Dao<DownloadInfo, Integer> mDownInfoDao = null;


    public DatabaseHelper(){
        // Takes the application instance from BaseApp rather than a caller's context; the null
        // cursor factory selects the default one.
        super(BaseApp.getInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Failures are logged and swallowed, so a failed table creation does not stop the
            // database from opening.
            TableUtils.createTable(connectionSource, DownloadInfo.class);
            TableUtils.createTable(connectionSource, UrlManifestItem.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to create database", e);
        }catch (java.sql.SQLException e){
            e.printStackTrace();
            Log.e(DatabaseHelper.class.getName(), "Unable to create database java.sql.SQLException", e);
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that is already missing does not abort the
            // upgrade before onCreate rebuilds it.
            TableUtils.dropTable(connectionSource, DownloadInfo.class,true);
            TableUtils.dropTable(connectionSource, UrlManifestItem.class, true);
            // oldVersion and newVersion only feed the log message; every upgrade takes this same
            // drop-and-recreate path.
            onCreate(sqLiteDatabase,connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new "
                    + newVersion, e);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getUrlManifestDao, a lookup failure is thrown to the caller, and the DAO is cached
     * only after a successful lookup.
     */
    public final Dao<DownloadInfo,Integer> getDownLoadInfoDao()throws java.sql.SQLException{
       if(mDownInfoDao == null){
           mDownInfoDao = getDao(DownloadInfo.class);
       }
        return mDownInfoDao;
    }

    /**
     * A lookup failure is printed and null is returned; the field stays null, so the next call
     * tries again.
     */
    public Dao<UrlManifestItem, Integer> getUrlManifestDao()  {
        if (mUrlManifestDao == null) {
            try {
                mUrlManifestDao = getDao(UrlManifestItem.class);
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        }
        return mUrlManifestDao;
    }

    /**
     * Synchronized so that concurrent first calls still end up sharing a single helper.
     */
    public static final synchronized  DatabaseHelper getHelper(){
        if(mHelper == null){
            mHelper = new DatabaseHelper();
        }
        return  mHelper;
    }
}
