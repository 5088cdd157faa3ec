// Stand-in for the platform's main entity type: the header entity of a form, with its caption.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class MainEntityType extends EntityType {
    private LocaleString displayName;
    private String parentNumber;

    public MainEntityType(String name) {
        super(name);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The number of the form this entity inherits from, or null. */
    public String getInheritPath() {
        return parentNumber;
    }

    public void setInheritPath(String parentNumber) {
        this.parentNumber = parentNumber;
    }
}
