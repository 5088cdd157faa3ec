// Stand-in for the platform's group property: the tree group reference of a base data entity.
package kd.bos.entity.property;

import kd.bos.entity.BasedataEntityType;
import kd.bos.host.Meta;

public class GroupProp extends BasedataProp {

    public BasedataEntityType getEntityType() {
        return (BasedataEntityType) Meta.entityType(getBaseEntityId());
    }

    public boolean isNeedRefreshTree() {
        return true;
    }
}
