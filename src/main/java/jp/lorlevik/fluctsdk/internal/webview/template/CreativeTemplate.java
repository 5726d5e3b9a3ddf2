/*
 * Produces the ad page for a creative already fetched natively. It fills the shared template with
 * a script body that passes the stored creative JSON to the page script for the group, then
 * displays it in the unit's element.
 */
package jp.lorlevik.fluctsdk.internal.webview.template;

import java.util.Locale;

import jp.lorlevik.fluctsdk.internal.webview.DebugMode;
import jp.lorlevik.fluctsdk.internal.webview.AdConfig;
import jp.lorlevik.fluctsdk.internal.webview.Logger;

public class CreativeTemplate implements HtmlTemplate {
    public static final String TAG = "CreativeTemplate";

    public final String creative;

    public CreativeTemplate(String creative) {
        this.creative = creative;
    }

    @Override
    public String buildHtml(String group, String mediaId, AdConfig dlvParams, String mraidJsCode, int widthInDu, int widthInDp, int heightInDp, Logger logger) {
        // The toString output is inserted as the value of the dlvParams property in the page
        // script, so it must be valid script.
        final String encodedDlvParams = dlvParams.toString();
        logger.debug(TAG, String.format(Locale.ROOT, "DlvParams: `%s`", encodedDlvParams));

        // Replacements run in order over the whole page, so text inserted earlier that contains a
        // later placeholder is replaced as well. ${LORLEVIK_WIDTH} cannot match inside
        // ${LORLEVIK_WIDTH_IN_DP} because of its closing brace. The creative goes in unquoted as
        // an object literal; group and unit sit inside single quotes.
        return (HtmlTemplate.htmlHead
                + "      cmd.lorlevikSDK.setResponse('${LORLEVIK_GROUP}', ${LORLEVIK_CREATIVE});"
                + "      cmd.display('.lorlevik-unit-${LORLEVIK_UNIT}', '${LORLEVIK_UNIT}')"
                + HtmlTemplate.htmlTail)
                .replace("${LORLEVIK_DLV_PARAMS}", encodedDlvParams)
                .replace("${LORLEVIK_GROUP}", group)
                .replace("${LORLEVIK_UNIT}", mediaId)
                .replace("${LORLEVIK_WIDTH}", String.valueOf(widthInDu))
                .replace("${LORLEVIK_WIDTH_IN_DP}", String.valueOf(widthInDp))
                .replace("${LORLEVIK_HEIGHT_IN_DP}", String.valueOf(heightInDp))
                .replace("${LORLEVIK_SDK_ISDEBUG}", DebugMode.isDebugEnabled() ? "true" : "false")
                .replace("${LORLEVIK_CREATIVE}", creative)
                .replace("${MRAID_JS_CODE}", mraidJsCode);
    }
}
