/*
 * Declares two view callbacks, each handed a BaseSocketBean to handle.
 */
package com.pritevex.tpzh.activity.view;

import com.pritevex.tpzh.bean.BaseSocketBean;

public interface MainView {
 void bindDevice(BaseSocketBean baseSocketBean);
 void checkIsVerify(BaseSocketBean baseSocketBean);
}
