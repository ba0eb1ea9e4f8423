/*
 * Stand-in for the Reyun tracking SDK's com.reyun.tracking.sdk.InitParameters (not that SDK; no registry serves
 * it): the two fields the project sets.
 */
package com.reyun.tracking.sdk;

public class InitParameters {

    public String appKey;
    public String channelId;
}
