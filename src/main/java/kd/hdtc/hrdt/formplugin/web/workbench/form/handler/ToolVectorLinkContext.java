/*
 * Indexes a list of ToolVectorLinkBo items so callers can look up a tool's vector app, panel, page
 * cache key or address by business key. It also converts between a key and a callback action id of
 * the form action_ plus the key. Exact-key lookups go through a map built once in the constructor,
 * while reverse lookups by vector app or by key prefix scan the list in order.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form.handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description  在点单触发工具打开的工作项上下文
 */
public class ToolVectorLinkContext {
    private List<ToolVectorLinkBo> linkItems;
    public static String actionPrefix = "action_";
    private Map<String, ToolVectorLinkBo> linkMap = new HashMap<>(4);

    public ToolVectorLinkContext(List<ToolVectorLinkBo> linkItems) {
        this.linkItems = linkItems;
        if(CollectionUtils.isNotEmpty(linkItems)){
             // When two items share a key, the merge function keeps the later one, so no
             // duplicate-key exception is thrown; with a null or empty list the map stays empty
             // and every by-key lookup returns null.
             linkMap = linkItems.stream().collect(Collectors.toMap(ToolVectorLinkBo::getKey, data -> data, (v1, v2) -> v2));
        }

    }

    public Set<String> getKeys() {
        if(CollectionUtils.isNotEmpty(linkItems)){
            return linkItems.stream().map(ToolVectorLinkBo::getKey).collect(Collectors.toSet());
        }
        // Returns null, not an empty set, when there are no items, so callers must check for null.
        return null;
    }

    public Set<String> getToolVectorAps(){
        if(CollectionUtils.isNotEmpty(linkItems)){
            return linkItems.stream().map(ToolVectorLinkBo::getToolVectorAp).collect(Collectors.toSet());
        }
        return null;
    }

    public String getLinkPrefixByKey(String opKey){
        ToolVectorLinkBo bo = linkMap.get(opKey);
        return bo == null ? null : bo.getKey();
    }

    public String getToolVectorApByKey(String opKey){
        ToolVectorLinkBo bo = linkMap.get(opKey);
        return bo == null ? null : bo.getToolVectorAp();
    }

    public String getToolLinkPanelByKey(String opKey){
        ToolVectorLinkBo bo = linkMap.get(opKey);
        return bo == null ? null : bo.getToolLinkPanel();
    }

    public String getCallBackActionIdByKey(String opKey){
        return actionPrefix + opKey;
    }

    public String getKeyByActionId(String action){
        if(HRStringUtils.isEmpty(action)){
            return "";
        }
        // Example: action_save gives save; the length check makes the bare prefix action_ return
        // an empty string rather than an empty key.
        if(action.length() > actionPrefix.length() && action.startsWith(actionPrefix)){
            return action.substring(actionPrefix.length());
        }
        return "";
    }

    public String getToolMenuPageCacheKeyByKey(String opKey){
        ToolVectorLinkBo bo = linkMap.get(opKey);
        return bo == null ? null : bo.getToolMenuPageCacheKey();
    }

    public String getToolPageAddressByKey(String opKey){
        ToolVectorLinkBo bo = linkMap.get(opKey);
        return bo == null ? null : bo.getToolPageAddress();
    }

    public String getKeyByToolVectorAp(String ap){
        if(HRStringUtils.isNotEmpty(ap) && CollectionUtils.isNotEmpty(linkItems)){
            for(ToolVectorLinkBo bo : linkItems){
                // Matching ignores case and the first item in list order wins; no match gives an
                // empty string, not null.
                if(HRStringUtils.equalsIgnoreCase(bo.getToolVectorAp(), ap)){
                    return bo.getKey();
                }
            }
        }
        return "";
    }

    public String getKeyByStart(String opKey){
        if(HRStringUtils.isNotEmpty(opKey) && CollectionUtils.isNotEmpty(linkItems)){
            for(ToolVectorLinkBo bo : linkItems){
                // Returns the first listed key that opKey starts with, so with keys ab and abc,
                // opKey abcd yields whichever of the two comes first in the list.
                if(opKey.startsWith(bo.getKey())){
                    return bo.getKey();
                }
            }
        }
        return "";
    }
}
