/*
 * Static helpers that keep the signed-in user's profile and session flags in two private
 * SharedPreferences files. "user_info" holds strings such as id, key, name, avatar and three phone
 * entries, plus four float settings. "shopPreferences" holds boolean flags such as Login and
 * AgainLogin. Every method opens the file afresh and saves with commit(), which writes to disk
 * before it returns, so a getter called after a setter sees the new value. Neither file is touched
 * by the other's helpers, so clearing one leaves the other as it was.
 */
package com.galtavex.dealer.session;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Shares the "user_info" file with every profile setter here; getFirstMass reads the same key.
     */
    public static void setFirstMass(Context ctx, float first_mass) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putFloat("first_mass", first_mass);
        editor.commit();

    }
    public static void setAvatar(Context ctx, String avatar) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("avatar", avatar);
        editor.commit();

    }
    public static float getFirstMass(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Returns 1 when the key has never been written or was removed by clearUserInfo.
        return prefs.getFloat("first_mass", 1f);
    }

    /**
     * The key is "first_mass_feight", which is distinct from "first_mass". getFirstMassFeight
     * reads it back with a default of 5.
     */
    public static void setFirstMassFeight(Context ctx, float first_value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putFloat("first_mass_feight", first_value);
        editor.commit();

    }

    /**
     * The key "OnePhone" is case-sensitive and must match getOnePhone exactly.
     */
    public static void setOnePhone(Context ctx, String OnePhone) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("OnePhone", OnePhone);
        editor.commit();
    }

    public static float getFirstMassFeight(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getFloat("first_mass_feight", 5f);
    }

    /**
     * follow_mass and follow_mass_feight mirror the first_mass pair; their getters default to 1
     * and 5.
     */
    public static void setFollowMass(Context ctx, float follow_mass) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putFloat("follow_mass", follow_mass);
        editor.commit();

    }

    /**
     * Writes "MePHONE2", a key separate from the "MePHONE" used by setMePhone and getMePhone.
     */
    public static void setMePhone2(Context ctx, String MePhone) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("MePHONE2", MePhone);
        editor.commit();
    }

    public static float getFollowMass(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getFloat("follow_mass", 1f);
    }
    public static void setFollowMassFeight(Context ctx, float follow_feight) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putFloat("follow_mass_feight", follow_feight);
        editor.commit();

    }
    public static float getFollowMassFeight(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getFloat("follow_mass_feight", 5f);
    }

    /**
     * Stores under "phone", which is a separate entry from "OnePhone", "MePHONE" and "MePHONE2".
     */
    public static void setPhone(Context ctx,String phone) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE).edit();
        editor.putString("phone", phone);
        editor.commit();
    }
    public static String getAvatar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        // Returns "" rather than null when no avatar is stored, so callers should test for an
        // empty string.
        return sp.getString("avatar", "");
    }
    /**
     * Stores the string under "key". clearUserInfo leaves this entry as "" rather than removing
     * it.
     */
    public static void setKey(Context ctx,String key) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE).edit();
        editor.putString("key", key);
        editor.commit();
    }

    public static String getOnePhone(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        return sp.getString("OnePhone", "");
    }

    public static void setId(Context ctx,String id) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE).edit();
        editor.putString("id", id);
        editor.commit();
    }

    public static String getMePhone2(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        return sp.getString("MePHONE2", "");
    }

    public static void setMePhone(Context ctx,String MePhone) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE).edit();
        editor.putString("MePHONE", MePhone);
        editor.commit();
    }

    public static String getKey(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        return sp.getString("key", "");
    }

    public static void setName(Context ctx,String name) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE).edit();
        editor.putString("name", name);
        editor.commit();
    }

    public static String getId(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        return sp.getString("id", "");
    }

    /**
     * An alias for getId. Both read the same "id" entry, so there is no separate uid value to keep
     * in step.
     */
    public static String getUid(Context ctx) {
        return getId(ctx);
    }

    public static String getMePhone(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        return sp.getString("MePHONE", "");
    }


    public static String getName(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
        return sp.getString("name", "");
    }
    /**
     * Only sets Login to false in "shopPreferences". Profile values in "user_info" stay until
     * clearUserInfo is called. A null context makes this a no-op.
     */
    public static void logout(Context context){
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("Login", false);
                editor.commit();
            }
        }
    }
    public static void login(Context context){
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("Login", true);
                editor.commit();
            }
        }
    }
    /**
     * Reports false when the context is null or Login has never been set, so a fresh install
     * counts as logged out.
     */
    public static boolean isLoggedIn(Context context){
        boolean isLoggedIn=false;
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                isLoggedIn=sp.getBoolean("Login", false);
            }
        }
        return isLoggedIn;
    }

    /**
     * AgainLogin is a flag separate from Login. In this class only setAgainLogin and
     * clearAgainLogin write it and only isAgainLogin reads it, with false as the default.
     */
    public static void setAgainLogin(Context context) {
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("AgainLogin", true);
                editor.commit();
            }
        }
    }
    public static void clearAgainLogin(Context context) {
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("AgainLogin", false);
                editor.commit();
            }
        }
    }

    public static boolean isAgainLogin(Context context){
        boolean againLogin=false;
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                againLogin=sp.getBoolean("AgainLogin", false);
            }
        }
        return againLogin;
    }

    /**
     * Sets Message to true in "shopPreferences", with the same null-context guard as the other
     * flag methods.
     */
    public static void enableMessage(Context context){
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("Message", true);
                editor.commit();
            }
        }
    }

    /**
     * Writes UPDATE as false in "shopPreferences"; a null context skips the write.
     */
    public static void clearUpdate(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("UPDATE", false);
                editor.commit();
            }
        }
    }

    /**
     * Marks AlreadyWelcome as true. Like the other flag helpers, it never touches "user_info".
     */
    public static void setAlreadyWelcome(Context context){
        if(context!=null){
            SharedPreferences sp=context.getSharedPreferences("shopPreferences", Context.MODE_PRIVATE);
            if(sp!=null){
                SharedPreferences.Editor editor=sp.edit();
                editor.putBoolean("AlreadyWelcome", true);
                editor.commit();
            }
        }
    }

    /**
     * Unlike the "shopPreferences" helpers it has no null check, so the context must not be null.
     * Login and the other flags are left as they were.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("id", "");
        editor.putString("key", "");
        // When committing, an Editor applies clear() before its puts, whatever order they were
        // called in. The result is an emptied file that still holds id and key as empty strings,
        // and getId and getKey return "" either way.
        editor.clear();
        editor.commit();
    }
}
