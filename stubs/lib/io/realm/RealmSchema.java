// Stand-in for Realm's RealmSchema: the store's classes by simple name.
package io.realm;

public class RealmSchema {
    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The schema of the stored class with this simple name, or null when the store has none. */
    public RealmObjectSchema get(String className) {
        RealmStore.Table table = store.tableNamed(className);
        return table == null ? null : new RealmObjectSchema(table);
    }
}
