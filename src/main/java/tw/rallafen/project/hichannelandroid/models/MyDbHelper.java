/*
 * Manages the app's local SQLite database of channel summary and detail rows and provides the
 * single-row operations built on it. getInstance returns one shared helper made with the
 * application context. Every data method first calls openDataBase, which opens the writable
 * database once into a static handle that stays shared until terminate closes it. onConfigure
 * turns on foreign keys before onCreate creates both tables from ChannelSummaryImpl and
 * ChannelDetailImpl SQL, and an upgrade drops and recreates them. Failures surface as
 * ApiCodeException with a per-operation code, and every query cursor is closed in a finally block.
 */
package tw.rallafen.project.hichannelandroid.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.rallafen.project.hichannelandroid.Constants;
import tw.rallafen.project.hichannelandroid.MainApplication;
import tw.rallafen.project.hichannelandroid.interfaces.IdPlaceWrapper;
import tw.rallafen.project.rtbaseframework.reactives.ApiCodeException;

public class MyDbHelper extends SQLiteOpenHelper
{
    /**
     * A different name makes SQLiteOpenHelper open a different, new database file rather than
     * migrate the old one.
     */
    private static final String DATABASE_NAME = "hi_channel_ver_1.db";

    // Database version must be larger than zero
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_CHANNEL_SUMMARY = "Summary";
    public static final String TABLE_CHANNEL_DETAIL = "Detail";

    // For querying statement
    public static final String QUERY_KEY_SELECT = "SELECT ";
    public static final String QUERY_KEY_FROM = "FROM ";
    /**
     * The fragments carry their own surrounding spaces so they join by plain concatenation; for
     * example QUERY_KEY_SELECT + QUERY_KEY_ALL_ATTRIBUTES + QUERY_KEY_FROM + "Summary" gives
     * "SELECT * FROM Summary".
     */
    public static final String QUERY_KEY_WHERE = " WHERE ";
    public static final String QUERY_KEY_ALL_ATTRIBUTES = "* ";

    public static final String QUERY_KEY_EQUAL_TO = "=";
    /**
     * Gives "=?", a positional placeholder that the find methods fill through rawQuery's selection
     * arguments.
     */
    public static final String QUERY_KEY_EQUAL_WHAT = QUERY_KEY_EQUAL_TO + "?";

    public static final String QUERY_KEY_ORDER_BY = " ORDER BY ";
    public static final String QUERY_KEY_ORDER_ASCENDING = " ASC";
    public static final String QUERY_KEY_ORDER_DESCENDING = " DESC";

    // For limit and offset statement
    public static final String QUERY_KEY_OFFSET = " OFFSET ";
    public static final String QUERY_KEY_LIMIT = " LIMIT ";

    // Table name and attribute name for creating or modifying statement
    public static final String DATA_TYPE_TEXT = " TEXT";
    public static final String DATA_TYPE_VARCHAR = " VARCHAR";
    public static final String DATA_TYPE_INTEGER = " INTEGER";
    /**
     * Concatenates to " INTEGER PRIMARY KEY AUTOINCREMENT", so SQLite assigns increasing row ids
     * and does not reuse them.
     */
    public static final String DATA_TYPE_PRIMARY_KEY = DATA_TYPE_INTEGER + " PRIMARY KEY AUTOINCREMENT";

    public static final String SQL_UNIQUE = " UNIQUE";
    public static final String SQL_FOREIGN_KEY = " FOREIGN KEY ";
    public static final String SQL_REFERENCES = " REFERENCES ";

    public static final String TYPE_OPTION_NOT_NULL = " NOT NULL";

    // For table creation statement
    public static final String OPERATION_CREATE_TABLE = "CREATE TABLE ";

    // For table dropping statement
    public static final String OPERATION_DROP_TABLE = "DROP TABLE IF EXISTS ";

    // For data inserting statement
    public static final String OPERATION_INSERT_INTO = "INSERT INTO ";

    public static final String KEYWORD_VALUES = " VALUES";

    /**
     * This column name is the WHERE key in updateSingleItem and the key added to summary JSON in
     * findSummaryMatchValue.
     */
    public static final String COLUMN_PRIMARY_KEY = "_id";

    // For table creation
    public static final String COLUMN_JSON = "json";
    public static final String COLUMN_CHANNEL_ID = "channelid";
    public static final String COLUMN_CHANNEL_PLACE = "place";

    public static final String COLUMN_CREATED_DATE = "createdAt";
    public static final String COLUMN_UPDATED_DATE = "updatedAt";

    public static final String COLUMN_FOREIGN_KEY = "foreignKey";

    private static final String DATABASE_ENABLE_FOREIGN_KEY = "PRAGMA foreign_keys = ON;";

    /**
     * Static and shared by all callers. It is opened lazily by openDataBase and kept open until
     * terminate.
     */
    private static SQLiteDatabase mSQLiteDb;

