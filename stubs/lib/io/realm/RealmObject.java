// Stand-in for Realm's RealmObject: the base of stored models; a managed object is the stored row itself.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store holding this instance as a row; null for an unmanaged object. Transient: Gson skips it. */
    transient RealmStore realmStore;
    transient boolean realmDeleted;

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    private static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || !((RealmObject) object).realmDeleted;
    }

    private static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).realmStore != null;
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!isManaged(object)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        ((RealmObject) object).realmStore.delete(object);
    }
}
