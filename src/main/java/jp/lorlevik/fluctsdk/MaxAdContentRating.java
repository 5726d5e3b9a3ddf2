package jp.lorlevik.fluctsdk;

/**
 * The widest content rating the app accepts for its ads.
 */
public enum MaxAdContentRating {
    /**
     * Listed from the narrowest rating to FOR_EVERYONE.
     */
    LESS_THAN_THIRTEEN,
    LESS_THAN_FIFTEEN,
    FOR_EVERYONE
}
