/*
 * Maps HideFile objects to the HIDE_FILE table and back for greenDAO's AbstractDao, which runs the
 * SQL and calls these hooks. createTable and dropTable are static so DaoMaster's helpers can run
 * them before any DAO exists. On a write, bindValues puts the thirteen fields into parameters 1 to
 * 13. On a read, readEntity takes them from cursor columns offset to offset+12 in the same order.
 * updateKeyAfterInsert, getKey and hasKey tie the autoincrement _id to the entity's id field. The
 * column order in Properties, the CREATE statement, both bindValues overloads and both readEntity
 * overloads must stay in step; a change to one breaks the others.
 */
package com.jalrito.secret.gallery.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

// Written in the form that greenDAO 3.2.2's generator emits (this build runs no generator).
/** 
 * DAO for table "HIDE_FILE".
*/
public class HideFileDao extends AbstractDao<HideFile, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "HIDE_FILE";

    /**
     * Properties of entity HideFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal is the column's position: bindValues binds it at ordinal+1 and
         * readEntity reads it at offset+ordinal. The true flag marks id as the primary key, stored
         * in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property LastModified = new Property(3, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property Size = new Property(4, Long.class, "size", false, "SIZE");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property FolderDirect = new Property(6, String.class, "folderDirect", false, "FOLDER_DIRECT");
        public final static Property Duration = new Property(7, Long.class, "duration", false, "DURATION");
        public final static Property Height = new Property(8, Integer.class, "height", false, "HEIGHT");
        public final static Property Width = new Property(9, Integer.class, "width", false, "WIDTH");
        public final static Property Album = new Property(10, String.class, "album", false, "ALBUM");
        public final static Property Artist = new Property(11, String.class, "artist", false, "ARTIST");
        /**
         * Genre has ordinal 12, so it is bound as parameter 13 and read from cursor column
         * offset+12.
         */
        public final static Property Genre = new Property(12, String.class, "genre", false, "GENRE");
    }


    public HideFileDao(DaoConfig config) {
        super(config);
    }
    
    public HideFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the keyword apart from the quoted table name.
        // DaoMaster.OpenHelper.onCreate passes false, so a table that already exists makes the
        // statement fail instead of being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above every id used before, so the id of a
        // deleted row is not reused. Nullable Long and Integer fields map to INTEGER columns and
        // String fields map to TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"HIDE_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_PATH\" TEXT," + // 1: filePath
                "\"TITLE\" TEXT," + // 2: title
                "\"LAST_MODIFIED\" INTEGER," + // 3: lastModified
                "\"SIZE\" INTEGER," + // 4: size
                "\"TYPE\" TEXT," + // 5: type
                "\"FOLDER_DIRECT\" TEXT," + // 6: folderDirect
                "\"DURATION\" INTEGER," + // 7: duration
                "\"HEIGHT\" INTEGER," + // 8: height
                "\"WIDTH\" INTEGER," + // 9: width
                "\"ALBUM\" TEXT," + // 10: album
                "\"ARTIST\" TEXT," + // 11: artist
                "\"GENRE\" TEXT);"); // 12: genre
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // DevOpenHelper.onUpgrade passes true, so the drop does not fail on a database where the
        // table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIDE_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HideFile entity) {
        // Resetting every parameter to NULL first means a null field leaves no value from an
        // earlier bind on this statement, because each step below binds only non-null fields.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so the insert writes NULL into "_id" and SQLite picks the
            // next row id. updateKeyAfterInsert then copies that id back into the entity.
            stmt.bindLong(1, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(4, lastModified);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String folderDirect = entity.getFolderDirect();
        if (folderDirect != null) {
            stmt.bindString(7, folderDirect);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(8, duration);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            // The Integer is widened to long for binding. readEntity reads it back with getInt,
            // which holds for any value that fits an int.
            stmt.bindLong(9, height);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(10, width);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(11, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(12, artist);
        }
 
        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(13, genre);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but on a raw Android statement. The two
     * must bind the same indexes, or rows written through one path would differ from rows written
     * through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HideFile entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(4, lastModified);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String folderDirect = entity.getFolderDirect();
        if (folderDirect != null) {
            stmt.bindString(7, folderDirect);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(8, duration);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(9, height);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(10, width);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(11, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(12, artist);
        }
 
        String genre = entity.getGenre();
        if (genre != null) {
            stmt.bindString(13, genre);
        }
    }

    /**
     * Reads only the primary key, at the first column of this entity's block. It returns null when
     * that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * The offset is the cursor column where this entity's thirteen columns start. With offset 0,
     * title is read from column 2; with offset 5, for example after five columns of another table
     * in a join, title is read from column 7. Every NULL column becomes a null field, never 0 or
     * an empty string.
     */
    @Override
    public HideFile readEntity(Cursor cursor, int offset) {
        HideFile entity = new HideFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastModified
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // size
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // folderDirect
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // duration
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // height
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // width
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // album
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // artist
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // genre
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the row, including setting fields to
     * null, so no old value survives a refresh. It uses the same column order as the
     * constructor-based overload.
     */
    @Override
    public void readEntity(Cursor cursor, HideFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastModified(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFolderDirect(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setWidth(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setAlbum(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setArtist(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGenre(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /**
     * rowId is the id SQLite gave the new row. Writing it into the entity means a later update or
     * delete of this object targets that row.
     */
    @Override
    protected final Long updateKeyAfterInsert(HideFile entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity or for an entity that has not been inserted yet.
     */
    @Override
    public Long getKey(HideFile entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the id without a null check, so the entity passed in must not be
     * null.
     */
    @Override
    public boolean hasKey(HideFile entity) {
        return entity.getId() != null;
    }

    /**
     * Reports that HideFile can be changed in place through setters, which the setter-based
     * readEntity overload relies on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
