/*
 * Carries one ability of a business model to the client. getAbilitiesByBizModel fills it from an
 * hrdt_bizmodelability row and sets the tool addresses and the knowledge link whatever the
 * ability's type.
 */
package kd.hdtc.hrdt.business.application.service.extendplatform.base.model;

/**
 * 业务模型能力项：id 为能力所指工具或知识的 id
 */
public class BizModelAbilityBo {

    /**
     * When type is "knowledge", this holds the knowledge id; for any other type value, it holds
     * the tool id.
     */
    private String id;
    private String number;
    private String name;
    private String description;
    /**
     * tool 或 knowledge
     */
    private String type;
    /**
     * toolpageaddr and formtoolpageaddr come from the linked tool, and knowledgelink comes from
     * the linked knowledge.
     */
    private String toolpageaddr;
    private String formtoolpageaddr;
    private String knowledgelink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToolpageaddr() {
        return toolpageaddr;
    }

    public void setToolpageaddr(String toolpageaddr) {
        this.toolpageaddr = toolpageaddr;
    }

    public String getFormtoolpageaddr() {
        return formtoolpageaddr;
    }

    public void setFormtoolpageaddr(String formtoolpageaddr) {
        this.formtoolpageaddr = formtoolpageaddr;
    }

    public String getKnowledgelink() {
        return knowledgelink;
    }

    public void setKnowledgelink(String knowledgelink) {
        this.knowledgelink = knowledgelink;
    }
}
