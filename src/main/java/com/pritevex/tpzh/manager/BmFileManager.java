/*
 * Lazily created singleton with two lists shared across screens: picked file records and picked
 * path strings. Adds ignore nulls and duplicates, so each entry appears once. Nothing here is
 * synchronised, so the lists belong to one thread.
 */
package com.pritevex.tpzh.manager;

import com.pritevex.tpzh.bean.FileInForBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the files picked, in pick order, for merge and batch work.
 */
public class BmFileManager {
    /** The file-list selection. */
    public static final int FILELIST = 1;

    private static volatile BmFileManager mInstance;
    private final List<FileInForBean> files = new ArrayList<>();
    private final List<String> selectPaths = new ArrayList<>();

    private BmFileManager() {
    }

    public static BmFileManager getInstance() {
        if (mInstance == null) {
            synchronized (BmFileManager.class) {
                if (mInstance == null) {
                    mInstance = new BmFileManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the live list, so a caller's changes alter the shared selection.
     */
    public List<FileInForBean> getFiles() {
        return files;
    }

    public void addFileBean(FileInForBean bean, int type) {
        // Only the FILELIST type is stored; any other type is silently ignored. Duplicates are
        // judged by FileInForBean equality.
        if (type == FILELIST && bean != null && !files.contains(bean)) {
            files.add(bean);
        }
    }

    public void addFilebeanSelect(String path) {
        if (path != null && !selectPaths.contains(path)) {
            selectPaths.add(path);
        }
    }

    public void delBmFile(String path, int type) {
        if (type != FILELIST || path == null) {
            return;
        }
        // Walks backwards so that removing index i does not shift the items still to be checked;
        // every record with that path is removed.
        for (int i = files.size() - 1; i >= 0; i--) {
            if (path.equals(files.get(i).getPath())) {
                files.remove(i);
            }
        }
    }

    public void delFileSelect(String path) {
        // Removes the first equal path; a path that is not in the list leaves it unchanged.
        selectPaths.remove(path);
    }
}
