/*
 * Builds the WebView that hosts ad pages. The factory stores a context, two clients, a debug flag
 * and a logger, and each createWebView call returns a new view configured the same way from them.
 * JavaScript, DOM storage, media playback without a gesture and a transparent background are
 * turned on. File and content access, scroll bars, zoom and acting as a scroll container are
 * turned off. The storage path and remote debugging of page contents depend on the API level and
 * on whether the context is an input method service.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewのファクトリ
 */
public class WebViewFactory {

    public final boolean debugEnabled;
    public final WebChromeClient chromeClient;
    public final WebViewClient viewClient;
    public final Context context;

    public final Logger logger;

    public WebViewFactory(Context context,
                          WebChromeClient chromeClient,
                          WebViewClient viewClient,
                          boolean debugEnabled,
                          Logger logger) {
        this.context = context;
        this.chromeClient = chromeClient;
        this.viewClient = viewClient;
        this.debugEnabled = debugEnabled;
        this.logger = logger;
    }

    public WebViewFactory(Context context,
                          WebChromeClient chromeClient,
                          WebViewClient viewClient,
                          Logger logger) {
        // Reads DebugMode once here and stores the result in the final field, so a later change to
        // that mode does not reach this factory.
        this(context, chromeClient, viewClient, DebugMode.isDebugEnabled(), logger);
    }

    @SuppressLint({
            "SetJavaScriptEnabled",
            "AddJavascriptInterface",
    })
    public WebView createWebView() {
        WebView newWebView = new WebView(context);
        WebSettings settings = newWebView.getSettings();

        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setAllowFileAccess(false);

        settings.setAllowContentAccess(false);

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        newWebView.setWebChromeClient(chromeClient);

        newWebView.setHorizontalScrollBarEnabled(false);
        newWebView.setHorizontalScrollbarOverlay(false);

        newWebView.setVerticalScrollBarEnabled(false);
        newWebView.setVerticalScrollbarOverlay(false);

        newWebView.setScrollContainer(false);

        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);

        // 本JS SDKが提供するWebViewで動画再生を可能にするため。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets ad media start without a tap; the version check keeps this call off API levels
            // below 17.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // 背景色は透過に設定する
        newWebView.setBackgroundColor(Color.TRANSPARENT);

        newWebView.setWebViewClient(viewClient);

        // An input method service gets its own databases_ims directory. Other contexts set a
        // databases directory only below API level 19; newer levels keep the WebView default.
        if (this.context instanceof InputMethodService) {
            // IMEではデータベースパスを分けておく
            settings.setDatabasePath(this.context.getDir("databases_ims", Context.MODE_PRIVATE).getAbsolutePath());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // API18以下ではデータベースのパスを明示的にセットする
            settings.setDatabasePath(this.context.getDir("databases", Context.MODE_PRIVATE).getAbsolutePath());
        }

        if (this.debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This setting is static, so it applies to every WebView in the process. Nothing here
            // turns it off again: the else branch only logs.
            WebView.setWebContentsDebuggingEnabled(true);
            this.logger.debug("WebViewFactory", "WebContentsDebugging is enabled.");
        } else {
            this.logger.debug("WebViewFactory", "WebContentsDebugging is disabled.");
        }

        return newWebView;
    }
}
