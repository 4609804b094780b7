/*
 * Maps Account objects to rows of one SQLite table and back. Writes build their column values in
 * values(), which leaves out the id so SQLite assigns it on insert; updates and deletes select the
 * row by that id. All reads go through query(), which orders rows by id and builds one Account per
 * row. Each call asks SQLiteOpenHelper for the database, so callers need not open it first.
 */
package velnotec.daubit.org.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Keeps the accounts in one SQLite table; it opens the database again after close(). */
public class DataBaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "accounts.db";
    private static final String TABLE_ACCOUNTS = "accounts";
    private static final String KEY_ID = "_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_USER = "user";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_SECRET = "secret";
    /**
     * query() reads cursor columns by position, so this order must match the Account constructor's
     * arguments.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_NAME, KEY_USER, KEY_API_KEY, KEY_SECRET};

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from giving a deleted account's id to a new one, so an id
        // carried in an intent extra cannot later name a different account.
        db.execSQL("CREATE TABLE " + TABLE_ACCOUNTS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, " + KEY_USER + " TEXT, " + KEY_API_KEY + " TEXT, " + KEY_SECRET + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored account; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
        onCreate(db);
    }

    public void addAccount(Account account) {
        // The Account's own id is ignored, so an Account built with id 0 is fine here.
        getWritableDatabase().insert(TABLE_ACCOUNTS, null, values(account));
    }

    public void updateAccount(Account account) {
        getWritableDatabase().update(TABLE_ACCOUNTS, values(account), KEY_ID + " = ?", id(account.get_id()));
    }

    public void deleteAccount(Account account) {
        getWritableDatabase().delete(TABLE_ACCOUNTS, KEY_ID + " = ?", id(account.get_id()));
    }

    /** Returns null when no account has this id. */
    public Account getAccount(int id) {
        // SQLite selection arguments are strings, so 5 is bound as "5" and compared against the
        // integer column.
        List<Account> accounts = query(KEY_ID + " = ?", id(id));
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public List<Account> getAllAccounts() {
        return query(null, null);
    }

    private List<Account> query(String selection, String[] args) {
        List<Account> accounts = new ArrayList<Account>();
        // With AUTOINCREMENT ids, ordering by id returns accounts in the order they were added.
        Cursor cursor = getReadableDatabase().query(TABLE_ACCOUNTS, COLUMNS, selection, args, null, null, KEY_ID);
        while (cursor.moveToNext()) {
            accounts.add(new Account(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return accounts;
    }

    private static ContentValues values(Account account) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, account.getName());
        values.put(KEY_USER, account.getUser());
        values.put(KEY_API_KEY, account.getApi_key());
        values.put(KEY_SECRET, account.getSecret());
        return values;
    }

    private static String[] id(int id) {
        return new String[]{String.valueOf(id)};
    }
}
