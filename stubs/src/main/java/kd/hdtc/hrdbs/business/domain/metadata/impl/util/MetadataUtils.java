// Stand-in for the sibling app's metadata utility: whether a form's metadata exists, by number.
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import kd.bos.host.Meta;

public class MetadataUtils {

    private MetadataUtils() {
    }

    public static boolean checkNumber(String number) {
        return number != null && !number.isBlank() && Meta.exists(number);
    }
}
