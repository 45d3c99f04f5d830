// Stand-in for Realm's RealmChangeListener: told, on the main looper, that watched data changed.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
