/*
 * Hosts one ad in a WebView inside a given FrameLayout and turns the page's navigations, errors,
 * dialogs and console output into Listener callbacks. start() loads HTML, built from the template
 * with the MRAID script, and adds the WebView as the container's only child. Every navigation is
 * intercepted, and handleUrl routes it to lorlevik events, MRAID commands or plain URLs for the
 * listener. Native state goes back to the page through evaluateScript, using scripts from the
 * MraidScriptBuilder, and viewability reports flow from the ViewabilityObserver into
 * updateViewability. A global layout listener checks on each layout that the container holds what
 * the current state allows, and destroy() tears everything down once.
 */
package jp.lorlevik.fluctsdk.internal.webview;

import android.net.Uri;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;
import androidx.webkit.WebViewFeature;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.internal.mraid.MraidCommand;
import jp.lorlevik.fluctsdk.internal.mraid.MraidCommandType;
import jp.lorlevik.fluctsdk.internal.mraid.MraidScriptBuilder;
import jp.lorlevik.fluctsdk.internal.webview.template.HtmlTemplate;
import jp.lorlevik.fluctsdk.internal.viewability.ScreenSize;
import jp.lorlevik.fluctsdk.internal.viewability.ViewabilityObserver;

@MainThread
public class AdWebViewHandler {
    /**
     * Holds exact URL strings whose load failures fail the whole ad; errors from any other URL are
     * only logged. Being static, the set is shared by all instances.
     */
    public static final Set<String> allowedUrls = new HashSet<>();

    static {
        allowedUrls.add("https://cdn.adscript.example/p.js");
    }

