/*
 * Exports business modelling records as downloadable files. Both public methods first resolve ids
 * to records through loadRecords, return false when none are found, then write a temp file and
 * pass its URI to view.download. The code package is a zip with one JSON entry per record, built
 * by buildCodePackage. The rollback script is SQL text built from the same per-ability result
 * text, which ToolResultBo parses into created data and created forms. An IOException is logged
 * and reported as false.
 */
package kd.hdtc.hrdt.business.application.service.extendplatform.base.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdt.business.application.service.extendplatform.base.IBizModelRecordApplicationService;
import kd.hdtc.hrdt.business.common.ServiceFactory;
import kd.hdtc.hrdt.business.domain.extendplatform.base.IBizModelRecordDomainService;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultDataBo;
import kd.hdtc.hrdt.business.domain.extendplatform.base.model.ToolResultDynBo;
import kd.hdtc.hrdt.common.util.HRDyObjectUtils;

/**
 * 业务建模记录应用服务实现：下载代码包与回滚脚本
 */
public class BizModelRecordApplicationServiceImpl implements IBizModelRecordApplicationService {

    private static final Log LOG = LogFactory.getLog(BizModelRecordApplicationServiceImpl.class);

    /**
     * Resolved once per instance; loadRecords reads every record through it.
     */
    private final IBizModelRecordDomainService bizModelRecordDomainService =
        ServiceFactory.getService(IBizModelRecordDomainService.class);

