/*
 * Draws a dialog's window into a bitmap and writes it as a PNG into the app's external pictures
 * folder. It falls back to the internal files folder when that folder is unavailable. A dialog
 * that has no size yet is first measured against the screen size and laid out at the origin, so
 * drawing has bounds. Any throwable is logged and reported as false, and the stream is closed in
 * every case.
 */
package com.dornebex.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图保存（注册成功后保存账号密码界面）
 */
public class ScreenShotUtil {

    /**
     * 把对话框画成图片，以 PNG 保存到应用的图片目录；保存成功返回 true
     */
    public static boolean shotByDialog(Context context, Dialog dialog) {
        // Declared outside the try so the finally block can close it even when compress or flush
        // throws.
        FileOutputStream out = null;
        try {
            View view = dialog.getWindow().getDecorView();
            int width = view.getWidth();
            int height = view.getHeight();
            // A zero size means the window has not been laid out yet, for example when the dialog
            // was built but not shown; createBitmap throws on a zero width or height.
            if (width <= 0 || height <= 0) {
                // 还没有布局过：按屏幕大小测量一次
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
                // Without layout the view keeps zero bounds and draw paints nothing, even though
                // the bitmap has the measured size.
                view.layout(0, 0, width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            // Returns null when shared storage is not available, hence the fallback.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // The millisecond timestamp gives each shot a new name instead of overwriting an
            // earlier one.
            File file = new File(dir, "sh_account_" + System.currentTimeMillis() + ".png");
            out = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            bitmap.recycle();
            // PNG is lossless, so the quality 100 above is ignored; success needs both compress's
            // result and a non-empty file.
            return saved && file.length() > 0;
        } catch (Throwable e) {
            SHLog.e("shotByDialog failed: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
