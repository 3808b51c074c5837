/*
 * Receives WeChat payment results and updates app state from them. onStart passes the launch
 * intent to the shared IWXAPI, whose callback onResp reacts only to pay-command responses. On
 * success it marks App.isVip and broadcasts events carrying the purchase details held in App; on
 * cancel or failure it only shows a toast; every pay response closes the screen. onDestroy then
 * resets App.payMoney, so the amount must be read by the events posted before that. Hardware keys
 * are swallowed, so only the back view can close the screen.
 */
package com.pritevex.tpzh.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pritevex.tpzh.App;
import com.pritevex.tpzh.R;
import com.pritevex.tpzh.base.BaseActivity;
import com.pritevex.tpzh.base.BasePresent;
import com.pritevex.tpzh.event.MainEvent;
import com.pritevex.tpzh.event.MyEvent;
import com.pritevex.tpzh.event.OpenVipEvent;
import com.pritevex.tpzh.event.OrderRecordEvent;
import com.pritevex.tpzh.utils.MyToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity<BasePresent> implements IWXAPIEventHandler {
    private IWXAPI api;
    ImageView pay_result_back;
    /**
     * Set from each pay response's errCode; it keeps -3 until one arrives.
     */
    private int StatusCode = -3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        pay_result_back = findViewById(R.id.pay_result_back);
        pay_result_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        api = mApp.getMsgApi();
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored, which leaves the activity open until the back view
        // is pressed.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            StatusCode = resp.errCode;
            if (resp.errCode == 0) {
                MyToastUtils.showToast("支付成功");
                App.isVip = "1";
                EventBus.getDefault().post(new OpenVipEvent("exit"));
                EventBus.getDefault().post(new OrderRecordEvent("pay"));
                // The price is turned into a string at post time because onDestroy replaces
                // App.payMoney with zero; the goods fields are read from App as they stand at this
                // moment.
                EventBus.getDefault().post(new MainEvent("updata", App.payMoney.toString(), "wx", App.goodsId, App.goodsName, App.goodsNumber));
                EventBus.getDefault().post(new MyEvent("pay", App.goodsName));
            } else if (resp.errCode == -2) {
                MyToastUtils.showToast("取消支付");
            } else {
                MyToastUtils.showToast("支付失败!");
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the amount on every exit, including cancel, failure, or closing through the back
        // view without a pay response.
        App.payMoney = new BigDecimal(0);
    }


    // 屏蔽按键，只能通过返回按钮关闭
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key code consumes all keys, the back key included.
        return true;
    }
}
