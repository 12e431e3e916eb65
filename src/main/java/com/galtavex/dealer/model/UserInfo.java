/*
 * Holds a user profile as 21 String fields with getters and setters, and fills them from a
 * JSONObject through parseUserInfo. The parser copies each key into the same-named field of the
 * UserInfo passed in, one setter per key, and stops at the first key it cannot read. No field is
 * converted to a number, so values such as money, integral and level stay as text.
 */
package com.galtavex.dealer.model;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class UserInfo {

    /**
     * Every field starts null until a setter or parseUserInfo assigns it.
     */
    private String uid;
    private String sex;
    private String age;
    private String name;
    private String grade_id;
    private String avatar;
    private String level;
    private String login_time;
    private String last_time;
    private String key;
    private String integral;
    private String money;
    private String qrcode;
    private String create_time;
    private String regsource;
    private String regchannel;
    private String tokenid;
    private String gradename;
    private String username;
    private String originavatar;
    private String invite_code;

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getGradename() {
        return gradename;
    }

    public String getIntegral() {
        return integral;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getKey() {
        return key;
    }

    public String getLast_time() {
        return last_time;
    }

    public String getLevel() {
        return level;
    }

    public String getLogin_time() {
        return login_time;
    }

    public String getMoney() {
        return money;
    }

    public String getName() {
        return name;
    }

    public String getOriginavatar() {
        return originavatar;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getRegchannel() {
        return regchannel;
    }

    public String getRegsource() {
        return regsource;
    }

    public String getSex() {
        return sex;
    }

    public String getTokenid() {
        return tokenid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Writes into the info argument, not into this, so a caller can fill a fresh instance or pass
     * this itself. A null jsonObject throws NullPointerException, which the catch below does not
     * handle.
     */
    public void parseUserInfo(UserInfo info, JSONObject jsonObject) {

        // getString throws JSONException when a key is absent, so the 21 reads run in this order
        // and stop at the first missing key. For example, with no level key, uid through avatar
        // are set, while level through invite_code keep their previous values.
        try {
            info.setUid(jsonObject.getString("uid"));
            info.setSex(jsonObject.getString("sex"));
            info.setAge(jsonObject.getString("age"));
            info.setName(jsonObject.getString("name"));
            info.setGrade_id(jsonObject.getString("grade_id"));
            info.setAvatar(jsonObject.getString("avatar"));
            info.setLevel(jsonObject.getString("level"));
            info.setLogin_time(jsonObject.getString("login_time"));
            info.setLast_time(jsonObject.getString("last_time"));
            // Each JSON key matches its setter's field name, so adding a field means adding the
            // field, a getter, a setter and a read in this block.
            info.setKey(jsonObject.getString("key"));
            info.setIntegral(jsonObject.getString("integral"));
            info.setMoney(jsonObject.getString("money"));
            info.setQrcode(jsonObject.getString("qrcode"));
            info.setCreate_time(jsonObject.getString("create_time"));
            info.setRegsource(jsonObject.getString("regsource"));
            info.setRegchannel(jsonObject.getString("regchannel"));
            info.setTokenid(jsonObject.getString("tokenid"));
            info.setGradename(jsonObject.getString("gradename"));
            info.setUsername(jsonObject.getString("username"));
            info.setOriginavatar(jsonObject.getString("originavatar"));
            info.setInvite_code(jsonObject.getString("invite_code"));
        } catch (JSONException e) {
            // The error is only printed, so the caller gets no signal that the object was filled
            // only in part. Check a late field such as invite_code for null if a complete parse
            // matters.
            e.printStackTrace();
        }
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginavatar(String originavatar) {
        this.originavatar = originavatar;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setRegchannel(String regchannel) {
        this.regchannel = regchannel;
    }

    public void setRegsource(String regsource) {
        this.regsource = regsource;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTokenid(String tokenid) {
        this.tokenid = tokenid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
