/*
 * Immutable record built field by field. It exposes title, content and create_time, while id is
 * stored through the constructor only.
 */
package com.galtavex.dealer.model;

/**
 * 一条消息，MeMessageInfoActivity 从返回的 JSON 逐项取出后构造。
 */
public class MeMessageModel {
    private String id;
    private String title;
    private String content;
    private String create_time;

    /**
     * Arguments are stored as given, with no checks for null or empty values.
     */
    public MeMessageModel(String id, String title, String content, String create_time) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.create_time = create_time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
