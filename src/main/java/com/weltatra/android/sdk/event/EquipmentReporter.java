/*
 * Collects device details and reports them, encrypted, to two statistics endpoints. reportNode
 * sends a node number with session id, version and channel to the statistical URL whenever an
 * application context exists. reportEquipment sends a StatEvent label to the buried-point URL only
 * when the session allows post actions. Both share one lazily made DeviceCollector, overwrite the
 * shared equipment field, and pack their JSON into a single "ua" parameter.
 */
package com.weltatra.android.sdk.event;

import com.blankj.utilcode.util.GsonUtils;
import com.weltatra.android.sdk.config.ApiUrls;
import com.weltatra.android.sdk.config.StatEvent;
import com.weltatra.android.sdk.entity.EquipmentPO;
import com.weltatra.android.sdk.helper.ApiParams;
import com.weltatra.android.sdk.helper.DeviceCollector;
import com.weltatra.android.sdk.helper.StringCodec;
import com.weltatra.android.sdk.http.BaseRequest;
import com.weltatra.android.sdk.http.GetRequest;
import com.weltatra.android.sdk.model.UserSession;
import com.weltatra.android.sdk.util.ActivityHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentReporter {
    public static EquipmentReporter instance;
    public static EquipmentReporter getInstance(){
        // The class lock keeps two threads from creating separate instances.
        synchronized(EquipmentReporter.class) {
            if (instance == null)
                instance = new EquipmentReporter();
        }
        return instance;
    }

    public DeviceCollector collector = null;
    /**
     * Holds the latest snapshot; if collectEquipment throws, the previous snapshot, or null on
     * first use, is what gets serialized.
     */
    public EquipmentPO equipment = null;

    /***
     * 入口埋点上报
     *
     * @param node
     */
    public void reportNode(int node) {
        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

        JSONObject jsonObject = new JSONObject();

        // Without an application context nothing is collected or sent.
        if (ActivityHelper.getGlobalApplicationContext() != null) {

            if (collector == null) {
                collector = new DeviceCollector();
            }
            // Collection failures are only printed, so the report still goes out.
            try {
                equipment = collector.collectEquipment(ActivityHelper.getGlobalApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The equipment is stored as a Gson JSON string, so it is nested as text rather
                // than as an object.
                jsonObject.put("ua", GsonUtils.toJson(equipment));
                jsonObject.put("node", node);
                jsonObject.put("sid", ApiParams.getSid());
                jsonObject.put("version", UserSession.getInstance().getMetaPointVersion(ActivityHelper.getGlobalApplicationContext()));
                jsonObject.put("channel", UserSession.getInstance().getChannel());

            } catch (JSONException e) {
                // A JSONException keeps the keys put before it and skips the rest.
                e.printStackTrace();
            }

            // The whole JSON text is encrypted with the device key and sent as the one "ua"
            // parameter.
            paramList.add(new BasicNameValuePair("ua", StringCodec.encryptWithDeviceKey(jsonObject.toString())));

            // The request object is not kept and both listener callbacks are empty, so the outcome
            // is ignored here.
            new GetRequest(ApiUrls.getInstance().getStatisticalUrl(), paramList,
                    ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject data) {

                }

                @Override
                public void onFailure() {

                }
            });
        }

    }

    /**
     * 各场景下收集用户设备信息
     *
     * @param statEvent
     */
    public void reportEquipment( StatEvent statEvent) {
        // A null event returns before any collection.
        if (statEvent == null)
            return;

        if (collector == null) {
            collector = new DeviceCollector();
        }
        try {
            // Unlike reportNode, collection runs even when the global context is null, passing
            // that null on.
            equipment = collector.collectEquipment(ActivityHelper.getGlobalApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ua", GsonUtils.toJson(equipment));
            // Only the event label and device data go out here, with no sid, version or channel.
            jsonObject.put("node", statEvent.getLabel());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        paramList.add(new BasicNameValuePair("ua", StringCodec.encryptWithDeviceKey(jsonObject.toString())));

        // Sending needs both a context and hasPostAction; otherwise the encrypted payload is built
        // and dropped.
        if (ActivityHelper.getGlobalApplicationContext() != null
                && UserSession.getInstance().hasPostAction(ActivityHelper.getGlobalApplicationContext())) {
            new GetRequest(ApiUrls.getInstance().getBuriedPointUrl(), paramList, ApiParams.buildSignedInfoQuery(), new BaseRequest.Listener() {
                @Override
                public void onSuccess(JSONObject data) {

                }

                @Override
                public void onFailure() {

                }
            });
        }

    }

}
