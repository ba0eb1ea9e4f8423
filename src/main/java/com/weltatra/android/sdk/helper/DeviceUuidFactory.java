/*
 * Produces one UUID per device, kept in a static field shared by all instances. The first
 * constructor call loads it from SharedPreferences or derives it from ANDROID_ID, falling back to
 * a random UUID, then stores it in SharedPreferences and in a Base64-encoded text file on external
 * storage when write permission is held. Double-checked locking on the class lets only one thread
 * initialise it. getUuid tries the file write again on every call, so the file appears once
 * permission is granted later.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {
    public static UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    readUuidFile();
                    SharedPreferences prefs = context.getSharedPreferences(
                            "device_id.xml", Context.MODE_PRIVATE);
                    String id = prefs.getString("device_id", null);

                    // A stored id wins over ANDROID_ID, so the UUID stays fixed even if ANDROID_ID
                    // later changes.
                    if (id != null) {
                        //磁盘中读取到，转换为UUID
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        try {
                            // nameUUIDFromBytes builds an MD5-based UUID, so the same ANDROID_ID
                            // always gives the same UUID; a null id or the value listed in the
                            // check gets a random UUID instead.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId
                                        .getBytes("utf8"));
                            } else {
                                //当获取到的androidId都为：9774d56d682e549c时直接为设备生成一个UUID
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // 将其写入SharedPreferences
                        prefs.edit().putString("device_id", uuid.toString())
                                .commit();
                        saveUuid(uuid.toString());
                    }
                }
            }
        }
    }

    /**
     * 将UUID编码后写入TXT文件
     *
     */
    public final void saveUuid(String uuid) {
        // Writes only while the file is empty or absent, so an existing file is never overwritten,
        // even if it holds a different id.
        String fileContent = readUuidFile();
        if (!fileContent.isEmpty()) {
            return;
        }
        if (ActivityHelper.checkPermission_WRITE_EXTERNAL_STORAGE()) {
            try {
                if(false) throw new IOException();
                fileContent = StringCodec.encodeIfPresent(uuid);
                FileUtils.writeStringToFile(fileContent,getUuidDir(),getUuidFileName());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 读取文件内对应的 UUID 内容
     *
     */
    public static String readUuidFile() {
        String str = "";

        if (ActivityHelper.checkPermission_WRITE_EXTERNAL_STORAGE()) {
            // The content is Base64-decoded, mirroring encodeIfPresent in saveUuid, and reading
            // needs the same write-storage permission check.
            str = StringCodec.decodeBytes(FileUtils.readFileToString(getUuidDir()+getUuidFileName()));
            Log.e("DeviceUuidFactory","获取到："+str);
        } else {
            Log.e("DeviceUuidFactory", "没读取权限-getFIleUUID");
        }
        return str==null ? "" : str;
    }

    public static String getUuidFileName(){
        //设备生成的id文件名
        String fileName = "weltatra_id_content.txt";
        return  fileName;
    }

    public static String getUuidDir(){
        return  FileUtils.getExternalStoragePath().concat(".weltatra").concat(File.separator);
    }
    /**
     * The constructor must have run first, since uuid is null until then.
     */
    public UUID getUuid() {
        saveUuid(uuid.toString());
        return uuid;
    }

}
