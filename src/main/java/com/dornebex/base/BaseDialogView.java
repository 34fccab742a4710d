/*
 * Base for SDK dialogs: constructing one builds a title-less Dialog from the subclass layout,
 * attaches a presenter, pushes the view onto SHDialogManager's stack, runs init and shows the
 * dialog. Both closing paths shown here, the dismiss listener and dismissDiglogView, lead into
 * release, which pops the view from the stack, detaches the presenter and calls onRelease once.
 * Dismiss and hide can be called from any thread because they hop to the main looper.
 */
package com.dornebex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.widget.SHDialogView;

/**
 * 对话框界面基类：构造即创建并显示对话框，并登记到 SHDialogManager 的栈中。
 * 注意：init 在子类字段初始化之前运行。
 */
public abstract class BaseDialogView<V extends IBaseView, P extends BasePresenter<V>> {

    protected P mPresenter;
    private final Context mContext;
    private final Dialog mDialog;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards release so the pop, detach and onRelease run once, even though both the dismiss
     * listener and dismissDiglogView call it.
     */
    private boolean released = false;

    @SuppressWarnings("unchecked")
    public BaseDialogView(Context context, int themeResId) {
        this.mContext = context;
        mDialog = new Dialog(context, themeResId);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getLayoutResId is called from the constructor, so it must return a value that does not
        // depend on subclass fields.
        View contentView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        mDialog.setContentView(contentView);
        // 返回键等方式关闭时同样出栈
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                release();
            }
        });
        mPresenter = CreatePresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this, context);
        }
        // Pushed before init and show; release is the only path here that pops it.
        SHDialogManager.getInstance().pushOneDialogView(this);
        init(new SHDialogView(contentView));
        mDialog.show();
    }

    protected abstract P CreatePresenter();

    protected abstract int getLayoutResId();

    protected abstract void init(SHDialogView shDialogView);

    public Context getViewContext() {
        return mContext;
    }

    public Dialog getDialogView() {
        return mDialog;
    }

    /**
     * 关闭对话框，出栈并解除 presenter 的绑定（可重复调用）
     */
    public void dismissDiglogView() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                // dismiss also fires the listener that calls release; the released flag turns the
                // second call into a no-op.
                release();
            }
        });
    }

    /**
     * 隐藏对话框（任意线程可调用）
     */
    public void hideDiglogView() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // hide does not dismiss, so the view stays on the manager stack and the presenter
                // stays attached.
                mDialog.hide();
            }
        });
    }

    public void setCancelable(boolean flag) {
        mDialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
    }

    private void release() {
        if (released) {
            return;
        }
        released = true;
        SHDialogManager.getInstance().popOneDialogView(this);
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        onRelease();
    }

    /**
     * 对话框关闭时调用一次：子类在此注销自己注册的监听
     */
    protected void onRelease() {
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the task runs at once; from any other thread it is posted and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
