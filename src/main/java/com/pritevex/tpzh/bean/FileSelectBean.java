/*
 * Pairs a File with a boolean checked state that starts false and changes only through setIscheck;
 * the file is null until set.
 */
package com.pritevex.tpzh.bean;

import java.io.File;

public class FileSelectBean {
    File file;
    boolean ischeck;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
