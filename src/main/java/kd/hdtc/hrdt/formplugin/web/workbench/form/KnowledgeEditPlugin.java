/*
 * Edit plugin for the knowledge base page; its only override calls the parent's beforeDoOperation
 * and adds no behaviour.
 */
package kd.hdtc.hrdt.formplugin.web.workbench.form;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;

/**
 * @Description: 知识库编辑页
 */
public class KnowledgeEditPlugin extends HDTCDataBaseEdit {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }
}
