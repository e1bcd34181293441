// Stands in for Realm's Java API (io.realm): Realm's native store and bytecode transformer cannot run
// under Robolectric, so this in-memory replacement keeps the app's records instead.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;

/**
 * An open Realm: reads its records through queries and changes them in write transactions.
 * Instances of the same configuration share one in-memory store.
 */
public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;
    /** Where the app keeps its files, as Realm.init reads it: each store lives under it. */
    private static File directory;

    private final RealmStore store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        File dir;
        synchronized (Realm.class) {
            dir = directory;
        }
        store = RealmStore.get(new File(dir, configuration.getRealmFileName()).getPath());
    }

    public static synchronized void init(Context context) {
        File filesDir = context.getFilesDir();
        if (!filesDir.equals(directory)) {
            // Another app data folder (a fresh install): the stores of the old one are gone.
            RealmStore.forgetAll();
            directory = filesDir;
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // Writes

    /**
     * Runs the transaction as one write: its changes are kept when it returns, and undone when it
     * throws. One thread at a time writes to a store.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        store.begin();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.cancel();
            throw e;
        }
        store.commit();
    }

    /** Starts a write that commitTransaction keeps and cancelTransaction undoes. */
    public void beginTransaction() {
        checkOpen();
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        store.commit();
        inTransaction = false;
    }

    public void cancelTransaction() {
        store.cancel();
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Stores a copy of the object, or copies it onto the stored object with the same primary key,
     * and returns the stored one. Needs a write transaction.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        return store.save(object, true);
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return store.save(object, false);
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    /**
     * Deletes every object of the class. Needs a write transaction.
     */
    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        store.clear(clazz);
    }

    // Life cycle

    @Override
    public void close() {
        closed = true;
    }

    RealmStore store() {
        return store;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
