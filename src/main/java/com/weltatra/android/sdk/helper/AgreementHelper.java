/*
 * Stores whether the user accepted the agreement as a boolean preference under a fixed key,
 * defaulting to false; setAgreed only ever writes true.
 */
package com.weltatra.android.sdk.helper;

public class AgreementHelper {
    public static AgreementHelper instance;
    private final String SaveString = "weltatra_xieyi";

    public static AgreementHelper getInstance() {
        if (instance == null) {
            instance = new AgreementHelper();
        }
        return instance;
    }

    public Boolean isAgreed() {
        return PrefsHelper.getInstance().getBoolean(SaveString, false);
    }

    public void setAgreed() {
        PrefsHelper.getInstance().setBoolean(SaveString, true);
    }
}
