// Stand-in host: a form's metadata as read from metadata/<number>.json on the classpath
// (see design: number, name, type, parent, plugins, listPlugins, fields, entries, controls).
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class FormMeta {
    public String number;
    public String name;
    public String type;
    public String parent;
    public final List<String> plugins = new ArrayList<>();
    public final List<String> listPlugins = new ArrayList<>();
    /** Control key to kind, for the controls that are not fields. */
    public final Map<String, String> controls = new LinkedHashMap<>();
    /** Every field key (entries' fields too) to its type as written ("text", "basedata:x", ...). */
    public final Map<String, String> fieldTypes = new LinkedHashMap<>();
    /** Field key to its entry key, for the fields of entries. */
    public final Map<String, String> fieldEntry = new LinkedHashMap<>();
    /** A list's quick filter columns (field paths), from "filters". */
    public final List<String> filters = new ArrayList<>();
    /** Operation key to its type, from "operations" ("donothing": the plug-ins do the work); by default the key. */
    public final Map<String, String> operations = new LinkedHashMap<>();
    /** Operation key to the operation plug-ins that run on its data, from an operation's "plugins". */
    public final Map<String, List<String>> operationPlugins = new LinkedHashMap<>();
    /** A list's entry whose rows it shows one per list row, from "listEntry" (null: one row per record). */
    public String listEntry;
    /** A list's filter schemes, from "filterSchemes": scheme id to its conditions, each [field, operator, value]. */
    public final Map<String, List<List<Object>>> filterSchemes = new LinkedHashMap<>();
    public MainEntityType entityType;
}
