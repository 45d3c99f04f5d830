// Stand-in for Realm's RealmResults: a live list of a query's matches, re-evaluated after writes to its store, with change listeners called on the main looper.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final Supplier<List<E>> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> rows = Collections.emptyList();
    private volatile long version = -1;
    private volatile boolean loaded;
    /** What the listeners were last told about (see RealmStore.fingerprint). */
    private List<Object> notified;

    RealmResults(Realm realm, Supplier<List<E>> query, boolean async) {
        this.realm = realm;
        this.query = query;
        if (async) {
            RealmStore.post(this::load);
        } else {
            loaded = true;
            rows();
        }
    }

    private List<E> rows() {
        // Any write to the store, from any thread, makes the next access re-run the query. Realm
        // updates results for another thread's commit only when this instance refreshes on its
        // looper.
        if (loaded && version != realm.store.version) {
            realm.store.read(() -> {
                version = realm.store.version;
                rows = query.get();
                return null;
            });
        }
        return rows;
    }

    private List<Object> print() {
        return realm.store.read(() -> RealmStore.fingerprint(rows()));
    }

    private void load() {
        if (loaded || realm.isClosed()) return;
        loaded = true;
        notified = print();
        for (RealmChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this);
    }

    /** On the main looper after a commit: tells the listeners when the rows or their values changed. */
    void notifyIfChanged() {
        if (!loaded || realm.isClosed() || listeners.isEmpty()) return;
        List<Object> now = print();
        if (now.equals(notified)) return;
        notified = now;
        for (RealmChangeListener<RealmResults<E>> listener : listeners) listener.onChange(this);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // There is no looper check here. Realm throws IllegalStateException when a listener is
        // added on a thread without a Looper.
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (listeners.isEmpty() && loaded) notified = print();
        listeners.add(listener);
        realm.store.listen(this, true);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) realm.store.listen(this, false);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.store.listen(this, false);
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the rows as they are now, like Realm's snapshot iterators. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return current.get(0);
    }

    public boolean deleteAllFromRealm() {
        realm.store.checkInTransaction();
        List<E> current = rows();
        for (E row : current) realm.store.delete(row);
        return !current.isEmpty();
    }
}
