// Stand-in for the platform's DBRoute: names the database a statement runs on.
package kd.bos.db;

public class DBRoute {

    final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
