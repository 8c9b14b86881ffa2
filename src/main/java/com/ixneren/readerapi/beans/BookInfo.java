/*
 * Holds one book's metadata as a mutable bean, with a nested ChargeMode enum of five constants.
 * Only bookId, url, category, cover, price, chargeMode and shelved have getters; the other fields
 * are written through setters and have no accessor here. No setter checks or derives anything, and
 * unlike the other beans in this package the class is not Serializable.
 */
package com.ixneren.readerapi.beans;

public class BookInfo {

    /**
     * Nested enums are implicitly static, so the keyword changes nothing. chargeMode starts as
     * null, not UNKNOWN, until setChargeMode is called, and a switch on a null enum value throws
     * NullPointerException.
     */
    public static enum ChargeMode {
        FREE, CHAPTER, WORDS, BOOK, UNKNOWN;
    }

    private String bookId;
    private String title;
    private String author;
    private String category;
    private String fileType;
    /**
     * wordCount as an int and wordSize as a String are separate fields, and setting one does not
     * update the other.
     */
    private int wordCount;
    /**
     * Kept as a double with no rounding, so sums of prices can carry binary floating-point error.
     */
    private double price;
    private ChargeMode chargeMode;
    /**
     * finished, free, status and available, like the other booleans here, are false until their
     * setters run.
     */
    private boolean finished;
    private String cover;
    private String url;
    private String tags;
    private boolean downloaded;
    private boolean shelved;
    private String updateTime;
    private boolean free;
    private String description;
    private String wordSize;
    private int chapterCount;
    private boolean status;
    private boolean available;
    private String brief;
    private String shortBrief;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ChargeMode getChargeMode() {
        return chargeMode;
    }

    public void setChargeMode(ChargeMode chargeMode) {
        this.chargeMode = chargeMode;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isShelved() {
        return shelved;
    }

    public void setShelved(boolean shelved) {
        this.shelved = shelved;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setWordSize(String wordSize) {
        this.wordSize = wordSize;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setShortBrief(String shortBrief) {
        this.shortBrief = shortBrief;
    }
}
