package com.nordaren.core.model;

/**
 * Request to free a base station channel; read by native code. No Java caller reads its members.
 */
public class XmBaseStationReleaseChannelReq {
}
