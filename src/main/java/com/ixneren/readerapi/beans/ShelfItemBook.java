/*
 * ORMLite entity for a book on the shelf, holding display data, reading progress, grouping, sort
 * order and purchase flags. When the type is Type_Migu, setBookId and setBookType prefix the
 * stored id with "MIGU_", and getRealBookId and parseBookId strip that prefix again. getCover
 * turns a relative cover value into a full URL through UrlManager. The pinyin head char of the
 * name is cached until setName clears it. Equality uses the type plus a case-insensitive id match.
 */
package com.ixneren.readerapi.beans;

import android.text.TextUtils;

import com.ixneren.reader.util.PinYinUtil;
import com.ixneren.readerapi.network.UrlManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mmole.mfxsqb.R;

import java.io.Serializable;

@DatabaseTable(tableName = "t_shelf_books")
public class ShelfItemBook implements IBookbase, Serializable {
	private static final long serialVersionUID = -2987034679391174265L;

	/**
	 * Values for autoBuyNextFlag; the field starts at 0, which is AUTO_BUY_NEXT_YES, until set.
	 */
	public static final int AUTO_BUY_NEXT_YES = 0;
	public static final int AUTO_BUY_NEXT_NO = 1;
	public static final int AUTO_BUY_NEXT_DISABLE = 2;
	@DatabaseField
	private int autoBuyNextFlag;

	@DatabaseField
	private int sort;

	/**
	 * Starts at -1 for books not yet given a group through setGroupId.
	 */
	@DatabaseField
	protected long mGroupId = -1;

	@DatabaseField
	protected BookType mType = BookType.Type_IxneRen;

	@DatabaseField
	private String mBookName;

	/**
	 * Progress in hundredths of a percent; getDesc treats 10000 or more as finished.
	 */
	@DatabaseField
	private int mReadPercent = 0;

	@DatabaseField
	private String mAuthorId;

	@DatabaseField
	private String mAuthorName;

	@DatabaseField
	private String mCoverUrl;

	@DatabaseField
	private int mNewChapterCnt;

	/**
	 * Defaults to construction time, and getDate returns it, so a newly made book reports the
	 * moment it was created.
	 */
	@DatabaseField
	private long mLastReadTime = System.currentTimeMillis();

	/**
	 * Primary key; for Type_Migu books it holds the prefixed form, so getRealBookId is needed for
	 * the bare id.
	 */
	@DatabaseField(id = true)
	private String mBookId = "";
	
	@DatabaseField
	private String mLastUpdateChapterId;
	
	@DatabaseField
	private boolean mBaoyueFlag;
	
	/**
	 * Not a database field, so it is recomputed lazily after loading and after setName.
	 */
	private String mNameHeadChar = null;
	
	@DatabaseField
	private String ntime;//最新书籍的更新时间

	public ShelfItemBook() {

	}

	public ShelfItemBook(BookType type) {
		this.mType = type;
	}

	public void setAutoBuyNextFlag(int flag) {
		this.autoBuyNextFlag = flag;
	}

	public int getAutoBuyNextFlag() {
		return this.autoBuyNextFlag;
	}

	public void setBaoyueFlag(boolean isBaoyue) {
		this.mBaoyueFlag = isBaoyue;
	}

	public boolean isBaoYueBook() {
		return mBaoyueFlag;
	}

	public void setCover(String coverUrl) {
		mCoverUrl = coverUrl;
	}

	/**
	 * Prefixes an id that was set earlier, so setting the type after the id still gives a prefixed
	 * key. Switching the type away from Type_Migu keeps any prefix already added.
	 */
	public void setBookType(BookType type) {
		this.mType = type;
		if (BookType.Type_Migu == mType) {
			if (!TextUtils.isEmpty(mBookId) && !mBookId.startsWith("MIGU_")) {
				mBookId = "MIGU_" + mBookId;
			}
		}
	}

	public void setGroupId(long groupId) {
		this.mGroupId = groupId;
	}

	public long getGroupId() {
		return mGroupId;
	}

	@Override
	public String getName() {
		return mBookName;
	}
	public void setName(String name) {
		mBookName = name;
		mNameHeadChar = null;
	}

	public String getNtime() {
		return ntime;
	}

	public void setNtime(String ntime) {
		this.ntime = ntime;
	}

	public int getReadPercent() {
		return mReadPercent;
	}

	public void setReadPercent(int percent) {
		mReadPercent = percent;
	}

	/**
	 * 返回图片完整的http路径
	 * 
	 * */
	@Override
	public String getCover() {
		String url = mCoverUrl;
		if (url == null || (!url.startsWith("http://") && !url.startsWith("assets://") && !url.startsWith("https://"))) {
			url = UrlManager.getBookCoverImg(mCoverUrl, getBookId());
		}
		return url;
	}

	/**
	 * 返回数据库保存的图片url
	 * */
	public String getFullCover() {
		return mCoverUrl;
	}

