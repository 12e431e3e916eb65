/*
 * Response type that lists display items. Each item is a DataBean with an id, titles, an image, a
 * thumbnail and two count-like values, all held as strings. The xUtils annotation names
 * JsonResponseParser for building instances, and callers read them through the getters.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class NewBookShow extends BaseResponse {

    /**
     * Null until set, so code that iterates over it must handle null separately from an empty
     * list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Delegates to the list's toString, which calls DataBean.toString for each element.
        return "NewBookShow{" +
                "data=" + data +
                '}';
    }

    /**
     * Static nested, so instances exist independently of a NewBookShow.
     */
    public static class DataBean {
        private String id;
        private String title;
        private String titleimg;
        private String subtitle;
        private String thumb;
        /**
         * thumbnum and looknum are text like every other field here. Comparing or summing them
         * requires parsing first, and a non-numeric value would make that parse fail.
         */
        private String thumbnum;
        private String looknum;
        private String url;

        public String getId() {
            return id;
        }

        public String getLooknum() {
            return looknum;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getThumb() {
            return thumb;
        }

        public String getThumbnum() {
            return thumbnum;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleimg() {
            return titleimg;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLooknum(String looknum) {
            this.looknum = looknum;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setThumbnum(String thumbnum) {
            this.thumbnum = thumbnum;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleimg(String titleimg) {
            this.titleimg = titleimg;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // Every field is quoted, so a null prints as 'null' inside quotes and cannot be told
            // apart from the literal text null.
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", titleimg='" + titleimg + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", thumbnum='" + thumbnum + '\'' +
                    ", looknum='" + looknum + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
