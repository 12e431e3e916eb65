/*
 * Pairs an image value with a subtitle, both strings. It has the same two fields as
 * NewBookImgData.ContentBean but is a separate top-level type.
 */
package com.galtavex.dealer.model;

public class PhotoData {
    private String img;
    private String subtitle;

    public String getImg() {
        return img;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String toString() {
        return "PhotoData{" +
                "img='" + img + '\'' +
                ", subtitle='" + subtitle + '\'' +
                '}';
    }
}
