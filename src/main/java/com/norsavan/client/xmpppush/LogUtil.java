package com.norsavan.client.xmpppush;

/**
 * This class contains the utility methods that help generate consistent Log
 * Tag string so that logging messages are more readable and easier to
 * filter in the LogCat.
 * 
 */
public class LogUtil {

    /**
     * Makes the Log Tag of a given class.
     * 
     * @param cls
     *            The given class.
     * @return The constructed log tag.
     */
    public static String makeAndroidpnLogTag(final Class cls) {
        // The fixed prefix lets LogCat filter all these tags together. getSimpleName drops the
        // package, so same-named classes share one tag.
        return "com.norsavan.client.Androidpn_" + cls.getSimpleName();
    }

    /**
     * Make the Log Tag without a prefix.
     * 
     * @param cls The given class.
     * @return The constructed log tag.
     */
    public static String makeLogTag(Class cls) {
        return cls.getSimpleName();
    }

}
