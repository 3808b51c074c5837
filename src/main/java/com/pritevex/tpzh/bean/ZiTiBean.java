/*
 * Plain holder for one font entry: extension, save path, name, sample image id, and selected and
 * downloaded flags. Both flags start false and imageId starts at 0.
 */
package com.pritevex.tpzh.bean;

public class ZiTiBean {
    String endName;  //文件后缀名（ttf）
    String saveName;  //sd卡保存路径（mnt.sd/text/aa.ttf）
    String name;  //字体名称中文
    int imageId;  //字体样例（做简单展示）
    boolean select;  //是否选中
    boolean isDown;  //是否已经下载过


    public String getEndName() {
        return endName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }


    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }


    /**
     * The boolean accessors drop the field's "is" prefix: isDown() and setDown() read and write
     * isDown, just as isSelect() and setSelect() serve select.
     */
    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        isDown = down;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
