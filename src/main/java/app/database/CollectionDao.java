/*
 * Stores and reads collection records in the collection table opened through DatabaseHelper. Each
 * of the four status readers opens a readable database and selects rows whose status is 1, 2, 3 or
 * 4. It builds a CollectionRecord per row with toRecord and closes the database in finally. Writes
 * go through the shared db field, so openForWriting must run first, and again after any reader,
 * because each reader replaces db and closes it. insert replaces any row with the same collection
 * id and reads the stored row back; insertAll repeats it per record.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.expiry.AppLogger;
import app.model.CollectionRecord;

import java.util.ArrayList;

public class CollectionDao
{
    /**
     * Shared by every method: readers overwrite and close it, while insert and deleteSubmitted
     * expect it open from openForWriting.
     */
    public SQLiteDatabase db;
    public DatabaseHelper helper;

    /**
     * The one projection used by every query, so each cursor given to toRecord has these columns
     * in this order, which differs from the table's creation order in the last two entries.
     */
    public String[] columns = {
            DatabaseHelper.COLUMN_ID,
            DatabaseHelper.COLUMN_CUSTOMER_ID, DatabaseHelper.COLUMN_MOBILE_NO,
            DatabaseHelper.COLUMN_EMAIL, DatabaseHelper.COLUMN_FROM_DATE,
            DatabaseHelper.COLUMN_TO_DATE,
            DatabaseHelper.COLUMN_AMOUNT, DatabaseHelper.COLUMN_COLLECTION_TIME,
            DatabaseHelper.COLUMN_TYPE, DatabaseHelper.COLUMN_REMARKS,
            DatabaseHelper.COLUMN_STATUS,
            DatabaseHelper.COLUMN_CHEQUE_NUMBER, DatabaseHelper.COLUMN_CHEQUE_DATE,
            DatabaseHelper.COLUMN_BANK_NAME, DatabaseHelper.COLUMN_BANK_BRANCH,
            DatabaseHelper.COLUMN_TRANSACTION_ID, DatabaseHelper.COLUMN_MERCHANT_ID,
            DatabaseHelper.COLUMN_CARD_NO, DatabaseHelper.COLUMN_CARD_BRAND,
            DatabaseHelper.COLUMN_REFERENCE_NO, DatabaseHelper.COLUMN_COLLECTION_ID,
            DatabaseHelper.COLUMN_PAYMENT_MODE, DatabaseHelper.COLUMN_EPOS_NUMBER
    };

    public CollectionDao(Context context)
    {
        helper = new DatabaseHelper(context);
    }

    public void close()
    {
        // Closes the database the helper holds open, including one opened by openForWriting.
        helper.close();
    }

    public void deleteSubmitted()
    {
        // Removes every row with status 2, the same set getStatusTwoRecords returns; needs db open
        // for writing.
        db.delete(DatabaseHelper.COLLECTION_TABLE, DatabaseHelper.COLUMN_STATUS + " = 2", null);
    }

    public ArrayList<CollectionRecord> getStatusThreeRecords()
    {
        // Replaces db, so after this call it no longer refers to a writable connection.
        db = helper.getReadableDatabase();
        ArrayList<CollectionRecord> list = new ArrayList<CollectionRecord>();

        try
        {
            Cursor cursor = db.query(DatabaseHelper.COLLECTION_TABLE, columns,
                    DatabaseHelper.COLUMN_STATUS + " = 3", null, null, null, null);
            // A cursor with no columns is treated as no rows; the finally block still closes the
            // database on this early return.
            if(cursor == null || cursor.getColumnCount() == 0)
                return list;
            while(cursor.moveToNext())
                list.add(toRecord(cursor));

            cursor.close();
        }
        catch(Exception e){}
        finally
        {
            // Runs on every exit; an exception during the loop leaves the rows read so far in the
            // returned list.
            if(db != null && db.isOpen())
                db.close();
        }
        return list;
    }

    public ArrayList<CollectionRecord> getStatusTwoRecords()
    {

        AppLogger.logRemoteMessage("hhh","hiiiiii");
        db = helper.getReadableDatabase();
        ArrayList<CollectionRecord> list = new ArrayList<CollectionRecord>();

        try
        {
            // Same steps as the status 3 reader; only the filter value differs.
            Cursor cursor = db.query(DatabaseHelper.COLLECTION_TABLE, columns,
                    DatabaseHelper.COLUMN_STATUS + " = 2", null, null, null, null);
            if(cursor == null || cursor.getColumnCount() == 0)
                return list;
            while(cursor.moveToNext())
                list.add(toRecord(cursor));

            cursor.close();
        }
        catch(Exception e){}
        finally
        {
            if(db != null && db.isOpen())
                db.close();
        }
        return list;
    }

    public ArrayList<CollectionRecord> getStatusOneRecords()
    {
        db = helper.getReadableDatabase();
        ArrayList<CollectionRecord> list = new ArrayList<CollectionRecord>();
        try
        {
        Cursor cursor = db.query(DatabaseHelper.COLLECTION_TABLE, columns,
                                 DatabaseHelper.COLUMN_STATUS + " = 1", null, null, null, null);
        if(cursor == null || cursor.getColumnCount() == 0)
            return list;
        while(cursor.moveToNext())
            list.add(toRecord(cursor));

        cursor.close();
        }
        catch(Exception e){}
        finally
        {
            if(db != null && db.isOpen())
                db.close();
        }
        return list;
    }

    public ArrayList<CollectionRecord> getStatusFourRecords()
    {
        db = helper.getReadableDatabase();
        ArrayList<CollectionRecord> list = new ArrayList<CollectionRecord>();
        try
        {
            Cursor cursor = db.query(DatabaseHelper.COLLECTION_TABLE, columns,
                    DatabaseHelper.COLUMN_STATUS + " = 4", null, null, null, null);
            if(cursor == null || cursor.getColumnCount() == 0)
                return list;
            while(cursor.moveToNext())
                list.add(toRecord(cursor));

            cursor.close();
        }
        catch(Exception e)
        {
            // Only this reader logs the exception; rows read before it stay in the returned list.
            e.printStackTrace();
        }
        finally
        {
            if(db != null && db.isOpen())
                db.close();
        }
        return list;
    }

    public void openForWriting()
    {
        db = helper.getWritableDatabase();
        // Write-ahead logging lets reads on other connections go on while this connection writes.
        db.enableWriteAheadLogging();
    }

    public CollectionRecord insert(CollectionRecord record)
    {
        // Every column except _id is set, so each insert receives a newly assigned _id.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.COLUMN_CUSTOMER_ID, record.getCustomerId());
        values.put(DatabaseHelper.COLUMN_MOBILE_NO, record.getMobileNo());
        values.put(DatabaseHelper.COLUMN_EMAIL, record.getEmail());
        values.put(DatabaseHelper.COLUMN_FROM_DATE, record.getFromDate());
        values.put(DatabaseHelper.COLUMN_TO_DATE, record.getToDate());
        values.put(DatabaseHelper.COLUMN_AMOUNT, record.getAmount());
        values.put(DatabaseHelper.COLUMN_COLLECTION_TIME, record.getCollectionTime());

        values.put(DatabaseHelper.COLUMN_TYPE, record.getType());
        values.put(DatabaseHelper.COLUMN_REMARKS, record.getRemarks());
        values.put(DatabaseHelper.COLUMN_STATUS, record.getStatus());
        values.put(DatabaseHelper.COLUMN_CHEQUE_NUMBER, record.getChequeNo());
        values.put(DatabaseHelper.COLUMN_CHEQUE_DATE, record.getChequeDate());
        values.put(DatabaseHelper.COLUMN_BANK_NAME, record.getBankName());
        values.put(DatabaseHelper.COLUMN_BANK_BRANCH, record.getBankBranch());
        values.put(DatabaseHelper.COLUMN_TRANSACTION_ID, record.getTransactionId());
        values.put(DatabaseHelper.COLUMN_MERCHANT_ID, record.getMerchantId());
        values.put(DatabaseHelper.COLUMN_CARD_NO, record.getCardNo());
        values.put(DatabaseHelper.COLUMN_CARD_BRAND, record.getCardBrand());
        values.put(DatabaseHelper.COLUMN_REFERENCE_NO, record.getReferenceNo());
        values.put(DatabaseHelper.COLUMN_COLLECTION_ID, record.getCollectionId());
        values.put(DatabaseHelper.COLUMN_PAYMENT_MODE, record.getPaymentMode());
        values.put(DatabaseHelper.COLUMN_EPOS_NUMBER, record.getEposNumber());

        CollectionRecord collectionRecord = null;
        // Without openForWriting, db is null and the method returns null without storing anything.
        if(db != null)
        {
            // Collection id is unique in the table, so a record whose id is already stored
            // replaces that row: an existing row with _id 5 for id "C1" is deleted, and the new
            // row gets a fresh _id such as 9, which insertId holds.
            long insertId = db.insertWithOnConflict(DatabaseHelper.COLLECTION_TABLE, null, values,
                                                    SQLiteDatabase.CONFLICT_REPLACE);
            // Reading the row back by insertId returns the record as stored, including its new
            // _id.
            Cursor cursor = db.query(DatabaseHelper.COLLECTION_TABLE, columns,
                    DatabaseHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
            if(cursor != null && !cursor.isClosed())
            {
                cursor.moveToFirst();
                collectionRecord = toRecord(cursor);
                cursor.close();
            }
        }
        return collectionRecord;
    }

    public void insertAll(ArrayList<CollectionRecord> list)
    {
        // Each record is a separate insert, so if the list holds the same collection id twice only
        // the later one remains.
        if(list == null || list.size() == 0)
            return;
        for(int i=0;i<list.size();i++)
            insert(list.get(i));
    }

    public final CollectionRecord toRecord(Cursor cursor)
    {
        return new CollectionRecord(cursor);
    }
}
