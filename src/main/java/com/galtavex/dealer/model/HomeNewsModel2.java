/*
 * Holds one entry of HomeNewsData's list as ten String fields, including adcontent, agency_type
 * and label, which HomeNewsModel lacks. No constructor is declared, so Java's implicit no-argument
 * constructor creates it and setters fill it. It declares no toString, so HomeNewsData.toString
 * prints each element as class name and hash code rather than its fields.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class HomeNewsModel2 {

    private String id;
    private String subtitle;
    private String title;
    private String type;
    private String sort;
    private String status;
    private String adcontent;
    private String titleimg;
    private String agency_type;
    private String label;

    public String getAdcontent() {
        return adcontent;
    }

    public String getAgency_type() {
        return agency_type;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleimg() {
        return titleimg;
    }

    public String getType() {
        return type;
    }

    public void setAdcontent(String adcontent) {
        this.adcontent = adcontent;
    }

     public void setAgency_type(String agency_type) {
        this.agency_type = agency_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleimg(String titleimg) {
        this.titleimg = titleimg;
    }

    public void setType(String type) {
        this.type = type;
    }
}
