/*
 * Response type listing address rows, each DataBean carrying a name and an id for province, city,
 * area and town. The annotation names JsonResponseParser for xUtils responses, and rows can also
 * be made directly through DataBean's eight-argument constructor.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ProvinceBean extends BaseResponse{

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // DataBean has no toString of its own, so each element prints in the default Object form
        // (class name and hash), not its fields.
        return "ProvinceBean{" +
                "data=" + data +
                '}';
    }

    /**
     * Static nested and has only the eight-argument constructor, so there is no no-argument way to
     * create a row here.
     */
    public static class DataBean {
        /**
         * Takes the four names first and then the four ids, each group running from province down
         * to town. All parameters are strings, so swapping a name and an id still compiles.
         */
        public DataBean(String province, String city, String area, String town, String provinceid, String cityid, String areaid, String townid) {
            this.province = province;
            this.city = city;
            this.area = area;
            this.town = town;
            this.provinceid = provinceid;
            this.cityid = cityid;
            this.areaid = areaid;
            this.townid = townid;
        }

        private String province;
        private String city;
        private String area;
        private String town;
        private String provinceid;
        private String cityid;
        private String areaid;
        /**
         * Each id sits beside its name at the same level. Nothing here checks that a city belongs
         * to its province.
         */
        private String townid;

        public String getArea() {
            return area;
        }

        public String getAreaid() {
            return areaid;
        }

        public String getCity() {
            return city;
        }

        public String getCityid() {
            return cityid;
        }

        public String getProvince() {
            return province;
        }

        public String getProvinceid() {
            return provinceid;
        }

        public String getTown() {
            return town;
        }

        public String getTownid() {
            return townid;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public void setAreaid(String areaid) {
            this.areaid = areaid;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setProvinceid(String provinceid) {
            this.provinceid = provinceid;
        }

        public void setTown(String town) {
            this.town = town;
        }

        public void setTownid(String townid) {
            this.townid = townid;
        }
    }
}
