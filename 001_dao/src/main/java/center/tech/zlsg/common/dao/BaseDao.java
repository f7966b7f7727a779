/*
 * Builds parameterised INSERT and UPDATE statement texts from a table name and a column list,
 * backtick-quoting each name and leaving one ? placeholder per column for the caller to bind in
 * the same order.
 */
package center.tech.zlsg.common.dao;

public class BaseDao {

    // INSERT INTO `table` (`a`, `b`) VALUES (?, ?)
    protected String sqlInsert(String table, String[] columns) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : columns) {
            // The first column gets no leading comma, so {"a","b"} yields `a`, `b`; an empty array
            // yields empty lists.
            names.append(names.length() > 0 ? ", `" : "`").append(column).append('`');
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        return "INSERT INTO `" + table + "` (" + names + ") VALUES (" + marks + ")";
    }

    // UPDATE `table` SET `a`=?, `b`=?
    protected String sqlUpdate(String table, String[] columns) {
        StringBuilder sets = new StringBuilder();
        for (String column : columns) {
            sets.append(sets.length() > 0 ? ", `" : "`").append(column).append("`=?");
        }
        // No WHERE clause is added; any WHERE placeholders the caller appends come after the
        // column ones.
        return "UPDATE `" + table + "` SET " + sets;
    }
}
