/*
 * Carries one item's text fields and two string lists, extending BaseResponse. It has no behavior
 * beyond accessors and a toString that prints every field.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

public class NewBookData extends BaseResponse{
    private String id;
    private String title;
    private String adcontent;
    private String agency_type;
    /**
     * count is kept as text, so any numeric use needs parsing by the caller.
     */
    private String count;
    private String url;
    /**
     * Both list fields are stored and returned by reference: the setters keep the caller's list
     * and the getters hand it back, so a change made through either side is seen by the other.
     */
    private List<String> label;
    private List<String> imglist;

    public String getAdcontent() {
        return adcontent;
    }

    public String getAgency_type() {
        return agency_type;
    }

    public String getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public List<String> getImglist() {
        return imglist;
    }

    public List<String> getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAdcontent(String adcontent) {
        this.adcontent = adcontent;
    }

    public void setAgency_type(String agency_type) {
        this.agency_type = agency_type;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImglist(List<String> imglist) {
        this.imglist = imglist;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Lists print through their own toString without quotes, and null fields print as the word
        // null.
        return "NewBookData{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", adcontent='" + adcontent + '\'' +
                ", agency_type='" + agency_type + '\'' +
                ", count='" + count + '\'' +
                ", url='" + url + '\'' +
                ", label=" + label +
                ", imglist=" + imglist +
                '}';
    }
}
