/*
 * Holds the settings of one tool link as a plain value object: a business key plus the tool vector
 * app, triggering panel, page cache key and page address, all set together through the
 * constructor.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form.handler;

/**
 * @description  在点单触发工具打开的工具业务对象
 */
public class ToolVectorLinkBo {
    /**
     *  业务标识
     */
    private String key;

    /**
     * Only the key has a setter, so the other four values stay as built; changing the key later
     * does not update a ToolVectorLinkContext map already keyed on it.
     */
    public ToolVectorLinkBo(String key, String toolVectorAp, String toolLinkPanel, String toolMenuPageCacheKey, String toolPageAddress) {
        this.key = key;
        this.toolVectorAp = toolVectorAp;
        this.toolLinkPanel = toolLinkPanel;
        this.toolMenuPageCacheKey = toolMenuPageCacheKey;
        this.toolPageAddress = toolPageAddress;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToolVectorAp() {
        return toolVectorAp;
    }

    public String getToolLinkPanel() {
        return toolLinkPanel;
    }

    public String getToolMenuPageCacheKey() {
        return toolMenuPageCacheKey;
    }

    public String getToolPageAddress() {
        return toolPageAddress;
    }

    /**
     *   工具矢量化应用
     */
    private String toolVectorAp;

    /**
     * 触发工具的panel信息
     */
    private String toolLinkPanel;

    /**
     * 跳转到工具的页面缓存key
     */
    private String toolMenuPageCacheKey;

    /**
     * 跳转到工具的地址
     */
    private String toolPageAddress;
}
