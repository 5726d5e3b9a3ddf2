/*
 * Produces the ad page for the case where the page script loads ads itself. The script body calls
 * loadByGroupAndDisplay with the group id and a map from the unit id to the selector of the unit's
 * element.
 */
package jp.lorlevik.fluctsdk.internal.webview.template;

import java.util.Locale;

import jp.lorlevik.fluctsdk.internal.webview.DebugMode;
import jp.lorlevik.fluctsdk.internal.webview.AdConfig;
import jp.lorlevik.fluctsdk.internal.webview.Logger;

public class GroupTemplate implements HtmlTemplate {
    public static final String TAG = "GroupTemplate";

    @Override
    public String buildHtml(String group, String mediaId, AdConfig dlvParams, String mraidJsCode, int widthInDu, int widthInDp, int heightInDp, Logger logger) {
        final String encodedDlvParams = dlvParams.toString();
        // The toString output of dlvParams becomes a script value in setConfig, so it must be
        // valid script.
        logger.debug(TAG, String.format(Locale.ROOT, "DlvParams: `%s`", encodedDlvParams));

        // The unit id becomes an unquoted object key here, so the script parses only when the id
        // is a number or an identifier. The group id is placed inside double quotes.
        return (HtmlTemplate.htmlHead
                + "      cmd.loadByGroupAndDisplay("
                + "        \"${LORLEVIK_GROUP}\","
                + "        {${LORLEVIK_UNIT}: \".lorlevik-unit-${LORLEVIK_UNIT}\"}"
                + "      );"
                + HtmlTemplate.htmlTail)
                .replace("${LORLEVIK_DLV_PARAMS}", encodedDlvParams)
                .replace("${LORLEVIK_GROUP}", group)
                .replace("${LORLEVIK_UNIT}", mediaId)
                .replace("${LORLEVIK_WIDTH}", String.valueOf(widthInDu))
                .replace("${LORLEVIK_WIDTH_IN_DP}", String.valueOf(widthInDp))
                .replace(
                        "${LORLEVIK_HEIGHT_IN_DP}", String.valueOf(heightInDp))
                .replace("${LORLEVIK_SDK_ISDEBUG}", DebugMode.isDebugEnabled() ? "true" : "false")
                .replace("${MRAID_JS_CODE}", mraidJsCode);
    }
}
