// Stand-in for Realm's RealmModel: the marker interface of storable classes.
package io.realm;

public interface RealmModel {
}
