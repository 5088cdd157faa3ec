// Stand-in for the platform's LocaleString: a localized text; the stand-in keeps one language.
package kd.bos.dataentity.entity;

public class LocaleString {

    private String localeValue;

    public LocaleString(String localeValue) {
        this.localeValue = localeValue;
    }

    public String getLocaleValue() {
        return localeValue;
    }

    @Override
    public String toString() {
        return localeValue;
    }
}
