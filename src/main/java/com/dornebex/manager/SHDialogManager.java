/*
 * A single shared manager opens dialog views by reflection and keeps a stack of them for later
 * removal or dismissal. Each startDialogView variant looks up a public constructor matching its
 * arguments (Context; Context and int; Context and Bundle; or a class name resolved at runtime).
 * It then builds the instance, logs any reflection failure and swallows it. The manager does not
 * push a created view itself; views enter the stack through pushOneDialogView. pop methods only
 * remove entries from the stack, while the dismiss methods also call dismissDiglogView on each
 * view they remove.
 */
package com.dornebex.manager;

import android.content.Context;
import android.os.Bundle;

import com.dornebex.base.BaseDialogView;
import com.dornebex.util.SHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

public class SHDialogManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static SHDialogManager shDialogManager = null;
    /**
     * Stays null until the first pushOneDialogView call, so every reader checks for null first.
     */
    private Stack<BaseDialogView> dialogViewStack;
    public static SHDialogManager getInstance() {
        // The unsynchronized first check skips the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (shDialogManager == null) {
            synchronized (SHDialogManager.class) {
                if (shDialogManager == null) {
                    shDialogManager = new SHDialogManager();
                }
            }
        }
        return shDialogManager;
    }

    public void startDialogView(Context mContext, Class viewBase) {
        SHLog.i("startDialogView = " + viewBase);
        try {
            // getConstructor only finds public constructors, so the view class must declare a
            // public one taking exactly a Context.
            Constructor constructor = viewBase.getConstructor(new Class[]{Context.class});
            // The new instance is neither kept nor shown here.
            constructor.newInstance(new Object[]{mContext});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startDialogView(Context mContext, Class viewBase,int themeId) {
        SHLog.i("startDialogView = " + viewBase);
        try {
            Constructor constructor = viewBase.getConstructor(new Class[]{Context.class,int.class});
            // The boxed Integer is unboxed by reflection to match the int parameter.
            constructor.newInstance(new Object[]{mContext,themeId});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startDialogView(Context mContext, Class viewBase, Bundle bundle) {
        SHLog.i("startDialogView = " + viewBase);
        try {
            Constructor constructor = viewBase.getConstructor(new Class[]{Context.class, Bundle.class});
            Object object = constructor.newInstance(new Object[]{mContext, bundle});
            SHLog.i("startDialogView = " + object.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startDialogViewWithViewName(Context mContext, String viewBaseName) {
        SHLog.i("startDialogView = " + viewBaseName);
        try {
            // Needs a fully qualified class name; an unknown name ends in a printed
            // ClassNotFoundException.
            Class viewBaseClass = Class.forName(viewBaseName);
            Constructor constructor = viewBaseClass.getConstructor(new Class[]{Context.class});
            Object object = constructor.newInstance(new Object[]{mContext});
            SHLog.i("startDialogView = " + object.getClass().getName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other variants, returns the created view, or null if any reflective step fails.
     */
    public BaseDialogView startDialogViewFeedbackView(Context mContext, Class viewBase) {
        SHLog.i("startDialogView = " + viewBase);
        try {
            Constructor constructor = viewBase.getConstructor(new Class[]{Context.class});
            Object object = constructor.newInstance(new Object[]{mContext});
            SHLog.i("startDialogView = " + object.getClass().getName());
            return (BaseDialogView) object;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void pushOneDialogView(BaseDialogView dialogView) {
        if (dialogViewStack == null) {
            dialogViewStack = new Stack<>();
        }
        dialogViewStack.push(dialogView);
    }

    //移除一个dialogView
    public void popOneDialogView(BaseDialogView dialogView) {
        if (null != dialogViewStack && dialogViewStack.size() > 0 && dialogView != null) {
            SHLog.i("移除dialogView = " + dialogView.getClass().getName());
            // Stack.remove(Object) drops the first element equal to the argument, wherever it sits
            // in the stack.
            dialogViewStack.remove(dialogView);
        }
    }

    public BaseDialogView getLastDialogView() {
        // Throws if the stack was never created or is empty, so callers check the size first.
        return dialogViewStack.lastElement();
    }

    public int getDialogViewStackSize() {
        if (dialogViewStack != null) {
            SHLog.i("dialogViewStack size = " + dialogViewStack.size());
            return dialogViewStack.size();
        } else {
            return 0;
        }
    }

    //移除多个dialogView
    public void popMultipleDialogView(int lastLevel) {
        if (dialogViewStack != null) {
            SHLog.i("dialogViewStack size = " + dialogViewStack.size());
            // Pops from the top while the size exceeds the current level. For example, with size 5
            // and lastLevel 3, three views are removed, leaving 2; the views are not dismissed.
            for (int level = lastLevel; level > 0; level--) {
                if (dialogViewStack.size() > level) {
                    BaseDialogView dialogView = getLastDialogView();
                    // A null entry on top stops the loop, since popOneDialogView would ignore it.
                    if (dialogView == null)
                        break;
                    popOneDialogView(dialogView);
                }
            }
        }
    }

    public void dismissDialogView(BaseDialogView dialogView) {
        if (null != dialogViewStack && dialogViewStack.size() > 0 && dialogView != null) {
            SHLog.i("dialogView = " + dialogView.getClass().getName());
            // The view leaves the stack before it is dismissed.
            dialogViewStack.remove(dialogView);
            dialogView.dismissDiglogView();
        }
    }

    public void dismissAllDialogView() {
        if (dialogViewStack != null) {
            SHLog.i("dialogViewStack size = " + dialogViewStack.size());
            while (dialogViewStack.size() > 0) {
                BaseDialogView dialogView = getLastDialogView();
                // Without this break, a null on top would never be removed, because
                // dismissDialogView ignores null, and the loop would not end.
                if (dialogView == null)
                    break;
                dismissDialogView(dialogView);
            }
        }
    }

}
