// Stand-in for PictureSelector 2.x LocalMedia (AndroidX build / local fork, not used): a picked file's path.
package com.luck.picture.lib.entity;

/**
 * Only a path is kept, unlike the library's LocalMedia.
 */
public class LocalMedia {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
