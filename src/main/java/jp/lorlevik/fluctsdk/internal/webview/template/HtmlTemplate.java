/*
 * Declares the page skeleton shared by both templates and the method that fills it. htmlHead sets
 * the viewport width and adds the unit's display element, the debug flag object, the inline MRAID
 * code and the remote ad script. It then opens a callback on that script's command queue that sets
 * up SDK features and dlvParams. An implementation appends its own commands after it, and htmlTail
 * closes the callback and the page. Both strings are implicitly static and final constants.
 */
package jp.lorlevik.fluctsdk.internal.webview.template;

import jp.lorlevik.fluctsdk.internal.webview.AdConfig;
import jp.lorlevik.fluctsdk.internal.webview.Logger;

public interface HtmlTemplate {
    // 広告表示したいHTMLのテンプレート（前半）
    // ${LORLEVIK_DLV_PARAMS}: デリパラ
    // ${LORLEVIK_UNIT}: ユニットE
    // ${MRAID_JS_CODE}: MRAID.js
    // ${LORLEVIK_WIDTH}: 幅
    // ${LORLEVIK_WIDTH_IN_DP}, ${LORLEVIK_HEIGHT_IN_DP}: SDK、JSに渡す実数値
    String htmlHead = ""
            + "<!DOCTYPE html>"
            + "<html>"
            + "<head>"
            + "  <meta name=\"viewport\" "
            + "content=\"width=${LORLEVIK_WIDTH}, "
            + "initial-scale=1.0, user-scalable=no\""
            + "/>"
            + "</head>"
            + "<body style=\"padding: 0; margin: 0; overflow: hidden;\">"

            // 広告表示用の要素
            + "  <div class=\"lorlevik-unit-${LORLEVIK_UNIT}\" style=\"overflow: hidden;\"></div>"
            + ""
            + "  <script type=\"text/javascript\">"
            + "    window.lorlevikSdkEnv = {'isDebug': ${LORLEVIK_SDK_ISDEBUG}};"
            + "  </script>"

            + "  <script type=\"text/javascript\">"
            + "${MRAID_JS_CODE}"
            + "  </script>"

            + "  <script type=\"text/javascript\" src=\"https://cdn.adscript.example/p.js\"></script>"

            + "  <script type=\"text/javascript\">"
            + "    lorlevikAdScript.cmd.push(function (cmd) {"
            + "      cmd.lorlevikSDK.enableFeaturesForSDK({width: ${LORLEVIK_WIDTH_IN_DP}, height: ${LORLEVIK_HEIGHT_IN_DP}});"
            + "      cmd.setConfig({dlvParams: ${LORLEVIK_DLV_PARAMS}});";

    // 広告表示したいHTMLのテンプレート（後半）
    String htmlTail = ""
            + "    });"
            + "  </script>"
            + "</body>"
            + "</html>";

    /**
     * widthInDu fills the viewport width, while widthInDp and heightInDp are passed to
     * enableFeaturesForSDK as the ad size. The result is the complete page with the placeholders
     * replaced.
     */
    String buildHtml(String group,
                     String mediaId,
                     AdConfig dlvParams,
                     String mraidJsCode,
                     int widthInDu,
                     int widthInDp, int heightInDp, Logger logger);
}
