/*
 * Wraps a single DataBean as data on top of the BaseResponse fields. As the @HttpResponse
 * annotation says, xUtils builds it from the HTTP body through JsonResponseParser. Unlike the list
 * wrappers here, data is one object and stays null until set, so callers must check getData() for
 * null before reading any field.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.JsonResponseParser;
import com.galtavex.dealer.network.BaseResponse;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class InfoReplyBean extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Delegates to DataBean.toString, so the whole item appears inline; a null data prints as
     * data=null.
     */
    @Override
    public String toString() {
        return "InfoReplyBean{" +
                "data=" + data +
                '}';
    }

    /**
     * One item with twelve String fields and one int. It is created through the implicit
     * no-argument constructor and filled by setters, and unset strings read null.
     */
    public static class DataBean {
        private String id;
        private String sbid;
        private String title;
        private String subtitle;
        private String titleimg;
        private String content;
        private String create_time;
        private String type;
        private String sort;
        /**
         * thumbnum is an int and reads 0 if never set, while thumb and looknum next to it are
         * Strings and read null.
         */
        private int thumbnum;
        /**
         * thumb is text here, while EvaluateListData keeps a field of the same name as an int, so
         * values copied between them need conversion.
         */
        private String thumb;
        private String looknum;
        private String status;

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getId() {
            return id;
        }

        public String getLooknum() {
            return looknum;
        }

        public String getSbid() {
            return sbid;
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

        public String getThumb() {
            return thumb;
        }

        public int getThumbnum() {
            return thumbnum;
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

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLooknum(String looknum) {
            this.looknum = looknum;
        }

        public void setSbid(String sbid) {
            this.sbid = sbid;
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

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setThumbnum(int thumbnum) {
            this.thumbnum = thumbnum;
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

        /**
         * Every field, including the int thumbnum, is wrapped in single quotes, e.g. thumbnum 5
         * prints as thumbnum='5'; null strings print as 'null'.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", sbid='" + sbid + '\'' +
                    ", title='" + title + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", titleimg='" + titleimg + '\'' +
                    ", content='" + content + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", type='" + type + '\'' +
                    ", sort='" + sort + '\'' +
                    ", thumbnum='" + thumbnum + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", looknum='" + looknum + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
