/*
 * Response wrapper for a list of reply records, filled by xUtils through JsonResponseParser as
 * named in the HttpResponse annotation. Each DataBean is a flat record, and every field in it is
 * held as a String, including counts and times such as thumbnum and reply_time. Callers convert
 * these values when they need numbers or dates.
 */
package com.galtavex.dealer.model;

import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.JsonResponseParser;

import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class ReplyCommentBean extends BaseResponse {

    /**
     * Null until setData is called. toString prints each element through DataBean.toString.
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
        return "ReplyCommentBean{" +
                "data=" + data +
                '}';
    }

    /**
     * Static nested, so it can be instantiated on its own without an enclosing ReplyCommentBean.
     * It declares no constructor, so only the default no-argument one exists and every field
     * starts null.
     */
    public static class DataBean {
        private String id;
        private String sbid;
        private String sblid;
        private String uid;
        private String replytype;
        private String content;
        /**
         * The time is kept as an unparsed string, so any date formatting or comparison is left to
         * the caller.
         */
        private String reply_time;
        /**
         * The count is held as a String. To increment it, parse it, add, and write it back with
         * setThumbnum. Parsing null or non-digit text throws NumberFormatException.
         */
        private String thumbnum;
        private String status;
        private String uname;
        private String thumb;
        private String logo;

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getReply_time() {
            return reply_time;
        }

        public String getReplytype() {
            return replytype;
        }

        public String getSbid() {
            return sbid;
        }

        public String getSblid() {
            return sblid;
        }

        public String getStatus() {
            return status;
        }

        public String getThumb() {
            return thumb;
        }

        public String getThumbnum() {
            return thumbnum;
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setReply_time(String reply_time) {
            this.reply_time = reply_time;
        }

        public void setReplytype(String replytype) {
            this.replytype = replytype;
        }

        public void setSbid(String sbid) {
            this.sbid = sbid;
        }

        public void setSblid(String sblid) {
            this.sblid = sblid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setThumbnum(String thumbnum) {
            this.thumbnum = thumbnum;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        @Override
        public String toString() {
            // Quotes each field, so an empty string shows as '' and a null shows as 'null', which
            // tells the two apart in logs.
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", sbid='" + sbid + '\'' +
                    ", sblid='" + sblid + '\'' +
                    ", uid='" + uid + '\'' +
                    ", replytype='" + replytype + '\'' +
                    ", content='" + content + '\'' +
                    ", reply_time='" + reply_time + '\'' +
                    ", thumbnum='" + thumbnum + '\'' +
                    ", status='" + status + '\'' +
                    ", uname='" + uname + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", logo='" + logo + '\'' +
                    '}';
        }
    }
}
