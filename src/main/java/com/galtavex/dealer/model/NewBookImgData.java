/*
 * Describes one group of images with a count, a title and a type. It also holds a list of
 * ContentBean entries, each pairing an image with a subtitle.
 */
package com.galtavex.dealer.model;

import java.util.List;

public class NewBookImgData {
    /**
     * Unlike the other fields this list is public, so it can be read or replaced directly as well
     * as through getContent and setContent. Both ways reach the same reference.
     */
    public List<ContentBean> content;

    private String count;
    private String title;
    private String type;

    public List<ContentBean> getContent() {
        return content;
    }

    public String getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints content last even though it is declared first.
        return "NewBookImgData{" +
                "count='" + count + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", content=" + content +
                '}';
    }

    /**
     * Static nested, so it can be created without a NewBookImgData instance. It has the same two
     * fields as PhotoData.
     */
    public static class ContentBean {
        private String img;
        private String subtitle;

        public String getImg() {
            return img;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        @Override
        public String toString() {
            return "ContentBean{" +
                    "img='" + img + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    '}';
        }
    }
}
