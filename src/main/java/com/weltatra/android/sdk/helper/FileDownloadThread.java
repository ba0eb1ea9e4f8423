/*
 * Background thread that downloads a file into the app cache once per URL and reports the local
 * path to a Handler. run names the file by the MD5 hex of the URL plus the URL's extension, skips
 * the download when the file exists or downloading is disabled, tries url and then serverPath, and
 * finally calls sendResultMessage. subDir and serverPath are plain fields, so they must be set
 * before start.
 */
package com.weltatra.android.sdk.helper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;

public class FileDownloadThread extends Thread {
    public String localDir;
    public String fileName;
    /**
     * 在线zip或者文件的地址
     */
    public String url;
    /**
     * 备用下载地址
     */
    public String serverPath;
    /**
     * 本地存储的文件相对缓存目录的文件夹路径
     */
    public String subDir;
    /**
     * 接收结果消息的Handler
     */
    public Handler handler;
    /**
     * 是否使用了备用地址
     */
    public boolean fallbackUsed = false;
    /**
     * 发送消息时携带的数据
     */
    public String imgTag = "";
    public boolean downloadEnabled = false; // 下载开关

    public FileDownloadThread(String url, Handler handler, String imgTag, boolean imagesEnabled) {
        this.url = url;
        this.handler = handler;
        this.imgTag = imgTag;
        downloadEnabled = imagesEnabled;
    }

    /**
     * 发送下载结果消息
     */
    public final void sendResultMessage() {
        // what -9999 marks this result, obj carries the full local path, and SERVERPATH says
        // whether the primary or the fallback URL was used.
        Message msg = handler.obtainMessage();
        msg.what = -9999;
        msg.obj = localDir + fileName;
        Bundle bundle = new Bundle();
        bundle.putString("SERVERPATH", fallbackUsed ? serverPath : url);
        bundle.putString("LOCALPATH", localDir);
        bundle.putString("FILENAME", fileName);
        if (imgTag != null && !"".equals(imgTag)) {
            //传入一个标识，这样就可以分辨是哪个图片更新
            bundle.putString("DOWNIMG_TAG", this.imgTag);
        }
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        super.run();
        try {
            // A URL ending in /img/logo.png gives ".png", so the file is named md5hex(url).png. A
            // URL without a dot makes substring(-1) throw; the catch below logs it and no message
            // is sent.
            String exp = url.substring(url.lastIndexOf("."));
            fileName = StringCodec.md5Hex(url).concat(exp);
            // 构造保存zip、文件的目录
            localDir = CommonUtils.isNotEmpty(subDir) ? ActivityHelper.getBaseCachePath().concat(subDir)
                    : ActivityHelper.getBaseCachePath();
            // 当本地不存在该zip,文件时,才进行不该资源的下载
            if (!new File(localDir + fileName).exists()) {
                // 下载保存zip文件；下载失败则采用备用地址；文件下载没有验证版本
                if(downloadEnabled){
                    // Only the primary result is checked; the fallback result is ignored and the
                    // message is sent either way, so the receiver can't tell success from the
                    // message alone.
                    boolean isSuccess = HttpFileDownloader.downloadAndExtract(url, localDir, fileName);// 下载文件
                    if (!isSuccess && CommonUtils.isNotEmpty(serverPath)) {//主地址下载失败，采用备用地址
                        fallbackUsed = true;
                        HttpFileDownloader.downloadAndExtract(serverPath, localDir, fileName);
                    }
                }

            }
            // Also sent when the file already existed or downloading was disabled.
            sendResultMessage();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
