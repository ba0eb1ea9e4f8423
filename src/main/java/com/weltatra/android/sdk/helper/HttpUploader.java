/*
 * Sends form fields and files to a URL as one multipart/form-data POST and returns the response
 * body as JSON text. uploadFiles reads each file into memory and wraps it in a FileEntry.
 * postMultipart then writes the field parts, the file parts and the closing boundary, reads the
 * reply and normalizes it through JSONObject. A reply that does not parse as an object is replaced
 * by an error object built from a string resource. The class also checks connectivity and reads
 * whole files.
 */
package com.weltatra.android.sdk.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltatra.android.sdk.model.BaseResponse;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpUploader {

    public static final String TAG = "b0";
    private static final String NEWLINE = "\r\n";
    private static final String PREFIX = "--";
    /**
     * Each part starts with "--" plus this boundary, and the body ends with "--" boundary "--";
     * the same value goes in the Content-Type header so the parts can be split.
     */
    private static final String BOUNDARY = "---------7d4a6d158c9";
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";
    private static final String CONTENT_TYPE = MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;

    /**
     * Starts at 1 and is incremented at the start of each postMultipart call.
     */
    public static int requestCount = 1;

    public static String uploadFiles(String url, List<NameValuePair> abKeyValues, List<File> files,
                                     String fieldNamePrefix, String userAgent) throws IOException {
        FileEntry[] abFiles = null;
        // A file that cannot be read leaves a null slot, which postMultipart skips, so the index
        // in each field name still matches the file's position in the input list.
        if (CommonUtils.isNotNull(files)) {
            abFiles = new FileEntry[files.size()];
            for (int i = 0; i < files.size(); i++) {
                byte[] data = readFileBytes(files.get(i));
                if (CommonUtils.isNotNull(data)) {
                    // The field name is the prefix, or the file's own name when the prefix is
                    // empty, followed by the index, e.g. prefix "img" gives img0, img1.
                    String fieldName = CommonUtils.isEmpty(fieldNamePrefix) ? files.get(i).getName() : fieldNamePrefix;
                    fieldName += i;
                    String path = CommonUtils.getFileExtension(files.get(i));
                    // Takes the lowercase text after the last dot; a name without a dot yields the
                    // whole name, because lastIndexOf returns -1.
                    String type = files.get(i).getName().substring((files.get(i).getName().lastIndexOf(".") + 1), files.get(i).getName().length()).toLowerCase();//extension
                    FileEntry abFile = new FileEntry(fieldName, data, path, type, MULTIPART_FORM_DATA);
                    abFiles[i] = abFile;
                }
            }
        }
        // With no file array built, the fields are posted alone with an empty file array.
        if (CommonUtils.isNull(abFiles)) {
            abFiles = new FileEntry[0];
        }
        return postMultipart(url, abKeyValues, abFiles, userAgent);
    }

    public static String postMultipart(String url, List<NameValuePair> abKeyValues, FileEntry[] files, String userAgent) throws IOException {
        requestCount++;
        URL requestUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
        conn.setDoInput(true);  //允许输入流
        conn.setDoOutput(true); //允许输出流
        conn.setUseCaches(false);//不允许使用缓存
        conn.setConnectTimeout(45000);
        conn.setReadTimeout(45000);
        conn.setRequestMethod("POST"); // 请求方式
        conn.setRequestProperty("Connection", "Keep-Alive"); // 设置长连接
        conn.setRequestProperty("Charset", "UTF-8"); // 设置文件编码
        conn.setRequestProperty("Content-Type", CONTENT_TYPE); //设置关键值
        if (CommonUtils.isNotEmpty(userAgent)) {
            // The agent is sent under the header name User-Agent1, and only when it is non-empty.
            conn.addRequestProperty("User-Agent1", userAgent);
        }

        StringBuilder sb = null;
        // getOutputStream connects, so every request property has to be set above this line.
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        //邦定对象
        if (abKeyValues != null && abKeyValues.size() > 0) {
            sb = new StringBuilder();

            for (NameValuePair abKeyValue : abKeyValues) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(NEWLINE);
                // Field part: boundary line, disposition naming the field, a blank line, the
                // value, then CRLF; all fields go out in one write using the platform default
                // charset.
                sb.append("Content-Disposition: form-data; name=\"" + abKeyValue.getName() + "\"" + NEWLINE + NEWLINE);
                sb.append(abKeyValue.getValue());
                sb.append(NEWLINE);
            }
            dos.write(sb.toString().getBytes());
        }
        //邦定文件
        for (FileEntry file : files) {
            if (file == null) {
                continue; // a file that could not be read
            }
            String fileKey = file.getName();
            String fileName = file.getExtension();
            // Both the filename and the image/ subtype come from getExtension(); the file bytes
            // follow a blank line and end with CRLF before the next boundary.
            String contentType = "Content-Type:image/" + file.getExtension();
            sb = new StringBuilder();
            sb.append(PREFIX).append(BOUNDARY).append(NEWLINE);
            sb.append("Content-Disposition: form-data;name=\"" + fileKey + "\";filename=\"" + fileName + "\"" + NEWLINE);
            sb.append(contentType + NEWLINE); // Content-Type 类型
            sb.append(NEWLINE);
            byte[] data = sb.toString().getBytes();
            dos.write(data, 0, data.length);
            dos.write(file.getData(), 0, file.getData().length);
            dos.write(NEWLINE.getBytes());
        }
        // The final delimiter with a trailing "--" marks the end of the multipart body.
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + NEWLINE).getBytes();
        dos.write(end_data);
        dos.flush();

        // getResponseCode sends the request and waits for the status; the code is only logged, and
        // for 4xx and 5xx statuses getInputStream below throws an IOException to the caller.
        int code = conn.getResponseCode();
        if (code == HttpStatus.SC_OK) {
            Logger.debug(TAG, "upload:上传文件成功!");
        } else {
            Logger.debug(TAG, "upload:上传文件失败:返回码=" + code);
        }

        dos.close();
        InputStream is = conn.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isr);
        sb = new StringBuilder();
        String s;
        // Lines are rejoined with \n, so the original line endings are normalized and every
        // non-empty body ends with a newline before parsing.
        while ((s = bufferedReader.readLine()) != null) {
            sb.append(s);
            sb.append("\n");
        }
        bufferedReader.close();

        conn.disconnect();
        String rsp = sb.toString();
        try {
            // Parsing and reserializing compacts the body; an array, an empty body or a non-JSON
            // page fails here and is replaced by the error JSON.
            JSONObject jsonData = new JSONObject(rsp);
            rsp = jsonData + "";
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject jsonData = errorJson(ActivityHelper.getString(ActivityHelper.getStringResId("niustring_hint_http_request_fail")));
            rsp = jsonData.toString();
        }
        Logger.debug(TAG, "upload:返回值:" + rsp);
        return rsp;
    }

    public static JSONObject errorJson(String errorMessage) {
        // Wraps the message in a BaseResponse with 0 as its first argument and returns that
        // object's JSON form.
        BaseResponse baseResponse = new BaseResponse(0, errorMessage);
        return baseResponse.toJson();
    }

    /**
     * Returns true if any network the manager reports is connected; a missing service or a null
     * list counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
        if (networkinfo == null) {
            return false;
        }
        for (int i = 0; i < networkinfo.length; i++) {
            if (networkinfo[i].isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole file into memory in 1000-byte chunks; a null file or any read error yields
     * null, which uploadFiles treats as a skipped file, and both streams are closed in finally
     * either way.
     */
    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        if (file == null) {
            return null;
        }
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (CommonUtils.isNotNull(fis)) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (CommonUtils.isNotNull(bos)) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }
}