    /**
     * volatile, so the double-checked locking in getInstance never hands out a reference before
     * construction has finished.
     */
    private static volatile MyDbHelper instance;

    public static MyDbHelper getInstance()
    {
        // The unsynchronized check keeps later calls lock-free. The second check inside the lock
        // stops two threads that both saw null from creating two helpers.
        if (null == instance)
        {
            synchronized (MyDbHelper.class)
            {
                if (null == instance)
                {
                    instance = new MyDbHelper();
                }
            }
        }

        return instance;
    }

    public MyDbHelper()
    {
        // MainApplication must be set up before the first call. The application context is used
        // because it lives as long as the app.
        super(MainApplication.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void terminate()
    {
        if (null != instance)
        {
            // Closes the database the helper opened. The helper itself stays the singleton and can
            // open the database again.
            instance.close();
            // The closed handle is dropped, so the next call opens the database again.
            mSQLiteDb = null;
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        // SQLite enforces foreign keys per connection and ignores the pragma inside a transaction,
        // so it is enabled here, on every open and before onCreate's transaction.
        db.execSQL(DATABASE_ENABLE_FOREIGN_KEY);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(ChannelSummaryImpl.getTableCreationSQL());
        db.execSQL(ChannelDetailImpl.getTableCreationSQL());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every upgrade drops both tables and rebuilds them empty, so stored rows are not carried
        // across versions.
        db.execSQL(ChannelSummaryImpl.getDropTableSQL());
        db.execSQL(ChannelDetailImpl.getDropTableSQL());

        onCreate(db);
    }

    private static String getLogTag()
    {
        return MyDbHelper.class.getSimpleName();
    }

    //  SQLite database related methods below -----------------------------------------------------
    private void openDataBase()
    {
        // Opened only when no handle is open, so every method shares this handle.
        if (null == mSQLiteDb)
        {
            mSQLiteDb = this.getWritableDatabase();
        }
    }

    @Deprecated
    private void closeDataBase()
    {
        // The handle is nulled after closing so that openDataBase opens a fresh one.
        if (null != mSQLiteDb && mSQLiteDb.isOpen())
        {
            mSQLiteDb.close();
            mSQLiteDb = null;
        }
    }

    public void insertSingleItem(final String table, final ContentValues contentValues) throws ApiCodeException
    {
        openDataBase();

        long result = Long.MIN_VALUE;
        try
        {
            // insert returns -1 when the row is not added, which the check below turns into 99980.
            // Exceptions become the same code, with the cause kept.
            result = mSQLiteDb.insert(table, null, contentValues);
        }
        catch (Exception e)
        {
            throw new ApiCodeException("99980", e);
        }

        if (result < 0)
        {
            throw new ApiCodeException("99980", "insertSingleItem is fail!!");
        }
    }

    public void updateSingleItem(final String table, final ContentValues contentValues, final long primaryKey) throws ApiCodeException
    {
        openDataBase();

        long result = Long.MIN_VALUE;
        try
        {
            // The key is concatenated into the clause, so primaryKey 42 gives "_id=42" and no
            // selection arguments are needed.
            result = mSQLiteDb.update(table, contentValues, COLUMN_PRIMARY_KEY + QUERY_KEY_EQUAL_TO + primaryKey, null);
        }
        catch (Exception e)
        {
            throw new ApiCodeException("99979", e);
        }

        // update returns the number of rows changed, so a key that matches no row throws 99979
        // just as an error does.
        if (result <= 0)
        {
            throw new ApiCodeException("99979", "updateSingleItem is fail!!");
        }
    }

    /**
     * whereClause is a raw WHERE clause. A null one deletes every row, and deleting nothing throws
     * 99981.
     */
    public void deleteSingleItem(final String table, final String whereClause) throws ApiCodeException
    {
        openDataBase();

        long result = Long.MIN_VALUE;
        try
        {
            result = mSQLiteDb.delete(table, whereClause, null);
        }
        catch (Exception e)
        {
            throw new ApiCodeException("99981", e);
        }

        if (result <= 0)
        {
            throw new ApiCodeException("99981", "deleteSingleItem is fail!!");
        }
    }

    public JSONObject findDetailMatchValue(final String value) throws ApiCodeException
    {
        openDataBase();

        Cursor searchResult = null;
        final String query = ChannelDetailImpl.findChannelDetailWithEqualTo(true, false, 0, 0);

        try
        {
            // Binds value to the query's single placeholder. Any failure to run the query is
            // reported as 99982.
            searchResult = mSQLiteDb.rawQuery(query, new String[]{value});
        }
        catch (Exception e)
        {
            throw new ApiCodeException("99982", e);
        }

        JSONObject jsonObject = null;

        try
        {
            // Only the first row is read. With no match the method returns null rather than
            // throwing.
            if (null != searchResult && searchResult.getCount() > 0)
            {
                if (searchResult.moveToFirst())
                {
                    try
                    {
                        // Column 2 holds the stored JSON text; text that is not valid JSON raises
                        // 99992.
                        jsonObject = new JSONObject(searchResult.getString(2));
                    }
                    catch (JSONException e)
                    {
                        throw new ApiCodeException("99992", e);
                    }
                }
            }
        }
        finally
        {
            if (null != searchResult)
                searchResult.close();
        }

        return jsonObject;
    }

    public long findDetailIdMatchValue(final String value) throws ApiCodeException
    {
        openDataBase();

        Cursor searchResult = null;
        final String query = ChannelDetailImpl.findChannelDetailWithEqualTo(true, false, 0, 0);

        try
        {
            searchResult = mSQLiteDb.rawQuery(query, new String[]{value});
        }
        catch (Exception e)
        {
            throw new ApiCodeException("99982", e);
        }

        // -1 marks no match. Otherwise the value of column 0 in the first matching row is
        // returned.
        long primaryKey = -1;

        try
        {
            if (null != searchResult && searchResult.getCount() > 0)
            {

                if (searchResult.moveToFirst())
                {
                    primaryKey = searchResult.getLong(0);
                }
            }
        }
        finally
        {
            if (null != searchResult)
                searchResult.close();
        }

        return primaryKey;
    }

    public JSONObject findSummaryMatchValue(final String value) throws ApiCodeException
    {
        openDataBase();

        Cursor searchResult = null;
        final String query = ChannelSummaryImpl.findChannelSummaryOrderByWithEqualTo(true, false, 0, 0);

        try
        {
            searchResult = mSQLiteDb.rawQuery(query, new String[]{value});
        }
        catch (Exception e)
        {
            throw new ApiCodeException("99982", e);
        }

        JSONObject jsonObject = null;

        try
        {
            if (null != searchResult && searchResult.getCount() > 0)
            {
                if (searchResult.moveToFirst())
                {
                    try
                    {
                        // In summary rows the JSON text is in column 3. Column 0 is copied into
                        // the object under "_id" so callers get the row key along with the data.
                        jsonObject = new JSONObject(searchResult.getString(3));
                        jsonObject.put(COLUMN_PRIMARY_KEY, searchResult.getLong(0));
                    }
                    catch (JSONException e)
                    {
                        throw new ApiCodeException("99992", e);
                    }
                }
            }
        }
        finally
        {
            if (null != searchResult)
                searchResult.close();
        }

        return jsonObject;
    }

    public List<IdPlaceWrapper> findSummaryAscendingOrderByPlace(final int limit, final int offset) throws ApiCodeException
    {
        openDataBase();

        Cursor searchResult = null;
        // No argument is bound here, so this query must not contain a placeholder. limit and
        // offset are passed to the query builder.
        final String query = ChannelSummaryImpl.findChannelSummaryOrderByWithEqualTo(false, true, limit, offset);

        final List<IdPlaceWrapper> idPlaceList = new ArrayList<>();

        try
        {
            searchResult = mSQLiteDb.rawQuery(query, null);
        }
        catch (Exception e)
        {
            throw new ApiCodeException("99982", e);
        }

        try
        {
            if (null != searchResult && searchResult.getCount() > 0)
            {
                if (searchResult.moveToFirst())
                {
                    // do-while is used because moveToFirst has already positioned the cursor on
                    // the first row. Rows keep the query's ascending place order.
                    do
                    {
                        final String identifier = searchResult.getString(1);
                        // Read as a long and cast to int, so the place must fit in an int.
                        final long channelPlace = searchResult.getLong(2);

                        // Every row gets the same cell type, TYPE_ITEM.
                        idPlaceList.add(new IdPlaceImpl(identifier, (int) channelPlace, Constants.CellType.TYPE_ITEM));
                    }
                    while (searchResult.moveToNext());
                }
            }
        }
        finally
        {
            if (null != searchResult)
                searchResult.close();
        }

        return idPlaceList;
    }

    @Deprecated
    public void resetSummaryTable()
    {
        openDataBase();

        try
        {
            // Dropping and then creating rebuilds the summary table empty. Any exception is caught
            // and ignored, so the method returns normally and the caller gets no error.
            String dropTable = ChannelSummaryImpl.getDropTableSQL();
            mSQLiteDb.execSQL(dropTable);

            String createTable = ChannelSummaryImpl.getTableCreationSQL();
            mSQLiteDb.execSQL(createTable);
        }
        catch (Exception e) { }
    }

    @Deprecated
    public void resetDetailTable()
    {
        openDataBase();

        try
        {
            // Same drop-then-create rebuild for the detail table, with exceptions likewise
            // ignored.
            String dropTable = ChannelDetailImpl.getDropTableSQL();
            mSQLiteDb.execSQL(dropTable);

            String createTable = ChannelDetailImpl.getTableCreationSQL();
            mSQLiteDb.execSQL(createTable);
        }
        catch (Exception e) { }
    }
}
