/*
 * Pairs a File with a boolean flag, isPwd, which is false until setPwd is called; the file is null
 * until set.
 */
package com.pritevex.tpzh.bean;

import java.io.File;

public class FilePwdBean {

    File file;
    boolean isPwd;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isPwd() {
        return isPwd;
    }

    public void setPwd(boolean pwd) {
        isPwd = pwd;
    }
}