    @Override
    public boolean downloadRecordByIds(List<?> ids, IFormView view) {
        List<DynamicObject> records = loadRecords(ids);
        if (records.isEmpty()) {
            return false;
        }
        try {
            Path file = Files.createTempFile("hrdt_codepackage_", ".zip");
            // try-with-resources closes the zip before download is called, so the archive is
            // complete when the view serves it.
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
                for (DynamicObject record : records) {
                    // The entry name joins the model number and the record key, so model hr01 with
                    // record 123 gives hr01_123.json. The key keeps names distinct when two
                    // records share a model.
                    zip.putNextEntry(new ZipEntry(record.getString("bizmodel.number") + "_" + record.getPkValue() + ".json"));
                    zip.write(buildCodePackage(record).toJSONString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            view.download(file.toUri().toString());
            return true;
        } catch (IOException e) {
            // Only the message is logged; returning false tells the caller that nothing was
            // downloaded.
            LOG.error("【HRDT】download failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean downloadRollbackStrByIds(List<?> ids, IFormView view) {
        List<DynamicObject> records = loadRecords(ids);
        if (records.isEmpty()) {
            return false;
        }
        // One script collects every record, in the order of ids.
        StringBuilder script = new StringBuilder();
        for (DynamicObject record : records) {
            DynamicObjectCollection rows = record.getDynamicObjectCollection("entryentity");
            // 后执行的能力先回滚
            for (int index = rows.size() - 1; index >= 0; index--) {
                DynamicObject row = rows.get(index);
                // result is the big text holding the ability's tool output. It is parsed twice,
                // once for created data and once for created forms.
                String result = HRDyObjectUtils.getBigText(row, "result");
                // Each ability gets a SQL comment header with the model number and ability name,
                // for example "-- hr01 Create form".
                script.append("-- ").append(record.getString("bizmodel.number")).append(' ')
                    .append(row.getString("ability.name")).append('\n');
                for (ToolResultDataBo data : ToolResultBo.analysisJsonToData(result)) {
                    MainEntityType entityType = MetadataServiceHelper.getDataEntityType(data.getNumber());
                    // Entities with no table alias, and data with no ids, produce no DELETE
                    // because no statement can be formed.
                    if (StringUtils.isBlank(entityType.getAlias()) || data.getIds().isEmpty()) {
                        continue;
                    }
                    // The key column defaults to fid when the entity has no primary key or its key
                    // has no alias.
                    String pkAlias = entityType.getPrimaryKey() == null || StringUtils.isBlank(entityType.getPrimaryKey().getAlias())
                        ? "fid" : entityType.getPrimaryKey().getAlias();
                    // For alias t_x, key fid and ids [1,2], this appends "DELETE FROM t_x WHERE
                    // fid IN (1,2);". The ids are joined as they are, with commas.
                    script.append("DELETE FROM ").append(entityType.getAlias()).append(" WHERE ").append(pkAlias)
                        .append(" IN (").append(StringUtils.join(data.getIds().toArray(), ",")).append(");\n");
                }
                for (ToolResultDynBo meta : ToolResultBo.analysisJsonToMeta(result)) {
                    // Created forms are not removed by SQL; each one is only listed as a comment
                    // line for manual removal.
                    script.append("-- form ").append(meta.getNumber()).append(": delete it in the form designer\n");
                }
            }
        }
        try {
            Path file = Files.createTempFile("hrdt_rollback_", ".sql");
            // The stream is closed before download, so all bytes are flushed to the file.
            try (OutputStream out = Files.newOutputStream(file)) {
                out.write(script.toString().getBytes(StandardCharsets.UTF_8));
            }
            view.download(file.toUri().toString());
            return true;
        } catch (IOException e) {
            LOG.error("【HRDT】download failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Resolves ids in their given order, skipping null ids and ids with no record; a null list
     * gives an empty list. Each id is parsed from its string form, so a non-numeric id throws
     * NumberFormatException.
     */
    private List<DynamicObject> loadRecords(List<?> ids) {
        List<DynamicObject> records = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                DynamicObject record = id == null ? null
                    : bizModelRecordDomainService.getBizModelRecordById(Long.valueOf(String.valueOf(id)));
                if (record != null) {
                    records.add(record);
                }
            }
        }
        return records;
    }

    /**
     * 一条建模记录的代码包：各能力创建的表单（编码、名称、继承的表单、表、字段）与数据（实体、表、id）
     */
    private static JSONObject buildCodePackage(DynamicObject record) {
        JSONObject pack = new JSONObject();
        pack.put("bizmodel", record.getString("bizmodel.number"));
        JSONArray abilities = new JSONArray();
        // One ability object per entry row, in row order; unlike the rollback script, there is no
        // reversal here.
        for (DynamicObject row : record.getDynamicObjectCollection("entryentity")) {
            String result = HRDyObjectUtils.getBigText(row, "result");
            JSONObject ability = new JSONObject();
            ability.put("ability", row.getString("ability.number"));
            JSONArray metas = new JSONArray();
            for (ToolResultDynBo meta : ToolResultBo.analysisJsonToMeta(result)) {
                MainEntityType entityType = MetadataServiceHelper.getDataEntityType(meta.getNumber());
                JSONObject form = new JSONObject();
                form.put("number", meta.getNumber());
                // name is null when the entity has no display name.
                form.put("name", entityType.getDisplayName() == null ? null : entityType.getDisplayName().getLocaleValue());
                form.put("parent", entityType.getInheritPath());
                form.put("table", entityType.getAlias());
                JSONArray fields = new JSONArray();
                // fields lists the name of every property the entity type holds.
                entityType.getProperties().forEach(property -> fields.add(property.getName()));
                form.put("fields", fields);
                metas.add(form);
            }
            ability.put("meta", metas);
            JSONArray datas = new JSONArray();
            for (ToolResultDataBo data : ToolResultBo.analysisJsonToData(result)) {
                JSONObject item = new JSONObject();
                item.put("number", data.getNumber());
                // The table alias is looked up per data item. The result has a shape such as
                // {"number":"x","table":"t_x","ids":[1,2]}.
                item.put("table", MetadataServiceHelper.getDataEntityType(data.getNumber()).getAlias());
                item.put("ids", data.getIds());
                datas.add(item);
            }
            ability.put("data", datas);
            abilities.add(ability);
        }
        pack.put("abilities", abilities);
        return pack;
    }
}
