package com.jalrito.secret.gallery.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Generated;

@Entity
public class ActiveFile {

    @Id(autoincrement = true)
    private Long id;
    private String filePath;
    private String title;
    private Long lastModified;
    private Long size;
    private String type;
    private String folderDirect;
    private Long duration;
    private Integer height;
    private Integer width;
    private String album;
    private String artist;
    private String genre;

    @Generated(hash = 824934731)
    public ActiveFile(Long id, String filePath, String title, Long lastModified, Long size,
            String type, String folderDirect, Long duration, Integer height, Integer width,
            String album, String artist, String genre) {
        this.id = id;
        this.filePath = filePath;
        this.title = title;
        this.lastModified = lastModified;
        this.size = size;
        this.type = type;
        this.folderDirect = folderDirect;
        this.duration = duration;
        this.height = height;
        this.width = width;
        this.album = album;
        this.artist = artist;
        this.genre = genre;
    }

    @Generated(hash = 1207070275)
    public ActiveFile() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getFolderDirect() {
        return this.folderDirect;
    }

    public void setFolderDirect(String folderDirect) {
        this.folderDirect = folderDirect;
    }

    public Long getDuration() {
        return this.duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Integer getHeight() {
        return this.height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWidth() {
        return this.width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public String getAlbum() {
        return this.album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

}
