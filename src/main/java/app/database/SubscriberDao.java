/*
 * Reads and writes the subscriber table through a DatabaseHelper connection held in the db field.
 * No method here opens the database for reading, so openForWriting must be called before any query
 * or insert. toRecord turns rows into Subscriber objects by reading cursor columns by position, so
 * its indices depend on the order of the columns array. insert replaces a subscriber with the same
 * customer id and returns the stored row.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.Subscriber;

import java.util.ArrayList;

public class SubscriberDao
{
    public SQLiteDatabase db;
    public DatabaseHelper helper;

    /**
     * Positions here fix the indices toRecord reads; index 0 is _id, which toRecord skips.
     */
    public String[] columns = {
            DatabaseHelper.COLUMN_ID, DatabaseHelper.COLUMN_CUSTOMER_ID,
            DatabaseHelper.COLUMN_MOBILE_NO, DatabaseHelper.COLUMN_EMAIL,
            DatabaseHelper.COLUMN_SUBSCRIBER_NAME, DatabaseHelper.COLUMN_SUBSCRIBER_STATUS,
            DatabaseHelper.COLUMN_CUSTOMER_TYPE, DatabaseHelper.COLUMN_REGION,
            DatabaseHelper.COLUMN_LAST_PAYMENT, DatabaseHelper.COLUMN_STATUS,
            DatabaseHelper.COLUMN_CURRENT_BALANCE
    };

    public SubscriberDao(Context context)
    {
        helper = new DatabaseHelper(context);
    }

    public void close()
    {
        helper.close();
    }

    public ArrayList<Subscriber> getAllSubscribers()
    {
        ArrayList<Subscriber> list = new ArrayList<Subscriber>();

        Cursor cursor = db.query(DatabaseHelper.SUBSCRIBER_TABLE, columns, null, null, null, null, null);
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Subscriber subscriber = toRecord(cursor);
            list.add(subscriber);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public ArrayList<Subscriber> getActiveSubscribers()
    {
        ArrayList<Subscriber> list = new ArrayList<Subscriber>();

        // Matches rows whose status column, filled from the subscriber's code in insert, equals 1.
        Cursor cursor = db.query(DatabaseHelper.SUBSCRIBER_TABLE, columns,
                                 DatabaseHelper.COLUMN_STATUS + " = 1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Subscriber subscriber = toRecord(cursor);
            list.add(subscriber);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public void openForWriting()
    {
        db = helper.getWritableDatabase();
    }

    public Subscriber insert(Subscriber subscriber)
    {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_CUSTOMER_ID, subscriber.getSubscriberId());
        values.put(DatabaseHelper.COLUMN_MOBILE_NO, subscriber.getMobileNo());
        values.put(DatabaseHelper.COLUMN_EMAIL, subscriber.getEmail());
        values.put(DatabaseHelper.COLUMN_SUBSCRIBER_NAME, subscriber.getSubscriberName());
        values.put(DatabaseHelper.COLUMN_SUBSCRIBER_STATUS, subscriber.getSubscriberStatus());
        values.put(DatabaseHelper.COLUMN_CUSTOMER_TYPE, subscriber.getCustomerType());
        values.put(DatabaseHelper.COLUMN_REGION, subscriber.getRegion());
        // The last-payment column holds the sequence number, and the status column holds the
        // subscriber's code.
        values.put(DatabaseHelper.COLUMN_LAST_PAYMENT, subscriber.getSequenceNumber());
        values.put(DatabaseHelper.COLUMN_STATUS, subscriber.getCode());
        values.put(DatabaseHelper.COLUMN_CURRENT_BALANCE, subscriber.getCurrentBalance());

        // Because customer id is unique, an existing row for the same id is deleted and added
        // again with a new _id, which insertId returns.
        long insertId = db.insertWithOnConflict(DatabaseHelper.SUBSCRIBER_TABLE, null, values,
                                                SQLiteDatabase.CONFLICT_REPLACE);
        Cursor cursor = db.query(DatabaseHelper.SUBSCRIBER_TABLE, columns,
                                 DatabaseHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        Subscriber sub = toRecord(cursor);
        cursor.close();
        return sub;
    }

    public final Subscriber toRecord(Cursor cursor)
    {
        // Indices 1 to 10 follow the columns array after _id; indices 8 and 9 are the integer
        // last-payment and status columns, and the rest are read as text.
        return new Subscriber(cursor.getString(1),
                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7),
                cursor.getInt(8), cursor.getInt(9), cursor.getString(10));
    }
}
