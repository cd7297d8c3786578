/*
 * Defines the schema of the app's local SQLite database, with one table of collection entries and
 * one of subscribers, and hands both DAO classes their connections. The tables share column names
 * such as _id, customerid, mobileno, email and status, so one constant serves both.
 * SQLiteOpenHelper runs onCreate the first time the database file is opened, and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. The upgrade drops both tables and rebuilds
 * them, so every saved row is lost.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "imcl.dpcms.db";
    /**
     * Raising this number makes the next open call onUpgrade, which deletes all collection and
     * subscriber rows.
     */
    private static final int DATABASE_VERSION = 15;

    //* Tables start
    public static final String COLLECTION_TABLE = "collectiontable";
    public static final String SUBSCRIBER_TABLE = "subscribertable";
    //* Tables end

    //* Joint columns start
    public static final String COLUMN_ID = "_id";
    /**
     * Holds the customer id in both tables; it is declared unique only in the subscriber table.
     */
    public static final String COLUMN_CUSTOMER_ID = "customerid";
    public static final String COLUMN_FROM_DATE = "fromdate";
    public static final String COLUMN_TO_DATE = "todate";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_MOBILE_NO = "mobileno";
    public static final String COLUMN_EMAIL = "email";
    //* Joint columns end

    //* Collection columns start
    public static final String COLUMN_COLLECTION_TIME = "collectiontime";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_REMARKS = "remarks";
    /**
     * An integer in both tables: CollectionDao filters collection rows on the values 1 to 4, and
     * SubscriberDao selects subscribers with value 1.
     */
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CHEQUE_NUMBER = "chequeno";
    public static final String COLUMN_CHEQUE_DATE = "chequedate";
    public static final String COLUMN_BANK_NAME = "bankname";
    public static final String COLUMN_BANK_BRANCH = "bankbranch";
    public static final String COLUMN_TRANSACTION_ID = "transactionid";
    public static final String COLUMN_MERCHANT_ID = "mid";
    public static final String COLUMN_CARD_NO = "cardno";
    public static final String COLUMN_CARD_BRAND = "cardbrand";
    public static final String COLUMN_REFERENCE_NO = "referenceno";
    /**
     * Declared UNIQUE in the collection table, which is what lets CollectionDao.insert replace an
     * existing row with the same collection id.
     */
    public static final String COLUMN_COLLECTION_ID = "collectionid";
    public static final String COLUMN_PAYMENT_MODE = "paymentmode";
    public static final String COLUMN_EPOS_NUMBER = "eposnumber";
    //* Collection columns end

    //* Subscriber columns start
    public static final String COLUMN_SUBSCRIBER_NAME = "subscribername";
    public static final String COLUMN_SUBSCRIBER_STATUS = "subscriberstatus";
    public static final String COLUMN_CUSTOMER_TYPE = "customertype";
    public static final String COLUMN_REGION = "region";
    /**
     * An integer column that SubscriberDao fills from the subscriber's sequence number.
     */
    public static final String COLUMN_LAST_PAYMENT = "last_payment";
    public static final String COLUMN_CURRENT_BALANCE = "currentbalance";
    //* Subscriber columns end

    //* Table creation strings start
    private static final String COLLECTION_CREATE = "CREATE TABLE IF NOT EXISTS " + COLLECTION_TABLE+ "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CUSTOMER_ID + " TEXT, "
            + COLUMN_FROM_DATE + " TEXT, "
            + COLUMN_TO_DATE + " TEXT, "
            + COLUMN_AMOUNT + " REAL , "

            + COLUMN_MOBILE_NO + " TEXT, "
            + COLUMN_EMAIL + " TEXT, "
            + COLUMN_COLLECTION_TIME + " TEXT, "
            + COLUMN_TYPE + " TEXT, "
            + COLUMN_REMARKS + " TEXT,"
            + COLUMN_STATUS + " INTEGER, "
            + COLUMN_CHEQUE_NUMBER + " TEXT, "
            + COLUMN_CHEQUE_DATE + " TEXT, "

            + COLUMN_BANK_NAME + " TEXT, "
            + COLUMN_BANK_BRANCH + " TEXT, "
            + COLUMN_TRANSACTION_ID + " TEXT, "
            + COLUMN_MERCHANT_ID + " TEXT, "
            + COLUMN_CARD_NO + " TEXT, "
            + COLUMN_CARD_BRAND + " TEXT, "
            + COLUMN_REFERENCE_NO + " TEXT, "

            + COLUMN_COLLECTION_ID + " TEXT UNIQUE, "
              + COLUMN_EPOS_NUMBER + " TEXT, "
            + COLUMN_PAYMENT_MODE + " TEXT );";




    /**
     * Customer id is unique here, so SubscriberDao.insert replaces an existing subscriber with the
     * same id instead of adding a second row. AUTOINCREMENT keeps _id values from being reused
     * after such replacements.
     */
    private final static String SUBSCRIBER_CREATE = "CREATE TABLE IF NOT EXISTS " + SUBSCRIBER_TABLE+ "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_CUSTOMER_ID + " TEXT UNIQUE, "
            + COLUMN_SUBSCRIBER_NAME + " TEXT , "
            + COLUMN_SUBSCRIBER_STATUS + " TEXT, "
            + COLUMN_MOBILE_NO + " TEXT, "
            + COLUMN_EMAIL + " TEXT, "
            + COLUMN_CUSTOMER_TYPE + " TEXT, "
            + COLUMN_REGION + " TEXT ,"
            + COLUMN_LAST_PAYMENT + " INTEGER, "
            + COLUMN_STATUS + " INTEGER ,"
            + COLUMN_CURRENT_BALANCE + " TEXT );";
    //* Table creation strings end

    public DatabaseHelper(Context context)
    {
        // Opening is lazy: the file is created or upgraded only on the first getReadableDatabase
        // or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Both statements use IF NOT EXISTS, so running them on a database that already has the
        // tables changes nothing.
        db.execSQL(COLLECTION_CREATE);
        db.execSQL(SUBSCRIBER_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.w(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion+ ", which will destroy all old data");
        // Both tables are dropped before onCreate so the rebuild uses the current definitions; old
        // rows are not carried over.
        db.execSQL("DROP TABLE IF EXISTS " + COLLECTION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SUBSCRIBER_TABLE);
        onCreate(db);
    }
}
