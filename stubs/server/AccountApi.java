// Stand-in for the app's dealer server (it can't be had): accounts, sign-in and passwords (/user/...).
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 帐号：登录、运费设置、短信验证码、找回密码、修改密码、用户信息。
 * Callers: LoginActivity, LoginForgetActivity(2), ChangePwdActivity, PayActivity, YuePayActivity.
 */
public class AccountApi {
    private final Store store;

    public AccountApi(Store store) {
        this.store = store;
    }

    public void register(DealerServer server) {
        server.register("/user/login", this::login);
        server.register("/user/getfeightinfo", this::feightInfo);
        server.register("/user/sendcode", this::sendCode);
        server.register("/user/verify", this::verify);
        server.register("/user/resetpass", this::resetPass);
        server.register("/user/updatepwd", this::updatePwd);
        server.register("/user/getuserinfo", this::userInfo);
    }

    /** username, password → data {uid, key, name, phone}; a new key replaces the old one. */
    Reply login(Request r) {
        String username = r.get("username", null);
        String password = r.get("password", null);
        if (username == null || password == null) {
            return Reply.fail(Reply.FAIL, "请输入用户名和密码");
        }
        Account a = store.findAccount(username);
        if (a == null || !a.password.equals(password)) {
            return Reply.fail(Reply.FAIL, "用户名或密码错误");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uid", a.uid);
        data.put("key", store.newSession(a));
        data.put("name", a.name);
        data.put("phone", a.phone);
        return Reply.ok("登录成功", data);
    }

    /** uid, key → data {first_mass, first_mass_feight, follow_mass, follow_mass_feight} */
    Reply feightInfo(Request r) {
        store.requireSession(r);
        return Reply.ok(store.freight);
    }

    /** mobile, type ("1" 找回密码, "2" 支付) → msg; the code goes to the log. */
    Reply sendCode(Request r) {
        String mobile = r.require("mobile");
        String type = r.require("type");
        if (store.findAccount(mobile) == null) {
            return Reply.fail(Reply.FAIL, "该手机号未注册");
        }
        store.sendCode(mobile, type);
        return Reply.ok("验证码已发送", null);
    }

    /** mobile, type, code → data (a string, toasted by LoginForgetActivity). The code stays valid. */
    Reply verify(Request r) {
        String mobile = r.require("mobile");
        String type = r.require("type");
        String code = r.require("code");
        if (store.findAccount(mobile) == null) {
            return Reply.fail(Reply.FAIL, "该手机号未注册");
        }
        if (!store.checkCode(mobile, type, code)) {
            return Reply.fail(Reply.EMPTY, "验证码错误");
        }
        return Reply.ok("验证成功", "验证成功");
    }

    /** username (mobile), type, password (new), code → msg; the code is used up. */
    Reply resetPass(Request r) {
        String mobile = r.require("username");
        String type = r.require("type");
        String password = r.require("password");
        String code = r.require("code");
        Account a = store.findAccount(mobile);
        if (a == null) {
            return Reply.fail(Reply.FAIL, "该手机号未注册");
        }
        if (!store.checkCode(mobile, type, code)) {
            return Reply.fail(Reply.EMPTY, "验证码错误");
        }
        store.consumeCode(mobile);
        a.password = password;
        return Reply.ok("密码重置成功", null);
    }

    /** uid, key, password (old), newpass1, newpass2 → data (read, not used, by ChangePwdActivity) */
    Reply updatePwd(Request r) {
        Account a = store.requireSession(r);
        String old = r.require("password");
        String new1 = r.require("newpass1");
        String new2 = r.require("newpass2");
        if (!new1.equals(new2)) {
            return Reply.fail(Reply.FAIL, "两次输入的新密码不一致");
        }
        if (!a.password.equals(old)) {
            return Reply.fail(Reply.EMPTY, "原密码错误");
        }
        a.password = new1;
        return Reply.ok("修改成功", "修改成功");
    }

    /** uid, key → data {uid, name, phone} (PayActivity reads phone as the SMS target) */
    Reply userInfo(Request r) {
        Account a = store.requireSession(r);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("uid", a.uid);
        data.put("name", a.name);
        data.put("phone", a.phone);
        return Reply.ok(data);
    }
}
