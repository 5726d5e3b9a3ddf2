package jp.lorlevik.fluctsdk.shared;

/**
 * Load state of one ad network's custom event.
 */
public enum AdnetworkStatus {
    NOT_LOADED,
    LOADING,
    LOADED,
    /**
     * In the rewarded video custom event, this follows a failed load or a show; the instance
     * neither loads nor shows again.
     */
    NOT_DISPLAYABLE
}
