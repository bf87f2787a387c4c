package com.jalrito.secret.gallery.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of visible media: its name, its path and the ActiveFile rows inside it.
 */
public class FolderModel {

    private String name;
    private String path;
    private List files = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List getFiles() {
        return files;
    }
}
