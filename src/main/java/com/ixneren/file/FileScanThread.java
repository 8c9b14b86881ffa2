/*
 * Lists a folder's subdirectories and its .txt, .epub and .zb files on a background HandlerThread,
 * then hands the results to a listener on the main thread. Either request method starts the thread
 * on first use and queues a message, which ScanHandler passes to dispatchMessage on the looper
 * thread. A recursive scan queues one new message for each subdirectory, so a single request can
 * produce many listener callbacks, one for each folder that holds matching books. The volatile
 * scanState is shared by the calling, scan and main threads and is checked between steps, so once
 * stopScan runs, pending work ends at its next check and no further callback fires.
 */
package com.ixneren.file;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixneren.reader.ui.util.BookInfoLookup;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FileScanThread extends HandlerThread {
    private Handler mainHandler;
    private ScanHandler scanHandler;
    private ScanListener listener;
    /**
     * Volatile because the caller's thread writes it while the scan thread and the main thread
     * read it.
     */
    private volatile ScanState scanState = ScanState.NOT_START;

    public FileScanThread(ScanListener listener) {
        super("FileScanHelper_Thread", Thread.NORM_PRIORITY);
        this.listener = listener;
    }

    /**
     * getLooper blocks until the started thread has prepared its looper, so start must come before
     * ScanHandler is built. Only a call made in NOT_START does anything, and a stopped instance is
     * never moved back to RUNNING.
     */
    private void ensureStarted() {
        if(scanState.equals(ScanState.NOT_START)){
            scanState = ScanState.RUNNING;
            this.start();
            scanHandler = new ScanHandler(this, getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // 4097 lists one level for display, while 4098 walks the whole tree.
            case 4097: // single folder scan
                if (msg.obj != null) {
                    scanFolder((ScannedFile) msg.obj);
                }
                break;
            case 4098: // recursive scan
                if (msg.obj != null) {
                    scanFolderRecursive((ScannedFile) msg.obj);
                }
                break;
        }
    }

    /**
     * Both handlers are created only by a request, so this relies on a scan having been requested
     * first.
     */
    public void stopScan(){
        scanState = ScanState.STOPPED;
        scanHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        quit();
    }

    public void requestScan(ScannedFile file) {
        if(scanState.equals(ScanState.NOT_START)){
            ensureStarted();
        }
        // Clearing both queues drops any pending scans, including queued recursive ones, and any
        // results not yet delivered, so only the newest folder's listing reaches the listener.
        scanHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        Message msg = Message.obtain(scanHandler);
        msg.what = 4097;
        msg.obj = file;
        scanHandler.sendMessage(msg);
    }

    public void requestRecursiveScan(ScannedFile file) {
        if(scanState.equals(ScanState.NOT_START)){
            ensureStarted();
        }
        // Unlike requestScan, nothing is cleared here, so subfolders queued during a recursive
        // walk stay queued alongside their siblings.
        Message msg = Message.obtain(scanHandler);
        msg.what = 4098;
        msg.obj = file;
        scanHandler.sendMessage(msg);
    }

    private void scanFolder(ScannedFile folder) {
        if(!scanState.equals(ScanState.RUNNING)){
            return;
        }
        List<ScannedFile> results = new ArrayList<>();
        // The filter matches the extensions case-insensitively, so "A.TXT" passes. listFiles
        // yields null when the folder can't be listed, and the listener then gets an empty list.
        File[] files = folder.getFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory()
                        || pathname.getPath().toLowerCase().endsWith(".txt")
                        || pathname.getPath().toLowerCase().endsWith(".epub")
                        || pathname.getPath().toLowerCase().endsWith(".zb");
            }
        });

        if(!scanState.equals(ScanState.RUNNING)){
            return;
        }

        if (files != null) {
            List<ScannedFile> folders = new ArrayList<>();
            List<ScannedFile> bookList = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                ScannedFile sf = new ScannedFile(folder, files[i]);
                if (files[i].isDirectory()) {
                    folders.add(sf);
                } else {
                    // CHINESE_ALL files are kept only when the lookup finds a matching shelf book,
                    // whose name, id and author are copied before loadInfo. Other book files are
                    // added here without loadInfo.
                    if (FileType.CHINESE_ALL.equals(sf.getFileType())) {
                        ShelfItemBook book = BookInfoLookup.getInstance().findBook(sf
                                .getFile());
                        if(book != null){
                            sf.setName(book.getName());
                            sf.setBookId(book.getBookId());
                            sf.setAuthorName(book.getAuthorName());
                            sf.loadInfo();
                            bookList.add(sf);
                        }
                    }else{
                        bookList.add(sf);
                    }
                }
            }

            if(!scanState.equals(ScanState.RUNNING)){
                return;
            }
            // Folders are placed before books, and each group keeps the order that listFiles
            // returned.
            if (!folders.isEmpty()) {
                results.addAll(folders);
            }
            folders.clear();

            if (!bookList.isEmpty()) {
                results.addAll(bookList);
            }
            bookList.clear();
        }

        if(!scanState.equals(ScanState.RUNNING)){
            return;
        }
        // This is reached even with empty results, so the listener can clear its view for an empty
        // folder.
        notifyResult(results, folder);
    }

    private void scanFolderRecursive(ScannedFile folder) {
        if(!scanState.equals(ScanState.RUNNING)){
            return;
        }
        List<ScannedFile> results = new ArrayList<>();
        File[] files = folder.getFile().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory()
                        || pathname.getPath().toLowerCase().endsWith(".txt")
                        || pathname.getPath().toLowerCase().endsWith(".epub")
                        || pathname.getPath().toLowerCase().endsWith(".zb");
            }
        });

        if(!scanState.equals(ScanState.RUNNING)){
            return;
        }
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (!scanState.equals(ScanState.RUNNING)) {
                    return;
                }
                ScannedFile sf = new ScannedFile(folder, files[i]);
                if (sf.isDirectory()) {
                    // The subdirectory is queued as a new message rather than scanned by a direct
                    // call, so the stack stays shallow and the state is re-checked before each
                    // folder.
                    requestRecursiveScan(sf);
                } else {
                    if(FileType.CHINESE_ALL.equals(sf.getFileType())){
                        ShelfItemBook book = BookInfoLookup.getInstance().findBook(sf
                                .getFile());
                        if(book != null){
                            sf.setName(book.getName());
                            sf.setBookId(book.getBookId());
                            sf.setAuthorName(book.getAuthorName());
                            sf.loadInfo();
                            results.add(sf);
                        }
                    }else{
                        sf.loadInfo();
                        results.add(sf);
                    }
                }
            }
        }
        if(!scanState.equals(ScanState.RUNNING)){
            return;
        }
        // Folders with no matching books produce no callback at all.
        if (!results.isEmpty()) {
            notifyResult(results, folder);
        }
    }

    private void notifyResult(final List<ScannedFile> results, final ScannedFile folder) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again here because stopScan may run after the post but
                    // before this Runnable executes.
                    if(scanState.equals(ScanState.RUNNING)) {
                        listener.onScanComplete(results, folder);
                    }
                }
            });
        }
    }

    public static interface ScanListener {
        public void onScanComplete(List<ScannedFile> files, ScannedFile folder);
    }

    static class ScanHandler extends Handler {
        /**
         * A weak reference, so queued messages don't keep the scan object reachable.
         */
        private WeakReference<FileScanThread> owner;

        public ScanHandler(FileScanThread thread, Looper looper) {
            super(looper);
            owner = new WeakReference<FileScanThread>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            FileScanThread thread = owner.get();
            if (thread != null) {
                thread.dispatchMessage(msg);
            }
        }
    }

    private static enum ScanState {
        NOT_START, RUNNING, STOPPED
    }
}
