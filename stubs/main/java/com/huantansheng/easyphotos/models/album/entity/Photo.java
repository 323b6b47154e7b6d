// Stand-in for the photo picker library's result entity (not served by any registry): the fields this app reads.
package com.huantansheng.easyphotos.models.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked photo, handed back in the ArrayList extra "keyOfEasyPhotosResult". */
public class Photo implements Parcelable {
    /**
     * Fewer fields than the EasyPhotos Photo, so its parcel layout differs.
     */
    public String name;
    public String path;
    public long size;
    public String type;
    public boolean selectedOriginal;

    public Photo() {
    }

    private Photo(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readLong();
        type = in.readString();
        selectedOriginal = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(path);
        out.writeLong(size);
        out.writeString(type);
        out.writeInt(selectedOriginal ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
