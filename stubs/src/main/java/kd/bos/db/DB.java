// Stand-in for the platform's DB: runs SQL through JDBC on an in-memory H2 database per route name.
// A route's first use makes its tables of schema.sql beside this class, empty, as the other apps have them.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

/**
 * Each route here opens an in-memory H2 database in MySQL mode, named after the route, whose
 * tables come from schema.sql on first use and are dropped by reset; the platform's DB instead
 * runs statements on the database configured for the route.
 */
public class DB {

    private static final Set<String> MADE = new HashSet<>();

    private DB() {
    }

    /** Runs the query; fields are named by the lower-cased column labels. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        try (Connection con = connect(route);
             PreparedStatement ps = prepare(con, sql.getSql(), sql.params.toArray());
             ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            Field[] fields = new Field[md.getColumnCount()];
            DataType[] types = new DataType[fields.length];
            for (int i = 0; i < fields.length; i++) {
                types[i] = typeOf(md.getColumnType(i + 1));
                fields[i] = new Field(md.getColumnLabel(i + 1).toLowerCase(Locale.ROOT), types[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = types[i] == DataType.StringType ? rs.getString(i + 1)
                        : types[i] == DataType.DateType ? rs.getTimestamp(i + 1) : rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return Algo.create(algoKey).createDataSet(rows.iterator(), new RowMeta(fields));
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql.getSql() + "]", e);
        }
    }

    /** Runs a statement that returns no rows (DDL, insert, update, delete); gives the update count. */
    public static int execute(DBRoute route, String sql, Object... params) {
        try (Connection con = connect(route); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /** Empties every route's database; its tables are made again on its next use. */
    public static synchronized void reset() {
        for (String route : List.copyOf(MADE)) {
            execute(DBRoute.of(route), "drop all objects");
        }
        MADE.clear();
    }

    private static synchronized Connection connect(DBRoute route) throws SQLException {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:" + route.name.replaceAll("\\W", "_")
            + ";DB_CLOSE_DELAY=-1;MODE=MySQL;DATABASE_TO_LOWER=TRUE");
        if (MADE.add(route.name)) {
            try (Statement st = con.createStatement(); var in = DB.class.getResourceAsStream("schema.sql")) {
                // "-- route <name>" starts a route's statements, each ended by ";"
                for (String part : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).split("(?m)^-- route ")) {
                    String[] lines = part.split("\n", 2);
                    for (String sql : lines[0].trim().equals(route.name) ? lines[1].split(";") : new String[0]) {
                        if (!sql.isBlank()) {
                            st.execute(sql);
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return con;
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Date) ? new Timestamp(((Date) p).getTime()) : p);
        }
        return ps;
    }

    private static DataType typeOf(int sqlType) {
        switch (sqlType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
                return DataType.StringType;
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
                return DataType.IntegerType;
            case Types.BIGINT:
                return DataType.LongType;
            case Types.DECIMAL: case Types.NUMERIC: case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return DataType.BigDecimalType;
            case Types.BOOLEAN: case Types.BIT:
                return DataType.BooleanType;
            case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.DateType;
            default:
                return DataType.AnyType;
        }
    }
}
