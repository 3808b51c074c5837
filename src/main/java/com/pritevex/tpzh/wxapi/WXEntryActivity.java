/*
 * Handles the result of a WeChat authorization login. On start, the activity passes its launch
 * intent to the shared IWXAPI from mApp, which calls back onResp. onResp shows a toast for the
 * error code, keeps the auth code on success, and always finishes the activity. The kept code is
 * published only later, from onDestroy, as a WXLoginEvent on the default EventBus, so subscribers
 * receive it after this screen is gone.
 */
package com.pritevex.tpzh.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevex.tpzh.base.BaseActivity;
import com.pritevex.tpzh.base.BasePresent;
import com.pritevex.tpzh.event.WXLoginEvent;
import com.pritevex.tpzh.utils.MyToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity<BasePresent> implements IWXAPIEventHandler {
    private IWXAPI api;
    ImageView pay_result_back;
    TextView pay_result_title;
    /**
     * Stays empty unless a successful response whose type is not 2 arrives; onDestroy posts an
     * event only when it holds a value.
     */
    String code="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in a later onStart pointing at the newest
        // callback; api must already be set by an earlier onStart.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The api is fetched here rather than in onCreate, so onNewIntent relies on onStart having
        // run at least once.
        api = mApp.getMsgApi();
        api.handleIntent(getIntent(), this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            //-5 签名错误 -4拒绝授权 -3发送失败 -2用户取消  -1错误 0成功
            // 类型 2 的响应不提示
            case -4:
                if (resp.getType()!=2){
                    MyToastUtils.showToast("用户拒绝授权登录!");
                }
                    break;
            case -2:
                if (resp.getType()!=2){
                    MyToastUtils.showToast("用户取消授权登录!");
                }
                    break;
            case 0:
                if (resp.getType()!=2){// 授权登录
                    // The cast assumes that any successful response of a type other than 2 is an
                    // auth response.
                    SendAuth.Resp sendAuthResp = ((SendAuth.Resp)resp);
                     code = sendAuthResp.code;
                    MyToastUtils.showToast("授权成功!");
                }
                break;

        }
        // Reached for every error code, including ones with no case, so the activity never stays
        // open after a response.
        finish();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(code))
        EventBus.getDefault().post(new WXLoginEvent(code));
    }
}