	public int getCoverResourceId() {
		// Only Type_Epub and Type_Txt have a default cover drawable; every other type gets 0.
		if (BookType.Type_Epub.equals(mType)) {
			return R.drawable.rv3_default_cover_epub;
		} else if (BookType.Type_Txt.equals(mType)) {
			return R.drawable.rv3_default_cover_txt;
		} else {
			return 0;
		}
	}

	public void setAuthorId(String id) {
		mAuthorId = id;
	}

	public String getAuthorId() {
		return mAuthorId;
	}

	public void setAuthorName(String name) {
		mAuthorName = name;
	}

	public String getAuthorName() {
		// A null or empty author name is shown as 未知.
		return (mAuthorName == null || mAuthorName.length() < 1) ? "未知" : mAuthorName;
	}

	public BookType getBookType() {
		return mType;
	}

	public String getBookId() {
		return mBookId;
	}

	public String getRealBookId() {
		return parseBookId(mBookId);
	}

	/**
	 * 咪咕类型的书加上MIGU_前缀
	 * 
	 * @param bid
	 */
	public void setBookId(String bid) {
		// A null or empty id is stored as given, an already prefixed id is not prefixed again, and
		// other types store bid unchanged.
		if (BookType.Type_Migu == mType) {
			if (!TextUtils.isEmpty(bid) && !bid.startsWith("MIGU_")) {
				bid = "MIGU_" + bid;
			}
		}
		this.mBookId = bid;
	}

	public String getDesc() {
		String desc = "";

		int percent = getReadPercent();

		// Example: 1234 is divided by 100 to 12.34 and shown as "已读：12.34%". 10000 or more reads
		// as finished, and 0 or less as unread.
		if (percent >= 10000) {
			desc = "已读完";
		} else if (percent <= 0f) {
			desc = "未读";
		} else {
			String s = String.format("%.02f", percent / 100f);
			desc = "已读：" + s + "%";
		}

		return desc;
	}

	public int getNewChapterCount() {
		return mNewChapterCnt;
	}

	public void setNewChapterCount(int count) {
		mNewChapterCnt = count;
	}

	public void setLastReadDate(long date) {
		mLastReadTime = date;
	}

	@Override
	public long getDate() {
		return mLastReadTime;
	}

	@Override
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort=sort;
	}
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof ShelfItemBook) {
			if (getBookType() == ((ShelfItemBook) o).getBookType()) {
				// Books of different types never match, even with equal ids. mBookId must be
				// non-null here, because equalsIgnoreCase is called on it.
				return mBookId.equalsIgnoreCase(((ShelfItemBook) o).getBookId());
			}
		}
		return false;

	}

	@Override
	public String getPinYinHeadChar() {
		// Computed once per name and then reused; setName resets it to null to force a new
		// computation.
		if (mNameHeadChar == null) {
			mNameHeadChar = PinYinUtil.getPinYinHeadChar(mBookName);
		}
		return mNameHeadChar;
	}

	public String getLastUpdateChapterId() {
		// Returns "0" when no chapter id is stored.
		return mLastUpdateChapterId == null ? "0" : mLastUpdateChapterId;
	}

	public void setLastUpdateChapterId(String chapterId) {
		mLastUpdateChapterId = chapterId;
	}

	@Override
	public String toString() {
		return "ShelfItemBook [mGroupId=" + mGroupId + ", mType=" + mType + ", mBookName=" + mBookName
				+ ", mReadPercent=" + mReadPercent + ", mAuthorId=" + mAuthorId + ", mAuthorName=" + mAuthorName
				+ ", mCoverUrl=" + mCoverUrl + ", mNewChapterCnt=" + mNewChapterCnt + ", mLastReadTime=" + mLastReadTime
				+ ", mBookId=" + mBookId + ", mLastUpdateChapterId=" + mLastUpdateChapterId + ", mBaoyueFlag="
				+ mBaoyueFlag + ", mNameHeadChar=" + mNameHeadChar + "]";
	}

	/**
	 * Carries the stored id with its prefix, not getRealBookId.
	 */
	public SimpleBook getSimpleBook() {
		SimpleBook book = new SimpleBook();
		book.bookId = getBookId();
		book.name = getName();
		return book;
	}

	/**
	 * Strips one leading "MIGU_" prefix; null, empty and unprefixed ids come back unchanged. For
	 * example "MIGU_123" gives "123".
	 */
	public static String parseBookId(String bid) {
		if (TextUtils.isEmpty(bid)) {
			return bid;
		}
		if (bid.startsWith("MIGU_")) {
			bid = bid.substring("MIGU_".length());
		}
		return bid;
	}

	public static boolean isMiguBookId(String bid) {
		if (!TextUtils.isEmpty(bid) && bid.startsWith("MIGU_")) {
			return true;
		}
		return false;
	}

}
