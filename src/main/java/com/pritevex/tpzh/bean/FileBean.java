/*
 * Wraps a single File, which is null until setFile is called.
 */
package com.pritevex.tpzh.bean;

import java.io.File;

/**
 * A file in a merge list.
 */
public class FileBean {
    File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
