// Stand-in for Realm's RealmList: a plain list; the lists of stored rows hold stored rows.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    /** Deletes the stored objects of this list from their store and empties the list. */
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        for (Object item : new ArrayList<>(this)) {
            if (item instanceof RealmObject && ((RealmObject) item).isManaged() && ((RealmObject) item).isValid()) {
                ((RealmObject) item).deleteFromRealm();
                deleted = true;
            }
        }
        clear();
        return deleted;
    }
}
