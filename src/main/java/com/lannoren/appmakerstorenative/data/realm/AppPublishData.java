package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;

/**
 * The app's Android publish data (publish_datas/android.json), kept with the app status.
 */
public class AppPublishData extends RealmObject {

    /**
     * Only the id is stored; no other publish field is kept in this row.
     */
    private long id;
}
