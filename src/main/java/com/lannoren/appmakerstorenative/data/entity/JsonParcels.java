package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Parcels a model as its JSON, so the take-away models (Realm objects and API entities) travel
 * through bundles and intents with all their data. Realm's own bookkeeping fields are left out.
 */
public final class JsonParcels {

    public static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Skips only fields declared in io.realm classes. The models' own fields live
                    // in other packages and are kept.
                    return f.getDeclaringClass().getName().startsWith("io.realm.");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // No whole class is skipped; only fields are filtered.
                    return false;
                }
            })
            .create();

    private JsonParcels() {
    }

    public static void write(Parcel dest, Object model) {
        // The whole model goes in as one string. The reading side must read exactly that one
        // string.
        dest.writeString(GSON.toJson(model));
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                // Builds a plain instance of the given class, so the result is not attached to any
                // Realm.
                return GSON.fromJson(source.readString(), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                // A generic T[] cannot be created directly, so the array is built by reflection
                // from the class.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
