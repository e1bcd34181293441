/*
 * Sets up the app's storage: an encrypted Realm as the current store, plus handles to two older
 * SQLite stores, one SQLCipher-encrypted and one plain, kept open so their data can be read. init
 * must run first. It opens whichever legacy file exists and renames it on disk, ensures a
 * 64-character key is saved through SharedPreferencesManager, and installs the Realm default
 * configuration. The static SQL helpers act on the SQLCipher handle in DB, while migrateDB and
 * getOldUserId read the logged-in user id from Realm or the legacy tables. DeleteDB removes all
 * these files and runs init again.
 */
package uk.co.obsania.solacelivetracking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.security.SecureRandom;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import uk.co.obsania.solacelivetracking.SharedPreferencesManager;
import uk.co.obsania.solacelivetracking.realm.Migration;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.util.GUIDHelper;

public class SolaceDB {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Set only when init finds the SQLCipher file and null otherwise. While it is null, the SQL
     * helpers below throw NullPointerException and the transaction methods do nothing.
     */
    private static SQLiteDatabase DB;
    /**
     * Set only when init finds the plain legacy file and no SQLCipher file, since the two branches
     * are exclusive.
     */
    private static android.database.sqlite.SQLiteDatabase OLD_DB;
    private static RealmConfiguration config;

    private static String DB_NAME = "SOLACE_DB.realm";
    private static String OLD_CIPHER_DB_NAME = "SOLACE_DB.db";
    private static String OLD_DB_NAME = "DSFRAMEDB";

    /**
     * The legacy database is opened before the password can be replaced below. SolaceDBHelper
     * reads that same saved password to unlock the SQLCipher file, so regenerating it first would
     * overwrite the key needed to open it.
     */
    public static synchronized void init(Context context) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        String password = sharedPreferencesManager.loadDBPassword();

        if (context.getDatabasePath(OLD_CIPHER_DB_NAME).exists()) {
            SQLiteDatabase.loadLibs(context);
            SolaceDBHelper solaceDBHelper = new SolaceDBHelper(context);
            // The handle is opened before the rename, so the data stays reachable after the file
            // is moved. Example: a path ending in SOLACE_DB.db loses its last three characters and
            // becomes SOLACE_DB_OLD.db.
            DB = solaceDBHelper.getWritableDatabase(solaceDBHelper.getPassword());

            //Realise we have old db
            String filePath = context.getDatabasePath(OLD_CIPHER_DB_NAME).toString();
            context.getDatabasePath(OLD_CIPHER_DB_NAME).renameTo(new File(filePath.substring(0, filePath.length() - 3) + "_OLD.db"));

        } else if (context.getDatabasePath(OLD_DB_NAME).exists()) {
            OLD_DB = new OldDBHelper(context).getWritableDatabase();
            String filePath = context.getDatabasePath(OLD_DB_NAME).toString();
            // The plain file keeps its whole name and gains a suffix, becoming DSFRAMEDB_OLD.db,
            // which is the name DeleteDB removes.
            context.getDatabasePath(OLD_DB_NAME).renameTo(new File(filePath + "_OLD.db"));
        }

        // The key must be 64 characters. Every generated character is ASCII, so getBytes yields
        // the 64 bytes a Realm encryption key needs. A shorter saved key is stored as the old
        // password before a new one replaces it.
        if (password == null) {
            //No password saved yet
            password = generatePassword(sharedPreferencesManager, 64);
        } else if (password.length() < (64)) {
            sharedPreferencesManager.saveOldDBPassword(password);
            password = generatePassword(sharedPreferencesManager, 64);
        }

        // Realm.init must run before the builder and before any instance is opened.
        Realm.init(context);
        config = new RealmConfiguration.Builder()
                .name(DB_NAME)
                .encryptionKey(password.getBytes())
                .schemaVersion(Migration.getLatestSchemaVersion())
                .migration(new Migration())
                .build();

        Realm.setDefaultConfiguration(config);

        // Opening and closing the default instance forces Realm to check the file against the
        // schema and run Migration now, so failures surface here instead of at first use. On any
        // exception the configuration is rebuilt without Migration and with
        // deleteRealmIfMigrationNeeded. A file needing migration is then deleted and recreated
        // empty under the same key.
        try {
            Realm realm = Realm.getDefaultInstance();
            if (realm != null) {
                realm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            config = new RealmConfiguration.Builder()
                    .name(DB_NAME)
                    .encryptionKey(password.getBytes())
                    .deleteRealmIfMigrationNeeded()
                    .build();

            Realm.setDefaultConfiguration(config);
        }
    }

