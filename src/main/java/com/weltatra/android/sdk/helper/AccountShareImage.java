/*
 * Renders an image of the app's icon and label with an account and password over a background
 * drawable, then writes it as a JPEG to external storage and asks the media scanner to index it.
 * createAccountImage drives the flow: getAppIcon and getAppName supply the header, the text is
 * measured so it can be centered, and saveImage writes the file and shows a toast on success. The
 * background is looked up by resource name at runtime, and its size fixes the size of the output.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成账号信息图片：游戏名+账号+密码
 */
public class AccountShareImage {

    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Concatenating with an empty string turns the CharSequence label into a String; any
            // failure prints the trace and returns null.
            return "" + packageManager.getApplicationLabel(
                    packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void createAccountImage(Context ctx, String account, String password) {
        Paint paint = new Paint();
        Paint accountPaint = new Paint();
        Paint appNamePaint = new Paint();

        // The background is resolved by name in the host package; its width and height set the
        // canvas size and every position below.
        Bitmap baseBit = BitmapFactory.decodeResource(ctx.getResources(),
                ctx.getResources().getIdentifier("niudraw_bg_account_info", "drawable", ctx.getPackageName()));
        int width = baseBit.getWidth();
        int heigh = baseBit.getHeight();
        Bitmap result = Bitmap.createBitmap(width, heigh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(baseBit, 0, 0, paint);

        appNamePaint.setColor(Color.BLACK);
        appNamePaint.setTextSize(60);
        accountPaint.setColor(Color.RED);
        accountPaint.setTextSize(80);
        Bitmap bitmap;
        bitmap = getAppIcon(ctx);
        int waterBitWidth = bitmap.getWidth();
        int waterBitHeigh = bitmap.getHeight();
        // 游戏app头像位置
        canvas.drawBitmap(bitmap, (width - waterBitWidth) / 2, 0, paint);

        String appName = getAppName(ctx);
        String acc = String.valueOf(account);
        String pwd = String.valueOf(password);
        float accLen = appNamePaint.measureText("账号：", 0,3);
        float accountLen = accountPaint.measureText(acc, 0,acc.length());
        float pwdLen = appNamePaint.measureText("密码：", 0,3);
        // Label and value are centered as one line: width 720, label 180 and value 300 give a
        // start of 120. The password row reuses this start so both rows align left. The rows sit
        // 60px above and below the integer middle, and the app name sits 50px below the icon.
        float accStratLen = (width - accLen - accountLen) / 2.0f;

        // 游戏名称位置
        canvas.drawText(appName, (width - appNamePaint.measureText(appName, 0,appName.length())) / 2.0f,
            waterBitHeigh + 50, appNamePaint);
        // 账号名看称位置
        canvas.drawText("账号：", accStratLen, heigh / 2 - 60, appNamePaint);
        // 账号值位置
        canvas.drawText(acc, accStratLen + accLen, heigh / 2 - 60, accountPaint);
        // 密码名看称位置
        canvas.drawText("密码：", accStratLen, heigh / 2 + 60, appNamePaint);
        // 密码值位置
        canvas.drawText(pwd, accStratLen + pwdLen, heigh / 2 + 60, accountPaint);
        canvas.save();
        canvas.restore();
        // The account string also names the output file.
        saveImage(ctx, result, account);
    }

    // 保存水印图片
    public static boolean saveImage(Context context, Bitmap bitmap, String account) {
        // Images go in a fixed folder at the external storage root, one per account as
        // <account>.jpg, so saving the same account again overwrites the earlier file.
        String file = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "账号信息";
        boolean result = false;
        File destDir = new File(file);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File f = new File(destDir, account + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(f);
            // JPEG quality 60; the return value of compress becomes the method's result, and the
            // scan broadcast is sent after the stream is closed.
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
            outputStream.flush();
            outputStream.close();
            Uri uri = Uri.fromFile(f);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        // The toast shows only when compress reported success and no IOException occurred.
        if (result) {
            ActivityHelper.showToast("快速账号已保存到您的相册！");
        }

        return result ? true : false;
    }

    /**
     * 获取app 图标
     */
    public static synchronized Bitmap getAppIcon(Context context) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable icon = pm.getApplicationIcon(appInfo);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // 自适应图标等非位图图标：画到位图上
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
