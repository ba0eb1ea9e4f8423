/*
 * Builds a request signature: parameters are sorted by name, their values joined in that order,
 * the current user id appended, and the result digested and lowercased. The sort works in place,
 * so the caller's list is left reordered.
 */
package com.weltatra.android.sdk.helper;

import android.util.Log;

import com.weltatra.android.sdk.model.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;

public class SignatureHelper {
    public static SignatureHelper instance;
    public static SignatureHelper getInstance() {
        if (instance == null) {
            instance = new SignatureHelper();
        }
        return instance;
    }

    public String sign(ArrayList<NameValuePair> paramList) {

        // Names are compared byte by byte as signed Java bytes in the platform charset, and on a
        // shared prefix the shorter name sorts first, e.g. "id" before "id2". Bytes above 0x7F are
        // negative, so non-ASCII names sort before ASCII ones.
        Collections.sort(paramList, new Comparator<NameValuePair>() {
            public int compare(NameValuePair o1, NameValuePair o2) {
                byte[] b1 = o1.getName().getBytes();
                byte[] b2 = o2.getName().getBytes();
                for (int i = 0;  i < b1.length && i < b2.length ; i++) {
                    if (b1[i] > b2[i])
                       return 1;
                    else if (b1[i] == b2[i])
                        continue;
                    else
                       return -1;
                }
               return b1.length - b2.length;
            }
        });

        StringBuilder sb = new StringBuilder();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < paramList.size(); i++) {
            sb.append(paramList.get(i).getValue());
            text.append(paramList.get(i).getName()+"_");
        }

        Log.i("测试", UserSession.getInstance().getUserId());
        // Only the values and the user id enter the digest, not the names, so the same values
        // under different names give the same signature.
        sb.append(UserSession.getInstance().getUserId());
        String signatureStr = sb.toString();
        signatureStr = DigestUtils.digest(signatureStr);
        signatureStr = signatureStr.toLowerCase();
        String joins = "" + new StringBuilder(signatureStr);
        return joins;
    }
}
