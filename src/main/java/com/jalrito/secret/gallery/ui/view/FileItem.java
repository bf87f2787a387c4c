/*
 * Mutable holder for one row of a file list, with title, path, icon resource id, preformatted size
 * text, extra text and a checked flag, filled through setters and read by the list adapters when
 * binding rows.
 */
package com.jalrito.secret.gallery.ui.view;

public class FileItem {

    private String title;
    private String path;
    /**
     * A drawable resource id handed to ImageView.setImageResource; it stays 0 until set.
     */
    private int iconResource;

    private String sizeText;
    private String extraText;
    /**
     * Read by RadioFileAdapter to set the row's radio button; nothing here keeps only one item
     * checked.
     */
    private boolean checked;

    public String getTitle() {
        return title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getExtraText() {
        return extraText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
