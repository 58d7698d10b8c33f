package com.pelrelio.model;

/**
 * One entry of a 4G camera's traffic details, as the cloud service returns it.
 */
public class Data4GTraffic {
}
