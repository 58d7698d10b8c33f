package com.nordaren.core.sysInterface;

import android.content.Context;

/**
 * Searches the LAN for devices and reports each one found to the registered listeners.
 */
public interface IXmExtraBinderManager {

    boolean xmAddLanSearchListener(IXmOnLanSearchDevListener listener);

    boolean xmBeginSearchDevInLan(Context context, OnXmSimpleListener listener);

    boolean xmBeginSearchDevInLan_withIP(Context context, String[] ip, OnXmSimpleListener listener);

    boolean xmEndSearchDev(OnXmSimpleListener listener);

    boolean xmRemoveLanSearchListener(IXmOnLanSearchDevListener listener);

    boolean xmIsLanSearching();
}
