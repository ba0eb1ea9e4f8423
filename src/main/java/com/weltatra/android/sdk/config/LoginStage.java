/*
 * Maps three login progress stages to the integers 0, 1 and 2, read through getValue.
 */
package com.weltatra.android.sdk.config;

public enum LoginStage {

    OPEN_LOGIN(0),
    LOGIN_SUC(1),
    AUTH_ID_SUC(2);

    public int value = 0;

    LoginStage(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
