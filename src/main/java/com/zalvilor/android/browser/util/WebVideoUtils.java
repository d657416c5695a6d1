/*
 * Drives video playback in WebView pages through script. injectVideoScript reads the asset
 * video_player.js and runs it in the page as a javascript: URL. resumeVideo and pauseVideo first
 * resume or pause the WebView itself, then call play() or pause() on the page's __hawk_browser__
 * object. Before KitKat they use loadUrl, and from KitKat on they use evaluateJavascript with a
 * callback that ignores the result. isVideoPlaying returns false for every WebView.
 * invokeWebViewMethod calls a no-argument WebView method by name through reflection.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @classDescription: WebView 视频播放工具类
 */
public class WebVideoUtils {

    public static void injectVideoScript(WebView webView, Context context) {
        if (webView == null || context == null) {
            return;
        }
        String js = "";
        InputStream is;
        try {
            is = context.getResources().getAssets().open("video_player.js");
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with no separator, so the script cannot rely on line
                    // breaks. For example, a // comment in it would swallow all the code that
                    // follows on the joined line.
                    js = js + line;
                }
                br.close();
                isr.close();
                is.close();
            }
        } catch (IOException e) {
            // After a read failure, whatever was read so far (possibly nothing) is still loaded
            // below.
            e.printStackTrace();
        }
        if (webView != null) {
            webView.loadUrl("javascript:" + js);
        }
    }

    public static void resumeVideo(WebView webView) {
        if (webView != null) {
            // Resumes the WebView's own timers and processing before asking the page to play.
            webView.onResume();

            // evaluateJavascript only exists from API 19 (KITKAT), so older devices run the same
            // call as a javascript: URL and get no result back.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.loadUrl("javascript:__hawk_browser__.play()");
            } else {
                webView.evaluateJavascript("javascript:__hawk_browser__.play()", new ValueCallback() {

                    public void handleResult(String value) {
                    }

                    @Override
                    public void onReceiveValue(Object value) {
                        handleResult((String) value);
                    }
                });
            }
        }
    }

    public static void pauseVideo(WebView webView) {
        if (webView != null) {
            webView.onPause();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.loadUrl("javascript:__hawk_browser__.pause()");
            } else {
                webView.evaluateJavascript("javascript:__hawk_browser__.pause()", new ValueCallback() {

                    public void handleResult(String value) {
                    }

                    @Override
                    public void onReceiveValue(Object value) {
                        handleResult((String) value);
                    }
                });
            }
        }
    }

    /**
     * 判断视频是否正在播放，目前始终返回false
     * @param webView
     * @return
     */
    public static boolean isVideoPlaying(WebView webView) {
        return false;
    }


    /* 利用反射机制调用WebView的指定方法 */
    private static void invokeWebViewMethod(WebView webView, String methodName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        if (webView != null) {
            try {
                // getMethod finds only public methods, including inherited ones. When the lookup
                // or call on WebView fails, the method is looked up again on the runtime subclass.
                // If that second attempt fails, its exception goes to the caller.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                Method method = webView.getClass().getMethod(methodName);
                // A null argument array means the method is called with no arguments.
                method.invoke(webView, ((Object[]) null));
            }
        }
    }
}
