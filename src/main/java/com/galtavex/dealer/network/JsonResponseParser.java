/*
 * Turns each xUtils response body into an object with Gson, using the project's Double and Integer
 * adapters. checkResponse only logs the request. parse logs the raw body, builds a new Gson on
 * every call and maps the body onto resultClass; resultType is not passed to Gson.
 */
package com.galtavex.dealer.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

import com.galtavex.dealer.network.inteface.DoubleTypeAdapter;
import com.galtavex.dealer.network.inteface.IntegerTypeAdapter;

/**
  * 通过ResponseParser解析网络数据
  */
 public class JsonResponseParser implements ResponseParser {
     @Override
     public void checkResponse(UriRequest request) throws Throwable {
         Log.e("UriRequest", request.toString());
     }
     @Override
     public Object parse(Type resultType, Class<?> resultClass, String result)
             throws Throwable {
         Log.e("TAG", "------------------------->" + result);
         Gson gson = createGson();
         return gson.fromJson(result,resultClass);
     }
     public Gson createGson() {
         // Each adapter is registered for both the boxed and the primitive class because Gson
         // looks adapters up by exact type. A Double.class registration alone would not cover a
         // double field.
         return new GsonBuilder()
                 .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                 .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                 .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                 .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                 .create();
     }
 }
