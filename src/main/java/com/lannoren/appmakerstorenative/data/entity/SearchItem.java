/*
 * Holds the grouped global search answer and parcels it field by field. Each SearchItem carries a
 * gadget's title, type and id with its matching DataItems, and SearchItemsList wraps the whole
 * answer. Each writeToParcel has a matching Parcel constructor or createFromParcel that reads the
 * same fields in the same order. Lists are written with writeTypedList and rebuilt through the
 * element type's CREATOR.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the global search results: a gadget (its title, type and id) with the matching data
 * items.
 */
public class SearchItem implements Parcelable {

    private String title;
    private List<DataItem> datas;
    @SerializedName("add_widget_id")
    private long addWidgetId;
    @SerializedName("widget_type")
    private String widgetType;

    public SearchItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: title, data items, widget id, widget type.
     * Changing one side without the other misreads every later field.
     */
    protected SearchItem(Parcel in) {
        title = in.readString();
        // A null list written by writeTypedList comes back as null here, so getDatas can return
        // null.
        datas = in.createTypedArrayList(DataItem.CREATOR);
        addWidgetId = in.readLong();
        widgetType = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public List<DataItem> getDatas() {
        return datas;
    }

    public long getAddWidgetId() {
        return addWidgetId;
    }

    public String getWidgetType() {
        return widgetType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // Writes the list's length, then each DataItem through its own writeToParcel.
        dest.writeTypedList(datas);
        dest.writeLong(addWidgetId);
        dest.writeString(widgetType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild a SearchItem from a Parcel through the protected constructor.
     */
    public static final Creator<SearchItem> CREATOR = new Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };

    /**
     * A found item of the group's gadget; type "item" means it opens the item itself.
     */
    public static class DataItem implements Parcelable {
        private long id;
        private String name;
        private String text;
        private String type;

        public DataItem() {
        }

        /**
         * Mirrors DataItem.writeToParcel exactly: id, name, text, type.
         */
        protected DataItem(Parcel in) {
            id = in.readLong();
            name = in.readString();
            text = in.readString();
            type = in.readString();
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(text);
            dest.writeString(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DataItem> CREATOR = new Creator<DataItem>() {
            @Override
            public DataItem createFromParcel(Parcel in) {
                return new DataItem(in);
            }

            @Override
            public DataItem[] newArray(int size) {
                return new DataItem[size];
            }
        };
    }

    /**
     * The whole answer of the search endpoint, kept across rotation.
     */
    public static class SearchItemsList extends ArrayList<SearchItem> implements Parcelable {

        public SearchItemsList() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the list's size, then each SearchItem through its own writeToParcel.
            dest.writeTypedList(this);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SearchItemsList> CREATOR = new Creator<SearchItemsList>() {
            @Override
            public SearchItemsList createFromParcel(Parcel in) {
                SearchItemsList list = new SearchItemsList();
                // readTypedList fills the new empty list from the parcel, building each element
                // with SearchItem.CREATOR.
                in.readTypedList(list, SearchItem.CREATOR);
                return list;
            }

            @Override
            public SearchItemsList[] newArray(int size) {
                return new SearchItemsList[size];
            }
        };
    }
}
