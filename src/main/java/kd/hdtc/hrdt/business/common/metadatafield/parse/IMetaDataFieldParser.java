package kd.hdtc.hrdt.business.common.metadatafield.parse;

/**
 * 元数据字段配置解析器：一种有配置弹窗的字段类型一个
 */
public interface IMetaDataFieldParser {

    /**
     * 字段配置弹窗的表单编码
     */
    String getMetaDataNumber();

    /**
     * 由已保存的配置内容得到弹窗的 value 参数，无配置时为 null
     */
    Object parseItems(String content);

    /**
     * 由已保存的配置内容得到可读的配置说明，无配置时为空串
     */
    String parseAlias(String content);
}
