/*
 * Holds one intro slide as four strings that travel either by Java serialization or inside a
 * Parcel. writeToParcel and the Parcel constructor must write and read the fields in the same
 * order, title, desc, image, video, because a Parcel holds no field names, and reordering one side
 * shifts every later value.
 */
package com.zallatra.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An intro slide of Home.tutorial. Parcelable for fragment arguments and Serializable inside
 * Home. Every field is null until set.
 */
public class Tutorial implements Parcelable, Serializable {
    private String title;
    private String desc;
    private String image;
    private String video;

    public Tutorial() {
    }

    /**
     * Builds a slide with text and a video and no image.
     */
    public Tutorial(String title, String desc, String video) {
        this.title = title;
        this.desc = desc;
        this.video = video;
    }

    /**
     * A new field has to be read here at the same position where writeToParcel writes it; a null
     * string written there reads back as null.
     */
    protected Tutorial(Parcel in) {
        title = in.readString();
        desc = in.readString();
        image = in.readString();
        video = in.readString();
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild slides from a Parcel, including
     * arrays through newArray.
     */
    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(image);
        dest.writeString(video);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
