// Stand-in for the platform's vector icon control: shows an icon font class.
package kd.bos.form.control;

public class Vector extends Control {
    private String fontClass;

    public String getFontClass() {
        return fontClass;
    }

    public void setFontClass(String fontClass) {
        this.fontClass = fontClass;
    }
}
