package jp.lorlevik.mediation;

/**
 * AdCorsa failures that the VeltaNex SDK has no error for, with the detail passed on as the
 * network error.
 */
enum AdCorsaErrorExt {
    PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),
    CANT_SHOW("CANT_SHOW");

    /**
     * Equal to the constant's name. Renaming a constant does not change what is sent.
     */
    final String adnetworkError;

    AdCorsaErrorExt(String adnetworkError) {
        this.adnetworkError = adnetworkError;
    }
}
