/*
 * Holds one entry of a money list as text: uid, title, logo, allmoney, id and area. HeroModelData
 * keeps a list of these. Each entry is built through one of three constructors that fill four,
 * five or six fields, leaving the rest null. Because these constructors are declared, Java
 * supplies no no-argument one, so any creator must pass at least uid, title, logo and allmoney.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class HeroModel {

    private     String allmoney;
    private     String uid;
    private     String title;
    private     String logo;
    private     String id;
    private     String area;
    public HeroModel(String uid, String title, String logo, String allmoney) {
        this.uid = uid;
        this.title = title;
        this.logo = logo;
        this.allmoney = allmoney;
    }


    public HeroModel(String uid, String title, String logo, String allmoney, String id) {
        this.allmoney = allmoney;
        this.uid = uid;
        this.title = title;
        this.logo = logo;
        this.id = id;
    }

    /**
     * Here the fifth argument is area and the sixth is id, whereas in the five-argument form the
     * fifth is id. Switching from one form to the other without reordering the arguments stores
     * the id as area.
     */
    public HeroModel(String uid, String title, String logo, String allmoney, String area, String id) {
        this.uid = uid;
        this.title = title;
        this.logo = logo;
        this.allmoney = allmoney;
        this.id = id;
        this.area = area;
    }

    public String getAllmoney() {
        return allmoney;
    }

    public String getArea() {
        return area;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public void setAllmoney(String allmoney) {
        this.allmoney = allmoney;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "HeroModel{" +
                "allmoney='" + allmoney + '\'' +
                ", uid='" + uid + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                ", id='" + id + '\'' +
                ", area='" + area + '\'' +
                '}';
    }
}
