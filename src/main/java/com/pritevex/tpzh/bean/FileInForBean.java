/*
 * Plain mutable record with a getter and a setter per field and no checks, so status accepts any
 * int and progress any value.
 */
package com.pritevex.tpzh.bean;

/**
 * A file picked for an operation, passed between screens as Gson JSON. size and newSize are bytes,
 * time is lastModified millis. status: 0 waiting, 1 uploading, 2 done, 3 converting,
 * 4 downloading, 5 checking, -1 failed; mindex is the row in the batch list.
 */
public class FileInForBean {
    String path;
    String name;
    /**
     * Defaults to 0 like the other numeric fields, so a new bean starts with status 0 (waiting)
     * and progress 0.
     */
    long size;
    long time;
    String origin;
    boolean isCheck;
    /**
     * Read through getIsgundong rather than an is-prefixed getter.
     */
    boolean isgundong;
    /**
     * Has two getters, isIspwd and getIspwd, both returning this field.
     */
    boolean ispwd;
    int chooseNum;
    int number = -1; // page count, -1 while unknown
    int progress;
    int status;
    /**
     * filekey and key are separate fields with separate setters; nothing here ties one to the
     * other.
     */
    String filekey;
    String key;
    String downUrl;
    /**
     * newFilePath and newSize stay null and 0 until they are set.
     */
    String newFilePath;
    long newSize;
    /**
     * A plain int that is not checked against any list size.
     */
    int mindex;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean getIsgundong() {
        return isgundong;
    }

    public void setIsgundong(boolean isgundong) {
        this.isgundong = isgundong;
    }

    public boolean isIspwd() {
        return ispwd;
    }

    public boolean getIspwd() {
        return ispwd;
    }

    public void setIspwd(boolean ispwd) {
        this.ispwd = ispwd;
    }

    public int getChooseNum() {
        return chooseNum;
    }

    public void setChooseNum(int chooseNum) {
        this.chooseNum = chooseNum;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilekey() {
        return filekey;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getNewFilePath() {
        return newFilePath;
    }

    public void setNewFilePath(String newFilePath) {
        this.newFilePath = newFilePath;
    }

    public long getNewSize() {
        return newSize;
    }

    public void setNewSize(long newSize) {
        this.newSize = newSize;
    }

    public int getMindex() {
        return mindex;
    }

    public void setMindex(int mindex) {
        this.mindex = mindex;
    }
}
