/*
 * Persists URL manifest entries as ORMLite rows and passes them between components as Parcelables.
 * Each entry pairs a key and url with a title, arguments, an H5 flag and a regular expression.
 * Static fields capture the application context, the helper and the DAO when the class loads, so
 * BaseApp must be ready before first use. save inserts new items; for items already flagged as
 * stored, it compares against the row found by key and updates only when they differ.
 * getUrlManifestItemByUrl reduces a url with UrlUtils.extractHostPath and returns the first cached
 * item whose expression matches, loading the cache from the table when it is empty.
 */
package com.ixlelor.bluecollarloan.db;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.tools.UrlUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "UrlManifest")
public class UrlManifestItem implements Parcelable {
    @DatabaseField(generatedId = true, canBeNull = true)
    public long id;
    @DatabaseField(canBeNull = false)
    private boolean mIsInDb = false;
    @DatabaseField(canBeNull = true)
    public boolean mH5Enable = false;
    @DatabaseField(canBeNull = true)
    public String mTitle;
    @DatabaseField(canBeNull = true)
    public String mRegular;
    @DatabaseField(canBeNull = true)
    public String mArguments;
    /**
     * The column rejects null, so inserting an item without a key fails inside save, which then
     * returns false.
     */
    @DatabaseField(canBeNull = false)
    public String mKey;
    @DatabaseField(canBeNull = true)
    public String mUrl;

    private static final Context context = BaseApp.getInstance()
            .getApplicationContext();

    private static final DatabaseHelper helper = DatabaseHelper.getHelper();

    /**
     * Resolved once at class load; getDao returns this same instance, which is null if the lookup
     * failed.
     */
    private static final Dao<UrlManifestItem, Integer> dao = helper.getUrlManifestDao();

    /**
     * Cache of all rows used only by url matching; it is reloaded only when null or empty, and
     * setAllItemList replaces it outright.
     */
    private static List<UrlManifestItem> sAllItemList;

    public static final Parcelable.Creator<UrlManifestItem> CREATOR = new Parcelable.Creator<UrlManifestItem>() {
        public UrlManifestItem createFromParcel(Parcel source) {
            return new UrlManifestItem(source);
        }

        public UrlManifestItem[] newArray(int size) {
            return new UrlManifestItem[size];
        }
    };

    public UrlManifestItem() {
    }

    public boolean save() {
        try {
            if (mIsInDb) {
                // When no row has this key, the lookup yields a blank new item, so the comparison
                // fails and update runs, matching rows by this item's id.
                UrlManifestItem tmpItem = getItemByKeyCreatively(mKey);
                if (!this.equals(tmpItem)) {
                    mIsInDb = true;
                    this.update();
                }
            } else {
                // Set before create so the inserted row records that it is stored.
                mIsInDb = true;
                getDao().create(this);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares key, url, stored flag, H5 flag, title, arguments and expression; id is ignored, so
     * two rows with different ids but equal content are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof UrlManifestItem)) {
            return false;
        }
        UrlManifestItem item = (UrlManifestItem) obj;

        if (!isEquals(this.mKey, item.mKey)) {
            return false;
        }
        if (!isEquals(this.mUrl, item.mUrl)) {
            return false;
        }
        if (this.mIsInDb != item.mIsInDb) {
            return false;
        }
        if (this.mH5Enable != item.mH5Enable) {
            return false;
        }
        if (!isEquals(this.mTitle, item.mTitle)) {
            return false;
        }
        if (!isEquals(this.mArguments, item.mArguments)) {
            return false;
        }
        if (!isEquals(this.mRegular, item.mRegular)) {
            return false;
        }

        return true;
    }

    /**
     * Null-safe comparison: two nulls are equal, and a single null is unequal to anything.
     */
    private boolean isEquals(String str1, String str2) {
        if (str1 == null && str2 == null) {
            return true;
        }
        if (str1 != null && str1.equals(str2)) {
            return true;
        }

        return false;
    }

    public boolean update() {
        try {
            getDao().update(this);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; each boolean travels as
     * one byte, where nonzero means true.
     */
    protected UrlManifestItem(Parcel in) {
        this.id = in.readLong();
        this.mIsInDb = in.readByte() != 0;
        this.mH5Enable = in.readByte() != 0;
        this.mTitle = in.readString();
        this.mRegular = in.readString();
        this.mArguments = in.readString();
        this.mKey = in.readString();
        this.mUrl = in.readString();
    }

    private static DatabaseHelper getHelper() {
        return helper;
    }

    public synchronized static Dao<UrlManifestItem, Integer> getDao() {
        return dao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that the Parcel constructor reads back.
        dest.writeLong(this.id);
        dest.writeByte(mIsInDb ? (byte) 1 : (byte) 0);
        dest.writeByte(mH5Enable ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTitle);
        dest.writeString(this.mRegular);
        dest.writeString(this.mArguments);
        dest.writeString(this.mKey);
        dest.writeString(this.mUrl);
    }

    public static void deleteAll() {
        try {
            // Clears the table by the name given in @DatabaseTable. sAllItemList is not cleared
            // here, so url lookups can keep returning removed items until the cache is replaced.
            getDao().executeRaw("delete from UrlManifest");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty key gives null. No match or a query failure gives a blank new item, where
     * getItemByKeyStrictly returns null instead.
     */
    public static UrlManifestItem getItemByKeyCreatively(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            List<UrlManifestItem> list = getDao().queryForEq("mKey", key);
            return list.size() > 0 ? list.get(0) : new UrlManifestItem();
        } catch (Exception e) {
            e.printStackTrace();
            return new UrlManifestItem();
        }
    }

    public static UrlManifestItem getItemByKeyStrictly(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            List<UrlManifestItem> list = getDao().queryForEq("mKey", key);
            return list.size() > 0 ? list.get(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on failure, which getUrlManifestItemByUrl treats the same as an empty table.
     */
    public static List<UrlManifestItem> getAllItemList() {
        try {
            return getDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setAllItemList(List<UrlManifestItem> list) {
        sAllItemList = list;
    }

    public static UrlManifestItem getUrlManifestItemByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Matching runs against this reduced form, not the raw url; if it comes back empty, there
        // is no match.
        String checkUrl = UrlUtils.extractHostPath(url);
        if (TextUtils.isEmpty(checkUrl)) {
            return null;
        }
        if (sAllItemList == null || sAllItemList.size() == 0) {
            sAllItemList = UrlManifestItem.getAllItemList();
        }
        if (sAllItemList == null || sAllItemList.size() <= 0){
            return null;
        }
        for (int i = 0; i < sAllItemList.size(); i++) {
            final UrlManifestItem urlItem = sAllItemList.get(i);
            if (urlItem == null) {
                continue;
            }

            String regular = urlItem.mRegular;
            if (!TextUtils.isEmpty(regular)) {
                // String.matches needs the whole string to match. With mRegular
                // "example\.com/loan/.*", "example.com/loan/list" matches but "example.com/loan"
                // does not. The first matching item in list order wins, and items with an empty
                // expression are skipped.
                if (checkUrl.matches(regular)) {
                    return urlItem;
                }
            }
        }
        return null;
    }
}
