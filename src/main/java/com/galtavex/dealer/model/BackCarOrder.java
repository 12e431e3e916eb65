/*
 * Plain holder for one entry of a log list: seven strings with getters, setters and a toString
 * that prints every field. BackCarOrderLogBean receives a list of these from the JSON parser.
 * Nothing validates or converts the values, so create_time stays in whatever text form the server
 * sent.
 */
package com.galtavex.dealer.model;

public class BackCarOrder {

    private String backorderid;
    private String uid;
    private String adminid;
    private String create_time;
    private String operation;
    private String note;
    /**
     * username is carried next to uid and adminid exactly as given; nothing here links them.
     */
    private String username;

    public String getAdminid() {
        return adminid;
    }

    public String getBackorderid() {
        return backorderid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getNote() {
        return note;
    }

    public String getOperation() {
        return operation;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setAdminid(String adminid) {
        this.adminid = adminid;
    }

    public void setBackorderid(String backorderid) {
        this.backorderid = backorderid;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Wraps each field in quotes. A null field prints as 'null', so the output cannot tell a null
     * apart from that literal string.
     */
    @Override
    public String toString() {
        return "BackCarOrder{" +
                "backorderid='" + backorderid + '\'' +
                ", uid='" + uid + '\'' +
                ", adminid='" + adminid + '\'' +
                ", create_time='" + create_time + '\'' +
                ", operation='" + operation + '\'' +
                ", note='" + note + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
