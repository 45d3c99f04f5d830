/*
 * Models a take-away cart or order as Gson reads it from the API: its lines, shop ids, tax
 * settings, and delivery and payment choices. Parceling goes through JsonParcels, so the whole
 * object, nested OrderItem lines included, travels as one JSON string. compareTo sorts by creation
 * time with the latest first, and puts the higher id first on a tie.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A take-away cart or placed order with its lines, the shops (widgets) it belongs to and its tax.
 * Orders sort newest first.
 */
public class TakeAwayOrder implements Parcelable, Comparable<TakeAwayOrder> {

    private long id;
    /**
     * Empty lists by default, so an answer without items or widgets keys gives empty lists rather
     * than null.
     */
    private List<OrderItem> items = new ArrayList<>();
    private List<Long> widgets = new ArrayList<>();
    @SerializedName("tax_percent")
    private float taxPercent;
    @SerializedName("tax_is_included")
    private boolean taxIsIncluded;
    @SerializedName("tax_title")
    private String taxTitle;
    private String status;
    /** Seconds since the epoch. */
    @SerializedName("created_at")
    private long createdAt;
    private double total;
    @SerializedName("delivery_type")
    private String deliveryType;
    @SerializedName("delivery_price")
    private double deliveryPrice;
    private String address;
    @SerializedName("payment_solution")
    private String paymentSolution;

    public long getId() {
        return id;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public List<Long> getWidgets() {
        return widgets;
    }

    public float getTaxPercent() {
        return taxPercent;
    }

    public boolean getTaxIsIncluded() {
        return taxIsIncluded;
    }

    public String getTaxTitle() {
        return taxTitle;
    }

    public String getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public double getTotal() {
        return total;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getAddress() {
        return address;
    }

    public String getPaymentSolution() {
        return paymentSolution;
    }

    @Override
    public int compareTo(TakeAwayOrder other) {
        // Latest first: with createdAt 200 against 100 this returns -1, so the 200 order sorts
        // ahead. Comparing with > rather than subtracting cannot overflow a long.
        if (createdAt != other.createdAt) return createdAt > other.createdAt ? -1 : 1;
        // On equal times the higher id sorts first, for example id 9 before id 4. Two orders
        // compare as equal only when both time and id match.
        return Long.compare(other.id, id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    public static final Parcelable.Creator<TakeAwayOrder> CREATOR = JsonParcels.creator(TakeAwayOrder.class);
}
