/*
 * Response type whose data is one DataBean giving ids and display names for a province, a city and
 * an area. That is three levels, against the four in ProvinceBean. The annotation names
 * JsonResponseParser for xUtils, and values are read through the getters.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ProvinceIndexBean extends BaseResponse {

    /**
     * A single object, not a list, so getData returns null rather than an empty collection when
     * nothing was set.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Delegates to DataBean.toString, or prints null when data is unset.
        return "ProvinceIndexBean{" +
                "data=" + data +
                '}';
    }

    /**
     * Each level has an id field and a matching name field with the suffix name, for example
     * cityid and cityidname.
     */
    public static class DataBean {
        private String provinceid;
        private String cityid;
        private String areaid;
        private String provinceidname;
        private String cityidname;
        private String areaidname;

        public String getAreaid() {
            return areaid;
        }

        public String getAreaidname() {
            return areaidname;
        }

        public String getCityid() {
            return cityid;
        }

        public String getCityidname() {
            return cityidname;
        }

        public String getProvinceid() {
            return provinceid;
        }

        public String getProvinceidname() {
            return provinceidname;
        }

        public void setAreaid(String areaid) {
            this.areaid = areaid;
        }

        public void setAreaidname(String areaidname) {
            this.areaidname = areaidname;
        }

        public void setCityid(String cityid) {
            this.cityid = cityid;
        }

        public void setCityidname(String cityidname) {
            this.cityidname = cityidname;
        }

        public void setProvinceid(String provinceid) {
            this.provinceid = provinceid;
        }

        public void setProvinceidname(String provinceidname) {
            this.provinceidname = provinceidname;
        }

        @Override
        public String toString() {
            // Prints the ids first and then the names, each group in province, city, area order,
            // with every value quoted.
            return "DataBean{" +
                    "provinceid='" + provinceid + '\'' +
                    ", cityid='" + cityid + '\'' +
                    ", areaid='" + areaid + '\'' +
                    ", provinceidname='" + provinceidname + '\'' +
                    ", cityidname='" + cityidname + '\'' +
                    ", areaidname='" + areaidname + '\'' +
                    '}';
        }
    }
}