    /**
     * Builds a CREATE TABLE IF NOT EXISTS statement with every name double-quoted. Each column
     * type comes from the object at the same index in ObjectType: String gives TEXT, Boolean or
     * Integer gives INTEGER, and anything else gives TEXT. Only the last column omits the trailing
     * comma. Example: fields {"id","done"} with values {"", true} on table T give CREATE TABLE IF
     * NOT EXISTS "T" ("id" TEXT,"done" INTEGER). ObjectType needs at least as many entries as
     * Field.
     */
    public static void create(String TableName, String[] Field, Object[] ObjectType) {
        String StatementOne = "CREATE TABLE IF NOT EXISTS \"" + TableName + "\" (";
        String StatementTwo = "";
        for (int i = 0; i < Field.length; i++) {
            if (i == Field.length - 1) {
                if (ObjectType[i] instanceof String) {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" TEXT";
                } else if (ObjectType[i] instanceof Boolean) {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" INTEGER";
                } else if (ObjectType[i] instanceof Integer) {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" INTEGER";
                } else {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" TEXT";
                }
            } else {
                if (ObjectType[i] instanceof String) {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" TEXT,";
                } else if (ObjectType[i] instanceof Boolean) {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" INTEGER,";
                } else if (ObjectType[i] instanceof Integer) {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" INTEGER,";
                } else {
                    StatementTwo = StatementTwo + "\"" + Field[i] + "\" TEXT,";
                }
            }
        }
        String SQLStatement = StatementOne + StatementTwo + ")";
        DB.execSQL(SQLStatement);
    }

    /**
     * Each method from here through drop forwards straight to the SQLCipher handle, so it only
     * works when init found the SQLCipher file.
     */
    public static void insert(String TableName, String Field, ContentValues Values) {
        DB.insert(TableName, Field, Values);
    }

    public static Cursor select(String TableName, String[] Fields, String WhereStatement, String[] WhereArgs, String GroupBy, String Having, String SortBy, String Limit) {
        return DB.query(TableName, Fields, WhereStatement, WhereArgs, GroupBy, Having, SortBy, Limit);
    }

    /**
     * The shorter select overloads pass null for the clauses they omit, which leaves those clauses
     * out of the query.
     */
    public static Cursor select(String TableName, String[] Fields, String WhereStatement, String[] WhereArg, String Limit) {
        return select(TableName, Fields, WhereStatement, WhereArg, null, null, null, Limit);
    }

    public static Cursor select(String TableName, String[] Fields) {
        return select(TableName, Fields, null, null, null, null, null, null);
    }

    public static void update(String TableName, ContentValues ContentValues, String WhereStatement, String[] WhereKeys) {
        DB.update(TableName, ContentValues, WhereStatement, WhereKeys);
    }

    public static void delete(String TableName, String WhereArgs, String[] WhereValues) {
        DB.delete(TableName, WhereArgs, WhereValues);
    }

    public static void drop(String TableName) {
        DB.execSQL("DROP TABLE IF EXISTS \"" + TableName + "\"");
    }

    /**
     * Closes both legacy handles and nulls them, then deletes each legacy file under its original
     * and renamed name. It deletes the Realm file by name from the app's files directory and
     * reruns init. With the legacy files gone, init leaves both handles null and reuses the saved
     * 64-character password, so a fresh, empty Realm opens with the same key.
     */
    public static synchronized void DeleteDB(Context context) {
        if (OLD_DB != null) {
            OLD_DB.close();
            OLD_DB = null;
        }
        context.deleteDatabase(OLD_DB_NAME);
        context.deleteDatabase(OLD_DB_NAME + "_OLD.db");

        if (DB != null) {
            DB.close();
            DB = null;
        }
        context.deleteDatabase(OLD_CIPHER_DB_NAME);
        context.deleteDatabase(OLD_CIPHER_DB_NAME.substring(0, OLD_CIPHER_DB_NAME.length() - 3) + "_OLD.db");
        context.deleteFile(DB_NAME);

        init(context);
    }

    /**
     * Transaction calls act only on the SQLCipher handle and are silently skipped when it is null.
     */
    public static void beginTransaction() {
        if (DB != null) {
            DB.beginTransaction();
        }
    }

    /**
     * Marking the transaction successful before ending it is what makes the changes stick.
     */
    public static void commit() {
        if (DB != null) {
            DB.setTransactionSuccessful();
            DB.endTransaction();
        }
    }

    /**
     * Ending without setTransactionSuccessful rolls the changes back.
     */
    public static void rollback() {
        if (DB != null) {
            DB.endTransaction();
        }
    }

