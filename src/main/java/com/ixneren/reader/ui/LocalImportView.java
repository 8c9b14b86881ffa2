/*
 * Shows a browsable list of folders and files, starting at external storage, where a tap on a file
 * adds it to or removes it from the shelf kept by BookInfoLookup. Opening a folder makes it
 * current, shows its path and asks FileScanThread to scan it. The result comes back through
 * onScanComplete, which fills the adapter and restores any saved scroll offset. Offsets are keyed
 * by folder path and saved when descending into a child folder, so going back up lands where the
 * user was. Shelf changes finish asynchronously and arrive in handleMessage, which hides the
 * loading dialog and redraws rows so their added tags update.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.file.FileScanThread;
import com.ixneren.file.FileType;
import com.ixneren.file.ScannedFile;
import com.ixneren.reader.ui.util.BookInfoLookup;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.view.BaseTitleItem;
import com.mmole.mfxsqb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalImportView extends BaseTitleItem implements
        AdapterView.OnItemClickListener, FileScanThread.ScanListener {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Reused probe for shelf lookups; isInShelf overwrites its id and type on every call, so it
     * carries no lasting state.
     */
    private ShelfItemBook tempBook;
    /**
     * Makes onStart open the storage root only the first time; refresh does not reset it, so later
     * starts keep the current folder.
     */
    private boolean loadStarted = false;
    private ScannedFile currentFolder;
    /**
     * First visible list position per folder path, written when descending into a subfolder and
     * read when that folder's scan completes.
     */
    private HashMap<String, Integer> scrollPositions;

    private BookInfoLookup shelfManager;

    private View rootView;
    private ListView listView;
    private TextView pathText;

    private FileListAdapter adapter;

    private FileScanThread fileLoader;

    public LocalImportView(Activity context) {
        super("本机文件");
        activity = context;
        shelfManager = BookInfoLookup.getInstance();
        inflater = LayoutInflater.from(activity);
        tempBook = new ShelfItemBook();

        rootView = inflater.inflate(R.layout.wgt_local_import_layout, null);
        listView = (ListView) rootView.findViewById(R.id.v_content_list);
        pathText = (TextView) rootView.findViewById(R.id.txt_tip);
        // The up button defers to the activity's back handling instead of opening the parent
        // folder itself.
        rootView.findViewById(R.id.v_goto_pre_dir).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });

        adapter = new FileListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        scrollPositions = new HashMap<String, Integer>();
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onStop() {

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BookInfoLookup.MSG_BOOK_ADDED:
            case BookInfoLookup.MSG_BOOK_REMOVED:
                if (activity instanceof LoadingActivity) {
                    ((LoadingActivity) activity).dismissLoading();
                }

                adapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public View createView() {
        return rootView;
    }

    @Override
    public void onStart() {
        if (!loadStarted) {
            loadStarted = true;
            // When the storage directory is null, nothing is scanned and the list stays empty, yet
            // loadStarted is already set, so later starts do not retry.
            File sdcard = Environment.getExternalStorageDirectory();
            if (sdcard != null) {
                if (fileLoader == null) {
                    fileLoader = new FileScanThread(this);
                }
                // The root gets a null parent, which is what stops isReady and the scroll saving
                // from going above it.
                openDirectory(new ScannedFile(null, sdcard));
            }
        }
    }

    // Stops the scanner and drops the saved scroll positions.
    @Override
    public void refresh() {
        if (fileLoader != null) {
            fileLoader.stopScan();
        }

        scrollPositions.clear();
    }

    // Goes up to the parent folder; false when there is none.
    @Override
    public boolean isReady() {
        boolean handled = false;

        if (currentFolder != null && currentFolder.getParent() != null) {
            openDirectory(currentFolder.getParent());
            handled = true;
        }

        return handled;
    }

    private void openDirectory(ScannedFile item) {
        // The folder becomes current before its scan is requested, and the path label changes at
        // once, so the label can name the new folder while the list still shows the old rows until
        // onScanComplete runs.
        currentFolder = item;
        if (fileLoader != null) {
            fileLoader.requestScan(currentFolder);
        }

        pathText.setText(item.getPath());
    }

    @Override
    public void onScanComplete(List<ScannedFile> files, ScannedFile folder) {
        adapter.setItems(files);

        // A folder with no saved offset keeps whatever position the list has after the new items
        // are set; for example, returning to a parent saved at position 12 scrolls to row 12.
        if (folder != null
                && scrollPositions.containsKey(folder.getPath())) {
            listView.setSelection(scrollPositions.get(folder.getPath()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ScannedFile item = adapter.getFileAt(position);
        if (item.isDirectory()) {
            if (item.getParent() != null) {
                // Records the parent's offset under the parent's path before leaving it, so a
                // later scan of that parent restores it.
                scrollPositions.put(item.getParent().getPath(),
                        listView.getFirstVisiblePosition());
            }

            openDirectory(item);
        } else {
            // A fresh book keyed by file path and type is built for the shelf call; id plus type
            // is also what isInShelf checks.
            ShelfItemBook book = new ShelfItemBook();
            book.setBookId(item.getPath());
            book.setBookType(toBookType(item));
            book.setName(item.getName());

            // A tap toggles membership: a file already on the shelf is removed, otherwise added.
            // Completion is signalled by the messages handled in handleMessage.
            if (isInShelf(item)) {
                if (activity instanceof LoadingActivity) {
                    ((LoadingActivity) activity).showLoading("正在从书架中删除…");
                }
                shelfManager.removeBook(book, false);
            } else {
                if (activity instanceof LoadingActivity) {
                    ((LoadingActivity) activity).showLoading("正在添加到书架…");
                }
                shelfManager.addBook(book);
            }
        }
    }

    /**
     * Maps the scanned file type to a book type: EPUB gives Type_Epub, CHINESE_ALL gives
     * Type_IxneRen, and any other type, including null, falls back to Type_Txt.
     */
    private IBookbase.BookType toBookType(ScannedFile item) {
        return FileType.EPUB.equals(item.getFileType()) ? IBookbase.BookType.Type_Epub
                : (FileType.CHINESE_ALL.equals(item.getFileType()) ? IBookbase.BookType.Type_IxneRen
                : IBookbase.BookType.Type_Txt);
    }

    private boolean isInShelf(ScannedFile item) {
        tempBook.setBookId(item.getPath());
        tempBook.setBookType(toBookType(item));
        return shelfManager.containsBook(tempBook);
    }

    /**
     * Backs the list with its own copy of the scan result; positions index straight into that list
     * and double as item ids.
     */
    class FileListAdapter extends BaseAdapter {
        private List<ScannedFile> items = new ArrayList<ScannedFile>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getFileAt(position);
        }

        public ScannedFile getFileAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItems(List<ScannedFile> items) {
            // Copies the given items instead of keeping the caller's list, so a null or empty
            // result just clears the rows.
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when none is offered, and its holder
            // is kept in the tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.rv3_import_local_item_layout, null);
                convertView.setTag(new FileItemHolder(convertView));
            }

            FileItemHolder holder = (FileItemHolder) convertView.getTag();
            holder.bind(getFileAt(position));

            return convertView;
        }

    }

    class FileItemHolder {
        ImageView iconView;
        TextView infoView;
        ScannedFile fileItem;
        View addedTag;

        public FileItemHolder(View itemView) {
            iconView = (ImageView) itemView.findViewById(R.id.rv3_item_icon);
            addedTag = itemView.findViewById(R.id.rv3_added_tag);
            infoView = (TextView) itemView.findViewById(R.id.rv3_info);
        }

        /**
         * Each bind queries the shelf again, so after notifyDataSetChanged the tag reflects the
         * current shelf; directories never show it.
         */
        public void bind(ScannedFile fileItem) {
            this.fileItem = fileItem;
            iconView.setImageResource(fileItem.isDirectory() ? R.drawable.rv3_import_item_icon_dir
                    : R.drawable.rv3_import_item_icon_file);
            infoView.setText(fileItem.getInfo());

            if (!fileItem.isDirectory() && isInShelf(fileItem)) {
                addedTag.setVisibility(View.VISIBLE);
            } else {
                addedTag.setVisibility(View.GONE);
            }
        }
    }
}
