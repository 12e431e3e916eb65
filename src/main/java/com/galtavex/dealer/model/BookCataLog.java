/*
 * Response wrapper for a list of entries. Each entry holds eight strings: id, title, titleimg,
 * subtitle, looknum, thumb, thumbnum and url. JsonResponseParser fills data. Every field is a
 * plain String, so nothing is converted or checked on the way in, and toString prints the whole
 * list.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BookCataLog extends BaseResponse {

    /**
     * Null until the parser or setData fills it, so callers should check it before iterating.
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
        return "BookCataLog{" +
                "data=" + data +
                '}';
    }

    public static class DataBean {

        private String id;
        private String title;
        private String titleimg;
        private String subtitle;
        /**
         * looknum and thumbnum are kept as strings. If they hold digits, comparing or sorting them
         * as text gives text order; for example, "10" sorts before "9".
         */
        private String looknum;
        private String thumb;
        private String thumbnum;
        /**
         * Stored unchanged; no check is made that it is well formed or absolute.
         */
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

        /**
         * Wraps every field in quotes. A null field prints as id='null', and so on for the others.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", titleimg='" + titleimg + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", looknum='" + looknum + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", thumbnum='" + thumbnum + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
