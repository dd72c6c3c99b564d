/*
 * Prints query results the way the result viewer shows them. The static execute method prepares a
 * statement as a script, executes it and, when it returns rows, feeds them through a new instance:
 * fetchStart prints the column labels, fetchRow prints each row and counts it, and fetchEnd prints
 * the total. When the statement returns no result set, the update count is printed instead.
 */
package com.renranex.dbeaver.ent.examples;

import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.exec.DBCAttributeMetaData;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatementType;

/**
 * What the host's result viewer shows, printed: the columns and rows of a result set.
 */
class ExampleOutput implements DBDDataReceiver {

    private final String indent;
    /**
     * Counts rows for this instance, so each result set gets a fresh counter.
     */
    private long rows;

    ExampleOutput(String indent) {
        this.indent = indent;
    }

    /**
     * Prepares, executes and prints one query or command in the session, as the SQL editor does.
     */
    static void execute(DBCSession session, String text) throws DBCException {
        System.out.println("run " + text);
        // The statement is closed when printing ends, even on error.
        try (DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, text, false, false, false)) {
            // true means a result set; false prints how many rows were changed.
            if (statement.executeStatement()) {
                try (DBCResultSet resultSet = statement.openResultSet()) {
                    ExampleOutput output = new ExampleOutput("  ");
                    output.fetchStart(session, resultSet, 0, 0);
                    while (resultSet.nextRow()) {
                        output.fetchRow(session, resultSet);
                    }
                    output.fetchEnd(session, resultSet);
                }
            } else {
                // Printed only when the statement produced no result set.
                System.out.println("  updated " + statement.getUpdateRowCount());
            }
        }
    }

    @Override
    public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
        StringBuilder columns = new StringBuilder();
        for (DBCAttributeMetaData attribute : resultSet.getMeta().getAttributes()) {
            columns.append(columns.length() == 0 ? "" : " | ").append(attribute.getLabel());
        }
        System.out.println(indent + "columns " + columns);
    }

    @Override
    public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
        StringBuilder row = new StringBuilder();
        // The column count is read again from the metadata for each row.
        int count = resultSet.getMeta().getAttributes().size();
        for (int i = 0; i < count; i++) {
            // Values are appended as raw objects through their string form, so a null value prints
            // "null".
            row.append(i == 0 ? "" : " | ").append(resultSet.getAttributeValue(i));
        }
        rows++;
        System.out.println(indent + "row " + row);
    }

    @Override
    public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
        // Prints the number of rows counted by this receiver.
        System.out.println(indent + "rows " + rows);
    }

    @Override
    public void close() {
    }
}
