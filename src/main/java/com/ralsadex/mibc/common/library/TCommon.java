/*
 * Static entry points that hand out the device identifier through the shared EIAccountManager and
 * expose its codec helper, keeping the identifier in a static cache.
 */
package com.ralsadex.mibc.common.library;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ralsadex.mibc.common.library.ei.EIAccountManager;
import com.ralsadex.mibc.common.library.utils.CodecUtils;
import com.ralsadex.mibc.common.library.utils.EILog;

@Keep
public class TCommon {

    private static final String TAG = "TCommon";
    private static String ei = "";

    public static void registerEI() {
        EILog.d(TAG, "registerEI ");
    }


    public static String encodeData(String data) {
        return CodecUtils.encode(data);
    }

    /**
     * Returns the cached value when set; otherwise asks the manager, which may return "" while a
     * background fetch runs, so the cache stays empty and the next call asks again.
     */
    public static String getEI() {
        EILog.d(TAG, "getEI : %s ", ei);
        if (TextUtils.isEmpty(ei)) {
            ei = EIAccountManager.getInstance().getEi();
            return ei;
        }
        return ei;
    }
}
