package com.zallatra.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An item of a home row: a category, product, offer or store, by the row's type_id. Parcelable
 * for fragment arguments. id is 0 and the rest are null until set; parent (a category's parent,
 * itself with a parent) is written to the Parcel as a Serializable.
 */
public class RowItemsData implements Parcelable, Serializable {
    private int id;
    private String name;
    private String image;
    private String link;
    private String price;
    private Category parent;

    public RowItemsData() {
    }

    protected RowItemsData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        link = in.readString();
        price = in.readString();
        parent = (Category) in.readSerializable();
    }

    public static final Creator<RowItemsData> CREATOR = new Creator<RowItemsData>() {
        @Override
        public RowItemsData createFromParcel(Parcel in) {
            return new RowItemsData(in);
        }

        @Override
        public RowItemsData[] newArray(int size) {
            return new RowItemsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(link);
        dest.writeString(price);
        dest.writeSerializable(parent);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Category getParent() {
        return parent;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }
}