    /**
     * Looks for the user id first in the Realm LoginSession record, then in the SQLCipher
     * LoginSession table. The plain legacy table is checked only when the SQLCipher handle is
     * null. A failure at any source is caught and logged or ignored, and null comes back when no
     * source yields an id.
     */
    public static UUID migrateDB() {
        UUID userId = null;

        try (Realm realm = Realm.getInstance(getConfig())) {
            RealmLoginSession loginSession = realm.where(RealmLoginSession.class).findFirst();
            if (loginSession != null) {
                // An id that UUID.fromString cannot parse throws here and is caught below, leaving
                // userId null.
                userId = UUID.fromString(loginSession.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userId == null && DB != null) {
            try (Cursor cursor = DB.rawQuery("SELECT userId FROM LoginSession", null)) {
                if (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    cursor.close();

                    // Only the first row is read.
                    return getSanitisedUUID(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (userId == null && OLD_DB != null) {
            try (Cursor cursor = OLD_DB.rawQuery("SELECT userId FROM LoginSession", null)) {
                if (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    cursor.close();

                    return getSanitisedUUID(id);
                }
            } catch (Exception e) {

            }
        }

        return userId;
    }

    /**
     * Performs the same legacy lookup as migrateDB without consulting Realm. The SQLCipher handle
     * wins when both exist, and null is returned when neither yields an id.
     */
    public static UUID getOldUserId() {
        if (DB != null) {
            try (Cursor cursor = DB.rawQuery("SELECT userId FROM LoginSession", null)) {
                if (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    cursor.close();

                    return getSanitisedUUID(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (OLD_DB != null) {
            try (Cursor cursor = OLD_DB.rawQuery("SELECT userId FROM LoginSession", null)) {
                if (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    cursor.close();

                    return getSanitisedUUID(id);
                }
            } catch (Exception e) {

            }
        }

        return null;
    }

    /**
     * Draws each character at random from letters using SecureRandom. The result is saved before
     * it is returned, so the next init reads the same key back from preferences.
     */
    private static String generatePassword(SharedPreferencesManager sharedPreferencesManager, int size) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        String pw = "";
        for (int i = 0; i < size; i++) {
            int index = RANDOM.nextInt(letters.length());
            pw += letters.substring(index, index + 1);
        }
        savePassword(sharedPreferencesManager, pw);
        return pw;
    }

    private static void savePassword(SharedPreferencesManager sharedPreferencesManager, String s) {
        sharedPreferencesManager.saveDBPassword(s);
    }

    private static String getPassword(SharedPreferencesManager sharedPreferencesManager) {
        return sharedPreferencesManager.loadDBPassword();
    }

    public static RealmConfiguration getConfig() {
        return SolaceDB.config;
    }

    /**
     * Parses a 36-character id with UUID.fromString and hands a 32-character id to
     * GUIDHelper.toUUID. Null or any other length returns null.
     */
    private static UUID getSanitisedUUID(String id) {
        if (id == null) {
            return null;
        }

        if (id.length() == 36) {
            return UUID.fromString(id);
        } else if (id.length() == 32) {
            return GUIDHelper.toUUID(id);
        }

        return null;
    }

    /**
     * Opens the plain legacy file at version 1. The empty callbacks create and change no tables,
     * so an existing file is read as it stands.
     */
    public static class OldDBHelper extends android.database.sqlite.SQLiteOpenHelper {
        private final static String OLD_DB_NAME = "DSFRAMEDB";
        private final static int DB_VERSION = 1;

        public OldDBHelper(Context context) {
            super(context, OLD_DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The constructor is private, so only SolaceDB creates this helper. getPassword reads the same
     * saved password as the outer class, and init passes it to getWritableDatabase to unlock the
     * SQLCipher file.
     */
    public static class SolaceDBHelper extends SQLiteOpenHelper {
        public static final String DB_NAME = "SOLACE_DB.db";
        private final static int DB_VERSION = 1;
        SharedPreferencesManager sharedPreferencesManager;

        private SolaceDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            sharedPreferencesManager = new SharedPreferencesManager(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        private String generatePassword(int size) {
            String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
            String pw = "";
            for (int i = 0; i < size; i++) {
                int index = RANDOM.nextInt(letters.length());
                pw += letters.substring(index, index + 1);
            }
            savePassword(pw);
            return pw;
        }

        private void savePassword(String s) {
            sharedPreferencesManager.saveDBPassword(s);
        }

        private String getPassword() {
            return sharedPreferencesManager.loadDBPassword();
        }
    }
}