    public final String accountId;
    public final String adId;
    public final Integer width;
    public final Integer height;
    public final FrameLayout container;
    public final Listener listener;
    public final AdConfig config;
    public final Logger logger;
    public final UriParser uriParser;
    public final WebView webView;
    public final WebViewClient webViewClient;
    /**
     * Forwards page console output to the logger and answers every JavaScript dialog (alert,
     * beforeunload, confirm, prompt) through confirmDialog. Returning false from onConsoleMessage
     * leaves WebView's default console handling in place.
     */
    public final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            logConsoleMessage(consoleMessage);
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return confirmDialog(result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return confirmDialog(result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return confirmDialog(result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return confirmDialog(result);
        }
    };
    public final HtmlTemplate htmlBuilder;
    public final MraidScriptBuilder messageFactory;
    public final FrameLayout.LayoutParams layoutParams;
    public final int viewWidth;
    public final int viewHeight;

    public final ViewabilityObserver monitor;
    /**
     * Read by verifyViewTree and destroy: INITIALIZED until start(), STARTED after it, and
     * DESTROYED for good once destroy() runs.
     */
    public AdWebViewHandler.State state = AdWebViewHandler.State.INITIALIZED;

    /**
     * Registered on the container in the constructor and removed in destroy(). Each global layout
     * re-runs verifyViewTree, so any outside change to the container's children surfaces as an
     * exception on the next layout.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            onGlobalLayoutChanged();
        }
    };

    @VisibleForTesting
    public final MraidScript mraidScript;

    /**
     * Builds the pixel converter from the container's context and parses URLs with Uri.parse. It
     * passes null for the factory, observer and script, so the full constructor creates defaults
     * for them.
     */
    public AdWebViewHandler(
            @NonNull FrameLayout container,
            @NonNull AdConfig config,
            @NonNull String accountId,
            @NonNull String adId,
            @Nullable Integer width,
            @Nullable Integer height,
            @NonNull Listener listener,
            @NonNull Logger logger,
            @NonNull HtmlTemplate htmlBuilder) {
        this(
                container,
                config,
                accountId,
                adId,
                width,
                height,
                listener,
                logger,
                htmlBuilder,
                new DimensionConverter(container.getContext()),
                new UriParser() {
                    @Nullable
                    @Override
                    public Uri parse(String url) {
                        return Uri.parse(url);
                    }
                },
                null,
                null,
                null);
    }

    /**
     * Each nullable collaborator falls back to a default built from the container's context when
     * null.
     */
    @VisibleForTesting
    public AdWebViewHandler(
            @NonNull FrameLayout container,
            @NonNull AdConfig config,
            @NonNull String accountId,
            @NonNull String adId,
            @Nullable Integer width,
            @Nullable Integer height,
            @NonNull Listener listener,
            @NonNull Logger logger,
            @NonNull HtmlTemplate htmlBuilder,
            @NonNull DimensionConverter dimensionConverter,
            @NonNull UriParser uriParser,
            @Nullable WebViewFactory webViewFactory,
            @Nullable ViewabilityObserver observer,
            @Nullable MraidScript mraidScript) {
        this.accountId = accountId;
        this.adId = adId;
        this.width = width;
        this.height = height;
        this.container = container;
        this.messageFactory = new MraidScriptBuilder(dimensionConverter);
        this.listener = listener;
        this.config = config;
        this.logger = logger;
        this.htmlBuilder = htmlBuilder;
        this.uriParser = uriParser;
        // The client must exist before the factory is built, because the default WebViewFactory
        // receives it.
        this.webViewClient = createWebViewClient();

        // The layout check starts here, before start(), so until then the container must stay
        // empty or the next layout destroys the handler and throws.
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        logger.verbose("LorlevikAdWebViewHandler", "Start illegal webview changes watching...");

        WebViewFactory factory = webViewFactory != null ? webViewFactory : new WebViewFactory(container.getContext(), this.chromeClient, this.webViewClient, logger);
        this.mraidScript = mraidScript == null ? new MraidScript(container.getContext()) : mraidScript;

        // Requested sizes are converted to view units here; the layout params and the HTML
        // template both use these values.
        this.viewWidth = dimensionConverter.toViewWidth(width);
        this.viewHeight = dimensionConverter.toViewHeight(height);
        this.layoutParams = LayoutParamsFactory.create(viewWidth, viewHeight);
        this.webView = factory.createWebView();

        // The default observer watches the created WebView, so it has to be built after it.
        this.monitor = observer != null ? observer : new ViewabilityObserver(this.webView);
        monitor.setListener(viewabilityListener);
    }

    /**
     * Both navigation callbacks return true, so the WebView never loads the target itself and
     * handleUrl decides what happens. The error callbacks feed handleReceivedError and
     * handleHttpError. The request-based overrides throw when the running API level is below the
     * level each one checks.
     */
    public final WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                handleReceivedError(failingUrl, errorCode);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    throw new IllegalStateException("Anomaly pattern detected!");
                }
                handleHttpError(request.getUrl().toString(), errorResponse.getStatusCode());
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    throw new IllegalStateException("Anomaly pattern detected!");
                }
                return handleRenderProcessGone(detail);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    throw new IllegalStateException("Anomaly pattern detected!");
                }
                handleUrl(request.getUrl());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    throw new IllegalStateException("Anomaly pattern detected!");
                }
                // The error code is read only when the WebView supports it; otherwise null is
                // passed on, and handleReceivedError treats it as ERROR_UNKNOWN.
                Integer errorCode = null;
                if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_CODE)) {
                    errorCode = error.getErrorCode();
                }
                handleReceivedError(request.getUrl().toString(), errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                handleUrl(Uri.parse(url));
                return true;
            }
        };
    }

    /**
     * Maps WebViewClient error constants to SDK codes. For example, a timeout (-8) gives
     * CONNECTION_TIMEOUT, a host lookup failure (-2) gives LOAD_FAILED, and any code not listed
     * gives UNKNOWN.
     */
    @NonNull
    public static LorlevikErrorCode toWebErrorCode(int webViewClientErrorCode) {
        switch (webViewClientErrorCode) {
            case WebViewClient.ERROR_BAD_URL: // -12
                return LorlevikErrorCode.BAD_REQUEST;
            case WebViewClient.ERROR_CONNECT: // -6
            case WebViewClient.ERROR_HOST_LOOKUP: // -2
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // -11
            case WebViewClient.ERROR_IO: // -7
                return LorlevikErrorCode.LOAD_FAILED;
            case WebViewClient.ERROR_TIMEOUT: // -8
                return LorlevikErrorCode.CONNECTION_TIMEOUT;
            case WebViewClient.ERROR_UNKNOWN: // -1
            default:
                return LorlevikErrorCode.UNKNOWN;
        }
    }

    /**
     * Statuses below 400 are not errors and give null, 400 to 499 give BAD_REQUEST, and 500 and
     * above give SERVER_ERROR. For example, 302 gives null, 404 gives BAD_REQUEST and 503 gives
     * SERVER_ERROR.
     */
    @Nullable
    public static LorlevikErrorCode toHttpErrorCode(int httpStatusCode) {
        if (httpStatusCode < 400) {
            return null;
        }

        if (httpStatusCode >= 500) {
            return LorlevikErrorCode.SERVER_ERROR;
        }

        return LorlevikErrorCode.BAD_REQUEST;
    }

    /**
     * Only a failure of a URL in allowedUrls fails the ad, through notifyFailed and therefore
     * destroy(); a null code ends as UNKNOWN. Failures of any other resource are logged as
     * warnings and the ad keeps running.
     */
    @VisibleForTesting
    public void handleReceivedError(@NonNull String url, @Nullable Integer errorCode) {
        if (allowedUrls.contains(url)) {
            int code;
            if (errorCode != null) {
                code = errorCode;
            } else {
                code = WebViewClient.ERROR_UNKNOWN;
            }
            notifyFailed(toWebErrorCode(code));
        } else {
            logger.warn("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "Transmission error detected from %s. WebViewClientErrorCode: %d", url, errorCode));
        }
    }

    /**
     * Applies the same URL filter as handleReceivedError. An allowed URL with a status under 400
     * gives a null code and is ignored.
     */
    @VisibleForTesting
    public void handleHttpError(@NonNull String url, int statusCode) {
        if (allowedUrls.contains(url)) {
            LorlevikErrorCode lorlevikErrorCode = toHttpErrorCode(statusCode);
            if (lorlevikErrorCode != null) {
                notifyFailed(lorlevikErrorCode);
            }
        } else {
            logger.warn("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "Http error detected from %s. StatusCode: %d", url, statusCode));
        }
    }

    /**
     * Reports whether the renderer crashed, then destroys the handler. Returning true tells
     * WebView the loss has been handled.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @VisibleForTesting
    public boolean handleRenderProcessGone(RenderProcessGoneDetail detail) {
        notifyResult(detail.didCrash());
        return true;
    }

    /**
     * Confirms the dialog at once without showing it. Returning true marks it as handled, so
     * WebView shows no default dialog either.
     */
    @VisibleForTesting
    public boolean confirmDialog(JsResult result) {
        logger.warn("LorlevikAdWebViewHandler", "Dialog prevented and confirmed.");
        result.confirm();
        return true;
    }

    public final boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public void onGlobalLayoutChanged() {
        verifyViewTree();
    }

    /**
     * Runs on the page's succeeded event and throws unless both width and height are set. It
     * clears the viewability registrations, so the page must register its listeners again. It then
     * pushes position, default position, max size, state, environment and, when the observer has
     * one, screen size, and only then calls onLoaded.
     */
    public final void handleLoaded() {
        if (this.width == null || this.height == null) {
            throw new IllegalArgumentException("Anomaly pattern detected!");
        }
        int width = this.width;
        int height = this.height;
        resetViewability();
        ScreenSize screenSize = monitor.getScreenSize();
        evaluateScript(messageFactory.setCurrentPositionScript(width, height));
        evaluateScript(messageFactory.setDefaultPositionScript(width, height));
        evaluateScript(messageFactory.setMaxSizeScript(width, height));
        evaluateScript(messageFactory.setStateScript("default"));
        evaluateScript(messageFactory.setEnvScript(config.platform, config.sdkVersion, config.appId, true, false));
        if (screenSize != null) {
            evaluateScript(messageFactory.setScreenSizeScript(screenSize));
        }
        listener.onLoaded();
    }

    public final void resetViewability() {
        this.exposureListened = false;
        this.viewableListened = false;
    }

    /**
     * Call once on a fresh handler. The tree check runs while still INITIALIZED, so the container
     * must be empty. State becomes STARTED before the WebView is added, so later layout checks
     * expect the WebView as the only child at index 0.
     */
    public void start() {
        verifyViewTree();
        state = AdWebViewHandler.State.STARTED;
        String mraid = mraidScript.loadDefaultScript();
        String html = htmlBuilder.buildHtml(accountId, adId, config, mraid, viewWidth, width, height, logger);
        // The base URL gives the inline HTML an origin, and relative URLs in the page resolve
        // against it.
        webView.loadDataWithBaseURL("https://ads.example", html, "text/html", "utf-8", null);
        container.addView(webView, 0, layoutParams);
        monitor.startObserving();
    }

    /**
     * The state check makes repeated calls return at once, including one reached from a failure
     * during teardown. It stops observing, detaches and destroys the WebView, removes the layout
     * check and finally calls onDestroyed.
     */
    public void destroy() {
        if (state == AdWebViewHandler.State.DESTROYED) {
            return;
        }

        state = AdWebViewHandler.State.DESTROYED;

        monitor.stopObserving();
        // The WebView is removed only if it is still a child, so a destroy after an outside change
        // to the container does not fail here.
        if (container.indexOfChild(webView) >= 0) {
            container.removeView(webView);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.destroy();
        } else {
            webView.loadUrl("about:blank");
        }

        ViewTreeObserver tree = container.getViewTreeObserver();
        tree.removeOnGlobalLayoutListener(layoutListener);
        logger.verbose("LorlevikAdWebViewHandler", "Stop illegal webview changes watching.");
        listener.onDestroyed();
    }

    public final void handleLorlevikEvent(@NonNull Uri uri) {
        InternalEvent event = InternalEvent.fromValue(uri.getHost());
        if (event == null) {
            logger.warn("LorlevikAdWebViewHandler", "Unsupported internal event detected.");
            return;
        }

        switch (event) {
            case SUCCEEDED:
                handleLoaded();
                break;
            case FAILED:
                handleFailedEvent(uri);
            default:
                break;
        }
    }

    /**
     * Logs page console output at the matching level, so a console warning goes through
     * logger.warn; a null message is ignored.
     */
    @VisibleForTesting
    public void logConsoleMessage(@Nullable ConsoleMessage consoleMessage) {
        if (consoleMessage == null) {
            return;
        }
        Logger.LogLevel level = Logger.LogLevel.fromConsoleLevel(consoleMessage.messageLevel());
        logger.logAt(level, "LorlevikAdWebViewHandler", String.format(Locale.ROOT, "WebView: %s", consoleMessage.message()));
    }

    /**
     * Parses an mraid URI into a command and dispatches it by class. An unparsable command is
     * logged and still gets a completion script keyed by the URI host, when there is one. A parsed
     * command of any other class throws.
     */
    public final void handleMraidEvent(@NonNull Uri uri) {
        MraidCommand command = MraidCommand.parse(uri);
        if (command == null) {
            logger.warn("LorlevikAdWebViewHandler", "Unsupported ad event detected.");
            if (uri.getHost() != null) {
                evaluateScript(messageFactory.nativeCallCompleteScript(uri.getHost()));
            }
            return;
        }
        if (command instanceof MraidCommand.OpenCommand) {
            handleOpenEvent((MraidCommand.OpenCommand) command);
        } else if (command instanceof MraidCommand.AddEventListenerCommand) {
            handleListenerEvent((MraidCommand.AddEventListenerCommand) command);
        } else if (command instanceof MraidCommand.PlayVideoCommand) {
            handlePlayVideo((MraidCommand.PlayVideoCommand) command);
        } else {
            throw new IllegalArgumentException("Anomaly pattern detected!");
        }
    }

    public void triggerCrash() {
        webView.loadUrl("chrome://crash");
    }

    /**
     * Routes every navigation the WebView attempts and every MRAID open command. The lorlevik
     * scheme is matched case-sensitively and mraid case-insensitively. Any other URI that URLUtil
     * accepts goes to the listener, and the rest is dropped after the debug log.
     */
    public void handleUrl(@NonNull Uri uri) {
        logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "onUrlCalled: %s", uri.toString()));

        String scheme = uri.getScheme();
        if ("lorlevik".equals(scheme)) {
            handleLorlevikEvent(uri);
        } else if ("mraid".equalsIgnoreCase(scheme)) {
            handleMraidEvent(uri);
        } else if (URLUtil.isValidUrl(uri.toString())) {
            listener.onUrl(uri);
        }
    }

    /**
     * The listener hears the error before teardown, so onFailedToLoad comes before onDestroyed.
     */
    public final void notifyFailed(@NonNull LorlevikErrorCode errorCode) {
        listener.onFailedToLoad(errorCode);
        destroy();
    }

    @VisibleForTesting
    public void notifyResult(boolean didCrash) {
        listener.onResult(didCrash);
        destroy();
    }

    /**
     * A command without a URL is logged and gets no completion script. Otherwise the listener gets
     * the URL, and the page is told the call completed.
     */
    public final void handlePlayVideo(@NonNull MraidCommand.PlayVideoCommand command) {
        String url = command.getUrl();
        if (url == null) {
            logger.warn("LorlevikAdWebViewHandler", "Invalid video url detected.");
            return;
        }

        listener.onVideo(url);
        evaluateScript(messageFactory.nativeCallCompleteScript(MraidCommandType.PLAY_VIDEO.value));
    }

    /**
     * Each flag is set when the page registers the matching MRAID listener. updateViewability
     * pushes only the registered values, and handleLoaded clears both flags.
     */
    public boolean viewableListened = false;
    public boolean exposureListened = false;
    /**
     * Registering either viewability type sets its flag and resets the observer. READY sends the
     * page the ready event script, and unknown types are logged.
     */
    public final void handleListenerEvent(@NonNull MraidCommand.AddEventListenerCommand command) {
        MraidCommand.AddEventListenerCommand.EventType event = command.getEventType();

        // Report completion of addEventListener before validating the event type.
        evaluateScript(messageFactory.nativeCallCompleteScript(MraidCommandType.ADD_EVENT_LISTENER.value));

        if (event == null) {
            logger.warn("LorlevikAdWebViewHandler", "Unsupported event listener type detected.");
            return;
        }
        switch (event) {
            case VIEWABLE_CHANGE:
                viewableListened = true;
                monitor.reset();
                break;
            case EXPOSURE_CHANGE:
                exposureListened = true;
                monitor.reset();
                break;
            case READY:
                evaluateScript(messageFactory.notifyReadyEventScript());
                break;
            default:
                break;
        }
    }

    /**
     * A missing URL, or one the UriParser cannot parse, is logged and gets no completion script. A
     * parsed URI goes through handleUrl, so opening a lorlevik or mraid URI is dispatched like a
     * navigation, and completion is reported afterwards.
     */
    @VisibleForTesting
    public final void handleOpenEvent(@NonNull MraidCommand.OpenCommand command) {
        Uri uri = null;
        String url = command.getUrl();
        if (url != null) {
            uri = this.uriParser.parse(url);
        }

        if (uri == null) {
            logger.warn("LorlevikAdWebViewHandler", "Invalid URL detected.");
            return;
        }

        handleUrl(uri);
        evaluateScript(messageFactory.nativeCallCompleteScript(MraidCommandType.OPEN.value));
    }

    public final void handleFailedEvent(@NonNull Uri uri) {
        AdErrorType errorType = AdErrorType.fromValue(uri.getQueryParameter("code"));
        notifyFailed(AdErrorType.toLorlevikErrorCode(errorType));
    }

    /**
     * On KitKat and later, runs the script with evaluateJavascript and ignores its result; earlier
     * versions load it as a javascript: URL.
     */
    public final void evaluateScript(String script) {
        logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "JS: `%s`", script));
        if (isKitKatOrLater()) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Viewable means in the foreground, shown, attached and at least half visible. areaPercentage
     * is a fraction of the view, so 0.5 is viewable and 0.49 is not.
     */
    public void updateViewability(
            float areaPercentage,
            boolean isBackground,
            boolean isShown,
            boolean isDetached) {
        boolean isViewable = !isBackground && isShown && !isDetached && areaPercentage >= 0.5F;
        if (viewableListened) {
            logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "isViewable: %b", isViewable));
            evaluateScript(messageFactory.setIsViewableScript(isViewable));
        } else {
            logger.verbose("LorlevikAdWebViewHandler", "isViewable has not listened yet.");
        }

        if (exposureListened) {
            int value;
            // Exposure is the visible share as a whole percent, clamped to 0..100, and it is
            // forced to 0 whenever the view is hidden. For example, 0.734 gives round(73.4) = 73,
            // and 1.2 gives 120, clamped to 100.
            if (isBackground || !isShown || isDetached) {
                value = 0;
            } else {
                value = Math.round(Math.max(areaPercentage * 100, 0));
                value = Math.min(value, 100);
            }
            logger.debug("LorlevikAdWebViewHandler", String.format(Locale.ROOT, "viewability: %d", value));
            evaluateScript(messageFactory.setExposureScript(value));
        } else {
            logger.verbose("LorlevikAdWebViewHandler", "viewability has not listened yet.");
        }
    }

    /**
     * Set on the monitor in the constructor, it forwards each observer report to
     * updateViewability.
     */
    public final ViewabilityObserver.ViewabilityListener viewabilityListener = new ViewabilityObserver.ViewabilityListener() {
        @Override
        public void onViewabilityChanged(
                float areaPercentage,
                boolean isBackground,
                boolean isShown,
                boolean isDetached) {
            updateViewability(areaPercentage, isBackground, isShown, isDetached);
        }
    };

    /**
     * When STARTED, the container must have exactly one child, the WebView at index 0; in any
     * other state it must have no children at all. Any mismatch, such as the app adding a second
     * view (child count 2), destroys the handler and then throws, so the exception reaches
     * whatever triggered the check.
     */
    public void verifyViewTree() {
        boolean stable;
        switch (state) {
            case STARTED:
                int childCount = container.getChildCount();
                int webViewIndex = container.indexOfChild(webView);
                // started な場合には、自分の子要素が含まれている
                stable = 1 == childCount && 0 == webViewIndex;
                break;
            case INITIALIZED:
            case DESTROYED:
                childCount = container.getChildCount();
                webViewIndex = container.indexOfChild(webView);
                // started 以外の場合には、自分の子要素が含まれていない
                stable = 0 == childCount && -1 == webViewIndex;
                break;
            default:
                throw new IllegalStateException("Anomaly state detected!");
        }

        if (!stable) {
            destroy();
            throw new IllegalStateException("ViewTree has modified from outside.");
        }
    }

    public enum State {
        INITIALIZED,
        STARTED,
        DESTROYED,
    }

    /**
     * onFailedToLoad and onResult are each followed by destroy(), which ends in onDestroyed unless
     * the handler was already destroyed.
     */
    public interface Listener {
        void onVideo(@NonNull String videoUrl);

        void onLoaded();

        void onFailedToLoad(@NonNull LorlevikErrorCode error);

        void onDestroyed();

        void onUrl(@NonNull Uri uri);

        void onResult(boolean didCrash);
    }

    /**
     * Turns an MRAID open URL into a Uri; a null result makes handleOpenEvent drop the command.
     */
    public interface UriParser {
        @Nullable
        Uri parse(String url);
    }
}
