/*
 * An immutable result record, set once by its constructor, that can be written to and rebuilt from
 * a Parcel.
 */
package com.jalrito.secret.gallery.backend.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one hidden or unhidden item: its name, its path, whether it succeeded, and the error
 * text in error ("" on success).
 */
public class MessageFile implements Parcelable {

    private String name;
    private String path;
    private boolean ready;
    private String error;

    public MessageFile(String name, String path, boolean ready, String error) {
        this.name = name;
        this.path = path;
        this.ready = ready;
        this.error = error;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other mixes up the fields.
     */
    protected MessageFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        ready = in.readByte() != 0;
        error = in.readString();
    }

    public static final Creator<MessageFile> CREATOR = new Creator<MessageFile>() {
        @Override
        public MessageFile createFromParcel(Parcel in) {
            return new MessageFile(in);
        }

        @Override
        public MessageFile[] newArray(int size) {
            return new MessageFile[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean getReady() {
        return ready;
    }

    public String getError() {
        return error;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeString(name);
        dest.writeString(path);
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeString(error);
    }
}
