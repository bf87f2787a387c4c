/*
 * Holds a folder name and path together with a list of hidden-file records, and lets the whole
 * bundle be written to and rebuilt from a Parcel so it can pass between Android components.
 */
package com.jalrito.secret.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrito.secret.gallery.db.HideFile;

import java.util.ArrayList;

public class HideFolderModel implements Parcelable {


    /**
     * Starts as an empty list in the public constructor; when the object is rebuilt from a parcel,
     * it is whatever list readSerializable returns.
     */
    private ArrayList<HideFile> hideFiles;
    private String folderName;
    private String folderPath;

    public HideFolderModel() {
        hideFiles = new ArrayList<>();
    }

    public ArrayList<HideFile> getHideFiles() {
        return hideFiles;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }


    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three fields are written in this order, and the parcel constructor reads them back
        // in the same order; if either side changes its order, the list and the two strings end up
        // in the wrong fields.
        dest.writeSerializable(hideFiles);
        dest.writeString(folderName);
        dest.writeString(folderPath);
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    protected HideFolderModel(Parcel in) {
        this.hideFiles = (ArrayList<HideFile>) in.readSerializable();
        this.folderName = in.readString();
        this.folderPath = in.readString();
    }

    public static final Creator<HideFolderModel> CREATOR = new Creator<HideFolderModel>() {
        @Override
        public HideFolderModel createFromParcel(Parcel source) {
            return new HideFolderModel(source);
        }

        @Override
        public HideFolderModel[] newArray(int size) {
            return new HideFolderModel[size];
        }
    };
}
