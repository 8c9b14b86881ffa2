/*
 * Holds one book chapter's metadata, works out where its text is cached, and tells whether that
 * text is stored locally. Instances are filled through setters, from a ZLFile, from JSON through
 * the three @Expose fields, or from a Parcel. Only id, name and isRead cross a Parcel, and they do
 * so in a fixed order. hasDownload, isInBookPath and saveChapterContent are static synchronized,
 * so they share the Chapter class lock and their existence checks and saves run one at a time.
 * Equality and hashing rest on the numeric id.
 */
package com.ixneren.readerapi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.LocationData;
import com.ixneren.readerapi.storage.FileStorage;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cysanor.common.CommonPaths;

import java.io.File;
import java.io.Serializable;

import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class Chapter implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Carried in JSON under the short key "n".
     */
    @Expose
    @SerializedName("n")
    private String name;
    private boolean isFree = false;
    private String volumeName;
    private Long volumeDate;
    /**
     * Kept as an int rather than a boolean and carried in JSON under the key "t".
     */
    @Expose
    @SerializedName("t")
    private int isRead;
    private int isAdd;
    private String bookId;
    private String chapterindex;
    /**
     * Starts as an empty string rather than null, as desc does.
     */
    private String volumeId = "";
    private String desc = "";
    private String isbuy;
    private String create_date;
    /**
     * Boxed so that it can be null until setId parses a value; equals and hashCode depend on it.
     */
    @Expose
    private Long id;
    private String isnews;

    /**
     * The chapter id goes through setId, so an id that does not parse as a number leaves id null.
     */
    public static Chapter buildChapterByZLFile(ZLFile file){
        Chapter chapter = new Chapter();
        chapter.setBookId(file.getBookId());
        chapter.setName(file.getChapterName());
        chapter.setId(file.getChapterId());
        return chapter;
    }

    /**
     * For example, bookId "100" and chapterId "7" give CHAPTER_CACHE_DIR/100/7, with no volume
     * directory and no extension.
     */
    public static String getSaveFilePlainTextPath(String bookId, String chapterId) {
        return CommonPaths.CHAPTER_CACHE_DIR + "/" + bookId
                + "/" + chapterId;
    }

    public static String getLocalTxtChapterFilePath(String localBookPath, String localFileName) {
        return CommonPaths.LOCAL_TXT_DIR + "/" + localBookPath + "/"
                + localFileName;
    }

    /**
     * Unlike the plain-text path, this one adds a volume directory and a ".k1" suffix: "100",
     * "v1", "7" give CHAPTER_CACHE_DIR/100/v1/7.k1.
     */
    public static String getSaveFilePathV2(String bookId, String volumeId, String id){
        return CommonPaths.CHAPTER_CACHE_DIR + "/" + bookId
                + "/" + volumeId + "/" + id + ".k1";
    }

    /**
     * Returns a relative path with no root directory in front, unlike the cache paths.
     */
    public static String getBuiltInPath(String bid, String id) {
        return "book_data/" + bid + "/" + id;
    }

    /**
     * The cached file is checked first, and GlobalApp is asked only when that file is absent.
     */
    public static synchronized boolean hasDownload(String bookId, String chapterId) {
        boolean exist = isInBookPath(bookId, chapterId);
        if (exist) {
            return true;
        } else {
            exist = GlobalApp.getInstance().hasChapterContent(bookId, chapterId);
        }
        return exist;
    }

    /**
     * Looks only at the plain-text cache path, not at the volume-based path from
     * getSaveFilePathV2.
     */
    public static synchronized boolean isInBookPath(String bookId, String chapterId) {
        String path = Chapter.getSaveFilePlainTextPath(bookId, chapterId);
        if (FileStorage.fileExists(path)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without touching storage when locationData or its data is null, and true only
     * when FileStorage hands back a file that exists.
     */
    public static synchronized boolean saveChapterContent(LocationData locationData) {
        if (locationData != null && locationData.getData() != null ) {
            File saveFile = FileStorage.saveChapterFile(locationData.getPath(), locationData.getUrl(), locationData.getData());
            if(saveFile != null && saveFile.exists()){
                return true;
            }
        }
        return false;
    }



    /**
     * Two distinct chapters are equal only if the other one has a non-null id equal to this id, so
     * chapters without ids match only themselves.
     */
    @Override
    public boolean equals(Object o) {
        if(o == this){
            return true;
        }

        if(o != null && o instanceof Chapter) {
            Chapter other = (Chapter)o;
            if(other.id != null) {
                return other.id.equals(this.id);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equal chapters share an id, so they hash by it; without an id equals is identity.
        return id == null ? super.hashCode() : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name and isRead in the order readFromParcel reads them; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeInt(isRead);
    }

    /**
     * Reads the same three values in the same order; every other field keeps its default.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        isRead = in.readInt();
    }

    public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel parcel) {
            Chapter chapter = new Chapter();
            chapter.readFromParcel(parcel);
            return chapter;
        }
        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    /**
     * Builds the text by string concatenation, so a chapter with no id returns the text "null".
     */
    public String getId() {
        return id + "";
    }


    /**
     * Long.valueOf throws on null or non-numeric text; the exception is printed and the previous
     * id stays.
     */
    public void setId(String id) {
        try {
            this.id = Long.valueOf(id);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getVn() {
        return volumeName;
    }


    public void setVn(String volumeName) {
        this.volumeName = volumeName;
    }


    public Long getVd() {
        return volumeDate;
    }


    public void setVd(Long volumeDate) {
        this.volumeDate = volumeDate;
    }


    public int isRead() {
        return isRead;
    }


    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }


    public int getIsAdd() {
        return isAdd;
    }


    public void setIsAdd(int isAdd) {
        this.isAdd = isAdd;
    }


    public String getBookId() {
        return bookId;
    }


    public void setBookId(String bookId) {
        this.bookId = bookId;
    }


    public String getChapterindex() {
        return chapterindex;
    }


    public void setChapterindex(String chapterindex) {
        this.chapterindex = chapterindex;
    }


    public boolean isFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(String isbuy) {
        this.isbuy = isbuy;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getIsnews() {
        return isnews;
    }

    public void setIsnews(String isnews) {
        this.isnews = isnews;
    }
}
