/*
 * Maps a field type string to a new parser for that type's configuration popup. Types without a
 * popup, and null, get null.
 */
package kd.hdtc.hrdt.business.common.metadatafield.parse;

import kd.hdtc.hrdt.business.common.metadatafield.parse.impl.BasedataFieldParser;
import kd.hdtc.hrdt.business.common.metadatafield.parse.impl.ComboFieldParser;
import kd.hdtc.hrdt.business.common.metadatafield.parse.impl.DecimalFieldParser;
import kd.hdtc.hrdt.business.common.metadatafield.parse.impl.TextFieldParser;

/**
 * 元数据字段配置解析器工厂
 */
public class MetaDataFieldParserFactory {

    private MetaDataFieldParserFactory() {
    }

    /**
     * 字段类型对应的解析器，该类型无配置弹窗时为 null
     */
    public static IMetaDataFieldParser getMetaDataFieldParser(String fieldType) {
        // Needed because a switch on a null String throws NullPointerException.
        if (fieldType == null) {
            return null;
        }
        // The four cases are exactly the types that FieldTypeEnum flags as having extension
        // config. Matching is case-sensitive, and each call returns a new parser.
        switch (fieldType) {
            case "ComboField":
                return new ComboFieldParser();
            case "BasedataField":
                return new BasedataFieldParser();
            case "DecimalField":
                return new DecimalFieldParser();
            case "TextField":
                return new TextFieldParser();
            default:
                return null;
        }
    }
}
