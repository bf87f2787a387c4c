/*
 * String keys naming the media categories, compared by value with equals when choosing folders,
 * extensions and database rows.
 */
package app.gallery.files;

/**
 * file type names
 */
public class FileTypes {
    public static String typeVideo = "VIDEO";
    public static String typePhoto = "PHOTO";
    public static String typeDocument = "DOCUMENT";
    public static String typeAudio = "AUDIO";
    public static String typeOther = "OTHER";
}
