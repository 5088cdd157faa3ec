// Stand-in for the platform's ISV helper: the current ISV from the system property kd.isv
// (unset: the platform vendor's own ISV).
package kd.bos.servicehelper;

public class ISVServiceHelper {
    private static final String VENDOR_ISV = "kingdee";

    private ISVServiceHelper() {
    }

    public static String getCurrentISV() {
        String isv = System.getProperty("kd.isv");
        return isv == null || isv.isBlank() ? VENDOR_ISV : isv.trim();
    }

    public static boolean isKingdeeISV() {
        return VENDOR_ISV.equals(getCurrentISV());
    }
}
