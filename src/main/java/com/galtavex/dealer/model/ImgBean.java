/*
 * Holds one image field, filled in by reflection.
 */
package com.galtavex.dealer.model;

/**
 * 评价里的一张图片（EvaluateListData.img 的元素），JSON 键 img。
 */
public class ImgBean {
    private String img;

    public String getImg() {
        return img;
    }
}
