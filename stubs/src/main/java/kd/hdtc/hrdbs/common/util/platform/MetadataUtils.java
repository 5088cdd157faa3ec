// Stand-in for the sibling app's platform MetadataUtils: forms' metadata and entity types by number,
// read through the stand-in host's metadata.
package kd.hdtc.hrdbs.common.util.platform;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.host.FormMeta;
import kd.bos.host.Meta;
import kd.bos.metadata.form.FormMetadata;

public class MetadataUtils {

    /** The form's metadata; its app is the number's prefix before the first "_". Throws when no form has that number. */
    public static FormMetadata getFormMetadataByNumber(String number) {
        FormMeta meta = Meta.form(number);
        if (meta == null) {
            throw new IllegalArgumentException("No form metadata " + number);
        }
        int end = number.indexOf('_');
        return new FormMetadata(meta.number, new LocaleString(meta.name), end > 0 ? number.substring(0, end) : null);
    }

    public static MainEntityType getMainEntityType(String number) {
        return Meta.entityType(number);
    }
}
