/*
 * Represents a shelf group as an ORMLite row in t_shelf_group with a generated id, a name and a
 * creation date, plus an in-memory list of ShelfItemBook entries. Each add method stamps the
 * group's id onto the book before inserting it. The removal methods depend on the books' equals.
 * The default group uses id -1, and the pinyin initials of the name are cached until setName runs.
 */
package com.ixneren.readerapi.beans;

import com.ixneren.reader.util.PinYinUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

@DatabaseTable(tableName = "t_shelf_group")
public class ShelfGroup implements IBookListItem, Serializable {

    public static final long DEFAULT_GROUP_ID = -1L;
    private static final long serialVersionUID = 9115013096657870509L;
    @DatabaseField(generatedId = true)
    private long mId = 0L;
    @DatabaseField(canBeNull = false)
    private String mName;
    @DatabaseField
    private long mCreateDate = 0L;
    /**
     * Not a DatabaseField, so the book list is not saved with the group row and must be filled
     * through addData.
     */
    private List<ShelfItemBook> mData = new ArrayList<ShelfItemBook>();

    public List<ShelfItemBook> getData() {
        return mData;
    }

    public void clearAllBooks() {
        mData.clear();
    }

    /**
     * indexOf finds the first equal element, so only one copy is removed when the list holds
     * duplicates.
     */
    public boolean removeBook(ShelfItemBook item) {
        boolean removed = false;
        if (mData.contains(item)) {
            int index = mData.indexOf(item);
            mData.remove(index);
            removed = true;
        }
        return removed;
    }

    public void removeBooks(List<ShelfItemBook> itemList) {
        mData.removeAll(itemList);
    }

    public void addData(List<ShelfItemBook> data) {
        // Equal books already in the list are dropped first, so re-adding a book moves it to the
        // end instead of duplicating it.
        mData.removeAll(data);
        for (ShelfItemBook book:data) {
            book.setGroupId(mId);
        }
        mData.addAll(data);
    }

    public boolean contains(ShelfItemBook shelfItemBook) {
        return mData!=null&&mData.contains(shelfItemBook);
    }

    /**
     * Unlike the list form, this does not drop an existing equal entry, so a book can appear
     * twice. The indexed form below throws IndexOutOfBoundsException for an index outside 0 to
     * size.
     */
    public void addData(ShelfItemBook book) {
        book.setGroupId(mId);
        mData.add(book);
    }

    public void addData(ShelfItemBook book, int index) {
        book.setGroupId(mId);
        mData.add(index, book);
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
        mNameHeadChar = null;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getDesc() {
        // For example, three books give "共3本".
        return "共" + mData.size() + "本";
    }

    @Override
    public String getCover() {
        // Builds the cover key from the id; for example, the default group gives "group_-1".
        return "group_" + getId();
    }

    public int getCoverResourceId() {
        return 0;
    }

    public int getUpdateNum() {
        int newBookCount = 0;

        // If a ConcurrentModificationException is caught, the method returns the sum counted up to
        // that point.
        try {
            synchronized (mData) {
                for (ShelfItemBook shelfItemBook : mData) {
                    newBookCount += shelfItemBook.getNewChapterCount();
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        return newBookCount;
    }

    @Override
    public long getDate() {
        return mCreateDate;
    }

    @Override
    public int getSort() {
        // Takes the first book's sort value, or 0 for an empty group.
        if(!isEmptyGroup())
            return getData().get(0).getSort();
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // Returns true for the same instance, or for another ShelfGroup with an equal mId. Names,
        // dates and books are ignored, so two groups still at id 0 compare equal.
        boolean equals = true;
        if (object == this) {
            
        }else if (object instanceof ShelfGroup) {
            final ShelfGroup group = (ShelfGroup) object;
            if (group.mId != mId) {
                equals = false;
            }
        } else {
            equals = false;
        }
        return equals;
    }

    public void setDate(long time) {
        mCreateDate = time;
    }

    @Override
    protected ShelfGroup clone() throws CloneNotSupportedException {
        ShelfGroup group = new ShelfGroup();
        group.setId(getId());
        group.setDate(getDate());
        group.setName(getName());
        // addData stamps this group's id onto the shared book objects and puts them into the new
        // group's list.
        group.addData(getData());
        return group;
    }

    public ShelfGroup Clone() {
        ShelfGroup object = null;
        try {
            object = this.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Replaces the list with a fresh ArrayList of the same book objects, so the copy has its
        // own list but shares the books.
        object.mData = new ArrayList<ShelfItemBook>();
        object.mData.addAll(getData());
        return object;
    }

    public static final ShelfGroup getDefaultGroup() {
        ShelfGroup group = new ShelfGroup();
        group.setId(DEFAULT_GROUP_ID);
        group.setName("默认分组");
        return group;
    }

    public boolean isDefaultGroup() {
        return mId == DEFAULT_GROUP_ID;
    }

    public boolean isEmptyGroup() {
        return getData().isEmpty();
    }

    /**
     * Cached after the first call; setName resets it.
     */
    private String mNameHeadChar = null;
    
    @Override
    public String getPinYinHeadChar() {
        if(mNameHeadChar==null)
            mNameHeadChar = PinYinUtil.getPinYinHeadChar(mName);
        return mNameHeadChar;
    }
    
}
