/*
 * Base fragment that gives subclasses the app object, shared preferences, a reusable loading
 * dialog, null-safe view lookup and keyboard hiding. showDialog builds one AlertDialog lazily and
 * reuses it, and dismissDialog closes it only when it is showing, so the two can be called in any
 * order. Glide loads the loading image into the dialog, and the dismiss listener releases it
 * again.
 */
package com.pritevex.tpzh.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritevex.tpzh.App;
import com.pritevex.tpzh.R;

public class BaseFragment extends Fragment {

    /**
     * Both fields are filled when the fragment object is constructed, before any lifecycle
     * callback runs.
     */
    protected App mApp = App.getApp(); //获取全局Application对象
    public SPUtils spUtils = SPUtils.getInstance(); //安卓sp技术 内部封装的sp

    private AlertDialog dlg;
    public void showDialog() {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(getActivity()).create();
        }
        // show() runs before the window setup, and the content view, background and flags are
        // applied again on every call, so each call re-inflates the dialog layout.
        dlg.show();
        // 点击旁边不隐藏对话框
        dlg.setCanceledOnTouchOutside(false);
        //点击返回按钮不隐藏对话框
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_loading_app);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing both flags lets the dialog window take focus and work with the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        ImageView imageView = window.findViewById(R.id.loading);
        // skipMemoryCache keeps this image out of Glide's memory cache, and the same drawable is
        // used as the placeholder so something shows before the load finishes.
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .placeholder(R.drawable.load_green);
        Glide.with(this).load(Integer.valueOf(R.drawable.load_green)).apply(options).into(imageView);

        // Each call installs a new listener that replaces the previous one; on dismiss it clears
        // every image source so the view drops its reference to the loaded drawable.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imageView.setImageBitmap(null);
                imageView.setBackground(null);
                imageView.setImageDrawable(null);
                imageView.setImageResource(0);
            }
        });
    }

    public void dismissDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    public <V extends View> V findView(int id) {
        // Returns null instead of throwing when called before onCreateView or after the view is
        // destroyed; the generic cast is unchecked, so the caller's type must match the actual
        // view.
        if (getView() == null)
            return null;
        return getView().findViewById(id);
    }

    public final View requireView() {
        View view = getView();
        // Unlike findView, a missing view is treated as an error here.
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // peekDecorView returns null rather than creating the decor, and the token check skips
        // windows that are not attached; getActivity() is used outside the try, so the fragment
        // must be attached.
        final View v = getActivity().getWindow().peekDecorView();
        if (v != null && v.getWindowToken() != null) {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() is null when nothing has focus; that exception, like any other
                // here, is caught and ignored, so the call then does nothing.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

}
