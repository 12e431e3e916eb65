/*
 * Sends an add-thumb request. addThumb takes the shared ParamBuilder, builds the uid/key/id/type
 * map and posts it with HttpClient2 to ApiUrls.addThumbNum. The callback first runs
 * UniversalCallback's handling, which toasts the message for several error codes. It then shows
 * the server's msg itself only when the code is 0.
 */
package com.galtavex.dealer.network;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;

public class OrderSubmitter {
    private Activity activity;
    public ParamBuilder paramBuilder; // 参数构造器

    public void addThumb(String uid, String key, String sbid, String type, final Activity activity) {
        paramBuilder = ParamBuilder.getInstance();
        // The activity is stored in a field so the anonymous callback can reach it through
        // OrderSubmitter.this when the reply arrives.
        this.activity = activity;
        // The map keys come from buildIdTypeParams, so sbid is sent as "id".
        Map<String,Object> params = paramBuilder.buildIdTypeParams(uid,key,sbid,type);
        HttpClient2.post(ApiUrls.addThumbNum, params, new UniversalCallback<BaseResponse>(this.activity) {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                Log.e("result", result.toString());
                String text = result.getMsg();
                if (result.getCode() == 0) {
                    Toast.makeText(OrderSubmitter.this.activity, text, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }
}
