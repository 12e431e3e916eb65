/*
 * Builds the form-parameter maps that network requests post, one method per request shape. Every
 * method starts from a new HashMap holding uid and key, then adds its own fields under fixed key
 * names. Values are stored exactly as passed, so a null argument becomes an entry with a null
 * value rather than a missing key. Several methods return identical maps under different names; a
 * caller picks one by the key set its endpoint expects. The shared instance has no fields, so maps
 * from separate calls never share entries.
 */
package com.galtavex.dealer.network;

import java.util.HashMap;
import java.util.Map;

/**
 * 构建网络请求参数的工具类
 */
public class ParamBuilder {
    /**
     * Shared instance, created on first use by getInstance.
     */
    private static ParamBuilder instance;
    /**
     * Creates the instance on the first call and returns the same one afterwards. There is no
     * locking, but the object holds no state, so every instance behaves the same.
     */
    public static ParamBuilder getInstance() {
        if (instance == null) {instance = new ParamBuilder();}
        return instance;
    }
    /**
     * Credentials-only map. buildSimpleParams, buildUserParams and buildKeyOnlyParams produce the
     * same two entries.
     */
    public Map<String,Object> buildAuthParams(String uid, String key) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        return params;
    }
    public Map<String,Object> buildSimpleParams(String uid, String key) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        return params;
    }

    public Map<String,Object> buildUserParams(String uid, String key) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        return params;
    }

    /**
     * Credentials plus five back-order logistics fields, seven entries in all. Each value is
     * stored under the key that matches its parameter name, for example the logisticsorderid
     * argument under "logisticsorderid".
     */
    public Map<String,Object> buildLogisticsParams(String uid, String key, String backorderid, String message,String companyname,String phone,String logisticsorderid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("backorderid",backorderid);
        params.put("message",message);
        params.put("companyname",companyname);
        params.put("phone",phone);
        params.put("logisticsorderid",logisticsorderid);
        return params;
    }

    /**
     * Pages under the key "p". buildGoodsPageParams, buildBookParams, buildLabelItemParams and
     * buildItemTypeParams use "page" instead, so the builder chosen must match the key the
     * endpoint reads.
     */
    public Map<String,Object> buildPageParams(String uid, String key, String p) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("p",p);
        return params;
    }

    /**
     * The largest map: credentials, the sbid/sbname pair, name, phone, sales, max and words, and
     * four region ids from province down to town. That makes thirteen entries.
     */
    public Map<String,Object> buildShopParams(String uid, String key,String sbid,String sbname,String name,String phone,String sales,String max,String words,String provinceid,String cityid,String areaid,String townid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sbid",sbid);
        params.put("sbname",sbname);
        params.put("name",name);
        params.put("phone",phone);
        params.put("sales",sales);
        params.put("max",max);
        params.put("words",words);
        params.put("provinceid",provinceid);
        params.put("cityid",cityid);
        params.put("areaid",areaid);
        params.put("townid",townid);
        return params;
    }
    /**
     * p is put before bookid, unlike the parameter order. This has no effect, since a HashMap
     * keeps no insertion order. Every filter id is sent even when the caller passes an empty or
     * null value.
     */
    public Map<String,Object> buildBookSearchParams(String uid, String key, String bookid,String gradeid, String disid, String pressid, String ceshuid, String p) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("p",p);
        params.put("bookid",bookid);
        params.put("gradeid",gradeid);
        params.put("disid",disid);
        params.put("pressid",pressid);
        params.put("ceshuid",ceshuid);
        return params;
    }

    /**
     * Same three entries as buildPageParams and buildPageTypeParams without type.
     */
    public Map<String,Object> buildPageOnlyParams(String uid, String key, String p) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("p",p);
        return params;
    }

    /**
     * num and page are strings, so the caller converts numbers first, for example page 2 as "2".
     */
    public Map<String,Object> buildGoodsPageParams(String uid, String key, String sbid,String num, String page) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sbid",sbid);
        params.put("num",num);
        params.put("page",page);
        return params;
    }

    /**
     * Carries both type and booktype, each stored under its own key, alongside sbid and the "page"
     * key.
     */
    public Map<String,Object> buildBookParams(String uid, String key, String sbid,String type, String booktype, String page) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sbid",sbid);
        params.put("type",type);
        params.put("booktype",booktype);
        params.put("page",page);
        return params;
    }

    /**
     * Holds both sblid and sbid, unlike buildLabelParams, which carries sblid alone.
     */
    public Map<String,Object> buildLabelItemParams(String uid, String key, String sblid,String sbid,String page) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sblid",sblid);
        params.put("sbid",sbid);
        params.put("page",page);
        return params;
    }
    public Map<String,Object> buildKeyOnlyParams(String uid, String key) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        return params;
    }

    /**
     * buildItemParams with the "p" page key added.
     */
    public Map<String,Object> buildItemPageParams(String uid, String key, String sbid,String p) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sbid",sbid);
        params.put("p",p);
        return params;
    }

    public Map<String,Object> buildItemParams(String uid, String key, String sbid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sbid",sbid);
        return params;
    }

    /**
     * Same keys as buildItemPageParams plus type. The different put order does not change the
     * resulting map.
     */
    public Map<String,Object> buildItemTypePageParams(String uid, String key, String sbid,String type,String p) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("type",type);
        params.put("p",p);
        params.put("sbid",sbid);
        return params;
    }
    /**
     * Uses "page" rather than "p" and adds an "all" entry, stored exactly as passed.
     */
    public Map<String,Object> buildItemTypeParams(String uid, String key, String sbid, String type,String all,String page) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sbid",sbid);
        params.put("type",type);
        params.put("all",all);
        params.put("page",page);
        return params;
    }

    public Map<String,Object> buildLabelParams(String uid, String key, String sblid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("sblid",sblid);
        return params;
    }

    public Map<String,Object> buildPageTypeParams(String uid, String key, String p,String type) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("p",p);
        params.put("type",type);
        return params;
    }
    /**
     * Same map as buildPageTypeParams (uid, key, p, type).
     */
    public Map<String,Object> buildTypePageParams(String uid, String key, String p,String type) {
        return buildPageTypeParams(uid, key, p, type);
    }
    public Map<String,Object> buildBuyParams(String uid, String key, String buyid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("buyid",buyid);
        return params;
    }

    /**
     * Generic id/type pair. OrderSubmitter passes sbid into the id slot.
     */
    public Map<String,Object> buildIdTypeParams(String uid, String key, String id,String type) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("id",id);
        params.put("type",type);
        return params;
    }

    /**
     * Same shape as buildIdTypeParams, but the id goes under "cid" instead of "id".
     */
    public Map<String,Object> buildCategoryParams(String uid, String key, String cid,String type) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("cid",cid);
        params.put("type",type);
        return params;
    }

    /**
     * buildBuyParams plus a "note" entry.
     */
    public Map<String,Object> buildBuyNoteParams(String uid, String key, String buyid,String note) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("buyid",buyid);
        params.put("note",note);
        return params;
    }

    /**
     * buildBackorderParams, buildBackorderAltParams and buildBackorderOtherParams all build the
     * same three-entry map with backorderid; the three differ only in name.
     */
    public Map<String,Object> buildBackorderParams(String uid, String key, String backorderid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("backorderid",backorderid);
        return params;
    }

    public Map<String,Object> buildBackorderAltParams(String uid, String key, String backorderid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("backorderid",backorderid);
        return params;
    }

    public Map<String,Object> buildBackorderOtherParams(String uid, String key, String backorderid) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("backorderid",backorderid);
        return params;
    }

    /**
     * "bookids" is the comma-joined id list of the selected return-cart rows; "content" is the reason.
     */
    public Map<String,Object> buildReturnApplyParams(String uid, String key, String bookids,String content) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("bookids",bookids);
        params.put("content",content);
        return params;
    }

    /**
     * The repayment value is sent as the given string; nothing here formats or checks it.
     */
    public Map<String,Object> buildRepaymentParams(String uid, String key, String repayment) {
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("key",key);
        params.put("repayment",repayment);
        return params;
    }
}
