package com.pelrelio.entity.web;

/**
 * The common envelope of the app server's JSON replies; data is the payload.
 */
public class PwNetDataBase<T> {
}
