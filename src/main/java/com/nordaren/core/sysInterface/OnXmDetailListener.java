package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of a search: the found item, or the error together with the key that was searched.
 */
public interface OnXmDetailListener<T, K> {

    void onSuc(T t);

    void onErr(K key, XmErrInfo errInfo);
}
