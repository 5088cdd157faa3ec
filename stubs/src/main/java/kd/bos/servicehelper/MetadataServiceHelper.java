// Stand-in for the platform's MetadataServiceHelper: the entity type of a form, read from its metadata
// (an entity without metadata gets an open type).
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Meta;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String number) {
        return Meta.entityType(number);
    }
}
