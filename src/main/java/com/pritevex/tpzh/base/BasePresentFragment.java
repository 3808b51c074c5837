/*
 * Fragment base that owns a presenter of type P. It creates the presenter in onViewCreated and
 * cancels its subscriptions in onDestroy, and it also offers a loading dialog and view lookup.
 * Subclasses supply the presenter through createPresenter, and mvpPresenter stays null until the
 * first onViewCreated.
 */
package com.pritevex.tpzh.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pritevex.tpzh.R;

public abstract class BasePresentFragment<P extends BasePresent> extends Fragment {

    /**
     * This field is public and unset before onViewCreated, so code that runs earlier, such as
     * onCreate, must handle null.
     */
    public P mvpPresenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createPresenter runs on every onViewCreated, so it can be called more than once for one
        // fragment; the presenter it replaces ends its subscriptions first.
        if (mvpPresenter != null) {
            mvpPresenter.unSubscribe();
        }
        mvpPresenter = createPresenter();
    }

    /**
     * Called on each onViewCreated; a null result is tolerated by the null checks before
     * unSubscribe.
     */
    protected abstract P createPresenter(); //创建Presenter

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mvpPresenter != null) {
            mvpPresenter.unSubscribe();  // 解除订阅
        }
        // The dialog is closed after the presenter's subscriptions end; dismissDialog does nothing
        // if the dialog was never shown.
        dismissDialog();
    }

    private AlertDialog dlg;
    public void showDialog() {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(getActivity()).create();
        }
        // Unlike the dialog in BaseFragment, setCancelable is left on here, so the back button can
        // close it, but touches outside it cannot.
        dlg.show();
        // 点击旁边不隐藏对话框
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_loading_app);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void dismissDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * Returns null before the view exists or after it is destroyed.
     */
    public <V extends View> V findView(int id) {
        if (getView() == null)
            return null;
        return getView().findViewById(id);
    }

}
