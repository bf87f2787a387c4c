package com.jalrito.secret.gallery.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class LocalFile {

    @Id(autoincrement = true)
    private Long id;
    private String name;
    private Long lastModified;
    private Long size;
    private String type;

    @Generated(hash = 892438634)
    public LocalFile(Long id, String name, Long lastModified, Long size, String type) {
        this.id = id;
        this.name = name;
        this.lastModified = lastModified;
        this.size = size;
        this.type = type;
    }

    @Generated(hash = 554992296)
    public LocalFile() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getLastModified() {
        return this.lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public Long getSize() {
        return this.size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
