package com.pelrelio.model;

/**
 * The JSON envelope of the cloud service's replies; data is the payload.
 */
public class NetData<T> {
}
