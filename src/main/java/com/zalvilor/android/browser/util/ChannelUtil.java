/*
 * Reads the build's channel id from a string resource, saves it to SharedPreferences, and compares
 * the two to gate self-update and detect a channel change since the last save.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.R;

public class ChannelUtil {

    private final static String DEFAULT_CHANNEL = "00000000";

    private final static String CHANNEL_10 = "10000000";
    private final static String CHANNEL_10_1 = "10000001";
    private final static String CHANNEL_20 = "20000000";

    private final static String[] SELF_UPDATE_CHANNELS = {DEFAULT_CHANNEL, CHANNEL_10, CHANNEL_10_1};

    public static boolean isSelfUpdateEnabled(Context context){

        // Self-update needs both the platform flag and a channel listed in SELF_UPDATE_CHANNELS;
        // CHANNEL_20, for example, is not listed and yields false.
        if(!PlfUtils.getBoolean(context,"def_browser_self_update_on")){

            return false;
        }

        String channel = getChannel();

        for(String selfUpdateUpdateChannel : SELF_UPDATE_CHANNELS){
            if(channel.equals(selfUpdateUpdateChannel)){
                return true;
            }
        }

        return false;
    }

    public static boolean isChannelChanged(){

        String savedChannel = SharedPreferencesUtils.getString(SharedPreferencesUtils.CHANNEL_ID,"");
        try {
            // True when nothing is saved yet or the saved value differs from the resource, e.g. a
            // saved "" gives true. If the resource lookup throws, the result is false.
            return !(!TextUtils.isEmpty(savedChannel) && savedChannel.equals(Browser.getInstance().getApplicationContext().getString(R.string.channel)));
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static String getSavedChannel(){
        return  SharedPreferencesUtils.getString(SharedPreferencesUtils.CHANNEL_ID,"");
    }

    public static String getChannel(){

        try {
            return Browser.getInstance().getApplicationContext().getString(R.string.channel);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any exception while reading the resource yields DEFAULT_CHANNEL, so isDefaultChannel
        // also answers true in that case.
        return DEFAULT_CHANNEL;

    }

    public static void saveChannel(){

        SharedPreferencesUtils.setString(SharedPreferencesUtils.CHANNEL_ID,getChannel());
    }

    public static boolean isDefaultChannel(){

       return DEFAULT_CHANNEL.equals(getChannel());
    }


}
