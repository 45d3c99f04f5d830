// Stand-in for Realm's Realm: an instance over the in-memory store of its configuration.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    private static final Executor ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });
    private static Context applicationContext;
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private final RealmConfiguration configuration;
    private volatile boolean closed;
    private boolean ownsTransaction;

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Sets the default configuration; a new application (as each Robolectric test has) starts with empty stores. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != applicationContext) {
            applicationContext = app;
            filesDir = app.getFilesDir();
            RealmStore.dropAll();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return getInstance(configuration);
    }

    /**
     * Each call makes a new instance over the shared store. Realm instead hands back its cached,
     * reference-counted instance for the same thread and configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        RealmStore store = RealmStore.forPath(configuration.path);
        store.open(configuration);
        return new Realm(store, configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // ---- transactions

    public void beginTransaction() {
        checkOpen();
        store.begin();
        ownsTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
        ownsTransaction = false;
    }

    private void cancelTransaction() {
        checkOpen();
        store.cancel();
        ownsTransaction = false;
    }

    private boolean isInTransaction() {
        return !closed && store.isInTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    /** Runs the transaction on a background thread with its own instance of this configuration. */
    public void executeTransactionAsync(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        checkOpen();
        // This returns nothing and takes no success or error callbacks, unlike Realm's
        // executeTransactionAsync, which returns a RealmAsyncTask. An exception from the
        // transaction stays on the executor thread and never reaches the caller.
        ASYNC.execute(() -> {
            try (Realm realm = getInstance(configuration)) {
                realm.executeTransaction(transaction);
            }
        });
    }

    // ---- writes

    public void insertOrUpdate(RealmModel object) {
        write(object, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        writeAll(objects);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        requirePrimaryKey(object);
        return (E) write(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        for (E object : objects) requirePrimaryKey(object);
        return writeAll(objects);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        store.deleteAll(clazz);
    }

    private void requirePrimaryKey(RealmModel object) {
        if (object != null && !store.read(() -> store.hasPrimaryKey(object.getClass()))) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
    }

    private Object write(Object object, Map<Object, Object> done) {
        checkOpen();
        store.checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return store.put(object, done);
    }

    @SuppressWarnings("unchecked")
    private <E> List<E> writeAll(Iterable<? extends E> objects) {
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) stored.add((E) write(object, done));
        return stored;
    }

    // ---- detached copies

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        // Any object given is copied, managed or not, unlike Realm, which throws
        // IllegalArgumentException for an unmanaged or deleted object.
        checkOpen();
        return store.read(() -> (E) RealmStore.detach(realmObject, new IdentityHashMap<>()));
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        return store.read(() -> {
            Map<Object, Object> done = new IdentityHashMap<>();
            List<E> copies = new ArrayList<>();
            for (E object : realmObjects) copies.add((E) RealmStore.detach(object, done));
            return copies;
        });
    }

    // ---- life cycle

    @Override
    public void close() {
        if (closed) return;
        if (ownsTransaction && store.isInTransaction()) cancelTransaction();
        closed = true;
    }

    boolean isClosed() {
        return closed;
    }

    /**
     * Only the closed flag is checked. Realm also throws IllegalStateException when an instance is
     * used from a thread other than the one that opened it.
     */
    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }
}
