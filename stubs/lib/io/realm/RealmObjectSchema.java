// Stand-in for Realm's RealmObjectSchema: the field names of one stored class.
package io.realm;

public class RealmObjectSchema {
    private final RealmStore.Table table;

    RealmObjectSchema(RealmStore.Table table) {
        this.table = table;
    }

    /**
     * Only the name is recorded; stored values still follow the class's own fields, unlike Realm.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (!table.columns.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.type.getSimpleName() + "': " + fieldName);
        }
        return this;
    }
}
