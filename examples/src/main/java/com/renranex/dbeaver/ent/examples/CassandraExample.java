/*
 * Connects to a Cassandra server as the host would and exercises the data source from the command
 * line. start builds a connection configuration from the arguments, connects through the
 * registered driver, and then works in a fixed order: set the default keyspace, run statements,
 * refresh and print the object tree, edit and read a table, and search names. Once the connection
 * succeeds, the dataSource field is set and every helper reads it, while one monitor instance goes
 * to every model call. Result rows from statements and table reads go to the inner Rows receiver,
 * which resolves one value handler per column in fetchStart and reuses them in fetchRow.
 */
package com.renranex.dbeaver.ent.examples;

import com.renranex.dbeaver.ent.cassandra.CasConstants;
import com.renranex.dbeaver.ent.cassandra.model.CasAggregate;
import com.renranex.dbeaver.ent.cassandra.model.CasDataSource;
import com.renranex.dbeaver.ent.cassandra.model.CasFunction;
import com.renranex.dbeaver.ent.cassandra.model.CasHost;
import com.renranex.dbeaver.ent.cassandra.model.CasKeyspace;
import com.renranex.dbeaver.ent.cassandra.model.CasMView;
import com.renranex.dbeaver.ent.cassandra.model.CasTable;
import com.renranex.dbeaver.ent.cassandra.model.CasTableBase;
import com.renranex.dbeaver.ent.cassandra.model.CasTableColumn;
import com.renranex.dbeaver.ent.cassandra.model.CasTableIndex;
import com.renranex.dbeaver.ent.cassandra.model.CasTableKey;
import com.renranex.dbeaver.ent.cassandra.model.CasUserType;
import com.renranex.dbeaver.ent.cassandra.model.CasUserTypeAttribute;
import com.renranex.dbeaver.ent.cassandra.views.CasQueryTracePanel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.DBPScriptObject;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.data.DBDAttributeConstraint;
import org.renranex.dbeaver.model.data.DBDCollection;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.exec.DBCAttributeMetaData;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatementType;
import org.renranex.dbeaver.model.impl.AbstractExecutionSource;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.model.struct.DBSDataManipulator;
import org.renranex.dbeaver.model.struct.DBSObjectReference;
import org.renranex.dbeaver.model.struct.DBSStructureAssistant;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.model.struct.rdb.DBSTableIndex;
import org.renranex.dbeaver.registry.DataSourceDescriptor;
import org.renranex.dbeaver.registry.DataSourceProviderRegistry;
import org.renranex.dbeaver.ui.controls.resultset.ResultSetModel;
import org.renranex.utils.CommonUtils;

/**
 * Does the host's part for the Cassandra plug-in: connects through the registered provider, changes the
 * default keyspace when asked, runs each given CQL statement (printing its rows through the value handlers and
 * its warnings), prints the object tree with DDL text, edits and reads a table through the data manipulator and
 * searches objects by a name mask.
 * <p>
 * Arguments: --host H --port P [--keyspace K] [--user U --password X] [--ssl true] [--keepalive SECONDS]
 * [--default K] [--timeout SECONDS] [--run CQL]... [--cancel CQL] [--browse K]... [--table [K.]T]
 * [--insert "c=v,c=v"] [--update "c=v;key=v"] [--delete "key=v"] [--filter "c OP v"]... [--order "c [desc]"]...
 * [--offset N] [--limit N] [--search MASK]
 * <p>
 * With --screens CQL it runs the query as the result viewer does and shows the query trace panel of its
 * result in the program's window instead; --stay S keeps it open S seconds.
 */
public class CassandraExample implements IApplication {

    /**
     * Splits a filter argument into column, operator and value text; for "age >= 30" the groups
     * are "age", ">=" and "30". "<=" and ">=" come before "<" and ">" in the alternation, so
     * "a<=5" yields operator "<=" and value "5" rather than "<" and "=5".
     */
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*(=|<=|>=|<|>)\\s*(.*)");

    /**
     * Passed to every connection, session and model call in this class, including those made from
     * the Rows receiver.
     */
    private final DBRProgressMonitor monitor = new VoidProgressMonitor();
    /**
     * Set in start only after the connection succeeds, so no helper below may run before that
     * point.
     */
    private CasDataSource dataSource;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // get returns the first value given for a name, and null when the name is absent; getAll
        // keeps every value of a repeated name in order, as used for run, browse, filter and
        // order.
        ExampleArguments args = new ExampleArguments(context);
        // Options that are not given reach the configuration as null.
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(args.get("host"));
        configuration.setHostPort(args.get("port"));
        configuration.setDatabaseName(args.get("keyspace"));
        configuration.setUserName(args.get("user"));
        configuration.setUserPassword(args.get("password"));
        configuration.setProperty(CasConstants.PROP_USE_SSL, args.get("ssl"));
        // Parsed only when present; a value that is not a number throws NumberFormatException out
        // of start.
        if (args.get("keepalive") != null) {
            configuration.setKeepAliveInterval(Integer.parseInt(args.get("keepalive")));
        }
        // The driver is looked up by its id in the provider registry, and the descriptor pairs it
        // with this configuration.
        DataSourceDescriptor container = new DataSourceDescriptor("cassandra-example", "Cassandra example",
            DataSourceProviderRegistry.findDriver("cassandra"), configuration);
        // A failed connection is printed and the application still ends with EXIT_OK; this happens
        // before the try/finally, so there is nothing to disconnect.
        try {
            container.connect(monitor);
        } catch (DBException e) {
            System.out.println("error " + e.getMessage());
            return IApplication.EXIT_OK;
        }
        try {
            // The cast needs the driver's data source to be a CasDataSource; every helper relies
            // on that type.
            dataSource = (CasDataSource) container.getDataSource();
            DBPDataSourceInfo info = dataSource.getInfo();
            System.out.println("url " + configuration.getUrl());
            System.out.println("server " + info.getDatabaseProductName() + " " + info.getDatabaseProductVersion());
            System.out.println("driver " + info.getDriverName() + " " + info.getDriverVersion());
            // Returns early, but the finally block below still disconnects.
            if (args.get("screens") != null) {
                showTracePanel(args);
                return IApplication.EXIT_OK;
            }
            // The keyspace is looked up by name and set before any statement runs and before
            // printTree, which marks it with "(default)".
            if (args.get("default") != null) {
                dataSource.setDefaultObject(monitor, dataSource.getChild(monitor, args.get("default")));
            }
            System.out.println("default " + (dataSource.getDefaultObject() == null ? "none" : dataSource.getDefaultObject().getName()));
            // 0 when absent; the same timeout goes to each statement.
            int timeout = args.get("timeout") == null ? 0 : Integer.parseInt(args.get("timeout"));
            // Statements run in argument order; run catches DBException itself, so a failing
            // statement does not stop the ones after it.
            for (String text : args.getAll("run")) {
                run(text, timeout, false);
            }
            // The statement to cancel runs after all --run statements.
            if (args.get("cancel") != null) {
                run(args.get("cancel"), timeout, true);
            }
            // the navigator reads the tree again after statements ran
            dataSource.refreshObject(monitor);
            // Only keyspaces named by --browse get their contents printed; with no --browse the
            // names alone are listed.
            printTree(args.getAll("browse"));
            if (args.get("table") != null) {
                editAndRead(args);
            }
            if (args.get("search") != null) {
                // The structure assistant is obtained as an adapter of the data source; the search
                // covers its auto-complete object types with no parent object, and each match
                // prints as type, container and name.
                DBSStructureAssistant assistant = (DBSStructureAssistant) dataSource.getAdapter(DBSStructureAssistant.class);
                for (DBSObjectReference ref : assistant.findObjectsByMask(monitor, null, assistant.getAutoCompleteObjectTypes(),
                    args.get("search"), false, true, 100)) {
                    System.out.println("found " + ref.getObjectType().getTypeName() + " " + ref.getContainer().getName() + "." + ref.getName());
                }
            }
        } finally {
            // Runs on every path after a successful connect, including the --screens return and
            // exceptions thrown by the helpers.
            container.disconnect();
        }
        return IApplication.EXIT_OK;
    }

    /**
     * Reads the query's result as the result viewer does, keeping its trace in the viewer's model, then
     * shows the query trace panel on it.
     */
    private void showTracePanel(ExampleArguments args) throws DBException {
        // Created outside the session so that it keeps the trace after the result set and session
        // are closed.
        ResultSetModel model = new ResultSetModel();
        try (DBCSession session = dataSource.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "Run");
             DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, args.get("screens"), false, false, false)) {
            // The boolean result is not checked; a result set is opened in every case.
            statement.executeStatement();
            try (DBCResultSet resultSet = statement.openResultSet()) {
                while (resultSet.nextRow()) {
                    // the viewer reads every row
                }
                // readTrace runs only after the last row has been read, while the result set is
                // still open.
                model.readTrace(resultSet);
            }
        }
        // The callback receives the program's window and builds the panel there.
        ExampleScreens.show(args, window -> {
            CasQueryTracePanel panel = new CasQueryTracePanel();
            ExamplePanelView view = ExampleScreens.showPanelView(window, panel.getPanelTitle());
            // The panel gets a nested supplier whose inner call returns the model filled above.
            panel.createContents(() -> () -> model, view.getPlaceholder());
            panel.activatePanel();
            // Prints what the panel view shows.
            ExampleScreens.printPanelView(view);
        });
    }

    /**
     * Runs one statement as the SQL editor does, with a timeout; when asked, cancels it from another thread as
     * the editor's cancel button does.
     */
    private void run(String text, int timeout, boolean cancel) {
        // Printed before execution, so an error line that follows belongs to this statement.
        System.out.println((cancel ? "cancel " : "run ") + text);
        // Each statement gets its own session; try-with-resources closes the statement and then
        // the session, even when execution throws.
        try (DBCSession session = dataSource.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "Run");
             DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, text, false, false, false)) {
            // 0 is passed when no --timeout was given.
            statement.setStatementTimeout(timeout);
            if (cancel) {
                // Started before executeStatement so that, after 500 ms, cancelBlock reaches the
                // statement while this thread is still blocked executing it; failures in that
                // thread are printed, not rethrown.
                Thread canceler = new Thread(() -> {
                    try {
                        Thread.sleep(500);
                        statement.cancelBlock();
                    } catch (Exception e) {
                        System.out.println("  cancel failed " + e);
                    }
                });
                canceler.start();
            }
            // true means the statement produced a result set, whose rows are printed; false prints
            // "done".
            if (statement.executeStatement()) {
                try (DBCResultSet resultSet = statement.openResultSet()) {
                    Rows rows = new Rows("  ");
                    // Offset 0 and row limit 0 are passed to the receiver, which ignores both.
                    rows.fetchStart(session, resultSet, 0, 0);
                    while (resultSet.nextRow()) {
                        rows.fetchRow(session, resultSet);
                    }
                    rows.fetchEnd(session, resultSet);
                }
            } else {
                System.out.println("  done");
            }
            // Read after execution; a null or empty array prints nothing.
            Throwable[] warnings = statement.getStatementWarnings();
            for (int i = 0; warnings != null && i < warnings.length; i++) {
                System.out.println("  warning " + warnings[i].getMessage());
            }
        } catch (DBException e) {
            // Falls back to the cause when the exception carries no message.
            System.out.println("  error " + (e.getMessage() == null ? e.getCause() : e.getMessage()));
        }
    }

    private void printTree(List<String> browse) throws DBException {
        // Prints the data source's term for the keyspace object type.
        System.out.println(dataSource.getObjectTypeTerm("en", "keyspace", true));
        // Every keyspace is listed; only those in browse continue past the check below.
        for (CasKeyspace keyspace : dataSource.getKeyspaces()) {
            // The default is matched by reference against the data source's default object.
            System.out.println("keyspace " + keyspace.getName() + (keyspace == dataSource.getDefaultObject() ? " (default)" : ""));
            if (!browse.contains(keyspace.getName())) {
                continue;
            }
            System.out.println("  durable " + keyspace.isDurableWrites() + " replication " + keyspace.getReplicationStrategy());
            printDDL(keyspace, "  ");
            for (CasTable table : keyspace.getTables(monitor)) {
                // The description follows " -- " only when it is not empty.
                System.out.println("  table " + table.getName() + (CommonUtils.isEmpty(table.getDescription()) ? "" : " -- " + table.getDescription()));
                printColumns(table);
                // Each key prints its columns joined by ", ", for example "key pk (id, day)".
                for (CasTableKey key : table.getConstraints(monitor)) {
                    StringBuilder columns = new StringBuilder();
                    for (CasTableKey.KeyColumn column : key.getAttributeReferences(monitor)) {
                        columns.append(columns.length() == 0 ? "" : ", ").append(column.getName());
                    }
                    System.out.println("    key " + key.getName() + " (" + columns + ")");
                }
                for (DBSTableIndex index : table.getIndexes(monitor)) {
                    // The cast gives access to the index's query text.
                    System.out.println("    index " + index.getName() + ": " + ((CasTableIndex) index).getQuery());
                }
                printDDL(table, "    ");
            }
            for (CasMView view : keyspace.getMaterializedViews(monitor)) {
                System.out.println("  view " + view.getName() + " view=" + view.isView());
                printColumns(view);
                printDDL(view, "    ");
            }
            for (CasUserType type : keyspace.getUserTypes(monitor)) {
                System.out.println("  type " + type.getName() + " " + type.getDataKind());
                for (CasUserTypeAttribute attribute : type.getAttributes(monitor)) {
                    System.out.println("    attribute " + attribute.getOrdinalPosition() + " " + attribute.getName() + " " + attribute.getTypeName()
                        + " " + attribute.getDataKind());
                }
                printDDL(type, "    ");
            }
            for (CasFunction function : keyspace.getFunctions(monitor)) {
                System.out.println("  function " + function.getSignature() + " " + function.getLanguage() + " returns " + function.getReturnType()
                    + " arguments " + function.getArgumentTypes());
                printDDL(function, "    ");
            }
            for (CasAggregate aggregate : keyspace.getAggregates(monitor)) {
                System.out.println("  aggregate " + aggregate.getSignature() + " returns " + aggregate.getReturnType() + " state "
                    + aggregate.getStateType());
            }
        }
        // Hosts are printed after all keyspaces, whatever --browse holds.
        for (CasHost host : dataSource.getHosts(monitor)) {
            System.out.println("host " + host.getName() + " " + host.getDatacenter() + " " + host.getRack() + " " + host.getCassandraVersion());
        }
    }

    /**
     * Takes the common base type so that tables and materialized views share it; "user type" is
     * appended when the column has a data type object.
     */
    private void printColumns(CasTableBase table) throws DBException {
        for (CasTableColumn column : table.getAttributes(monitor)) {
            // the type name resolved as the SQL editor resolves typed names
            System.out.println("    column " + column.getOrdinalPosition() + " " + column.getName() + " " + column.getFullTypeName() + " "
                + dataSource.resolveDataKind(column.getTypeName(), column.getTypeID()) + (column.getDataType() == null ? "" : " user type"));
        }
    }

    /**
     * Trimming drops blank lines at both ends before the text is split into lines, and each line
     * is printed with the indent and a "ddl" prefix.
     */
    private void printDDL(DBPScriptObject object, String indent) throws DBException {
        for (String line : object.getObjectDefinitionText(monitor).trim().split("\n")) {
            System.out.println(indent + "ddl " + line);
        }
    }

    /**
     * Inserts, updates and deletes rows of a table through its data manipulator, then reads it with the filter,
     * order and page given, as the result viewer does.
     */
    private void editAndRead(ExampleArguments args) throws DBException {
        // For "users" there is no dot, so dot is -1, the default keyspace is used and substring(0)
        // is the whole name; for "ks.users" the keyspace is "ks" and the table is "users".
        String name = args.get("table");
        int dot = name.indexOf('.');
        CasKeyspace keyspace = dot < 0 ? dataSource.getDefaultObject() : dataSource.getKeyspace(name.substring(0, dot));
        CasTable table = keyspace.getChild(monitor, name.substring(dot + 1));
        try (DBCSession session = dataSource.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "Edit")) {
            // The table serves both as the data container and as the controller of the execution
            // source.
            DBCExecutionSource source = new AbstractExecutionSource(table, session.getExecutionContext(), table);
            // Shared by every edit: parseValues appends values in the same order as the columns it
            // returns, and execute clears the list after each batch.
            List<Object> values = new ArrayList<>();
            if (args.get("insert") != null) {
                DBSAttributeBase[] attributes = parseValues(session, table, args.get("insert"), values);
                execute(session, table.insertData(session, attributes, null, source), values, "inserted");
            }
            if (args.get("update") != null) {
                // "name=Ann;id=7" puts Ann and then 7 into values, matching the update columns
                // followed by the key columns.
                String[] parts = args.get("update").split(";");
                DBSAttributeBase[] updateAttributes = parseValues(session, table, parts[0], values);
                DBSAttributeBase[] keyAttributes = parseValues(session, table, parts[1], values);
                execute(session, table.updateData(session, updateAttributes, keyAttributes, null, source), values, "updated");
            }
            if (args.get("delete") != null) {
                DBSAttributeBase[] keyAttributes = parseValues(session, table, args.get("delete"), values);
                execute(session, table.deleteData(session, keyAttributes, source), values, "deleted");
            }
            DBDDataFilter filter = new DBDDataFilter();
            // Each --filter becomes one constraint on the named column, with its value converted
            // by the column's value handler.
            for (String condition : args.getAll("filter")) {
                Matcher matcher = CONDITION.matcher(condition);
                if (!matcher.matches()) {
                    throw new DBException("Bad filter: " + condition);
                }
                DBDAttributeConstraint constraint = new DBDAttributeConstraint(table.getAttribute(monitor, matcher.group(1)));
                constraint.setCondition(matcher.group(2), toValue(session, constraint.getAttribute(), matcher.group(3)));
                filter.getConstraints().add(constraint);
            }
            List<String> order = args.getAll("order");
            // Positions start at 1 in argument order; "name desc" sorts descending, and any other
            // second word, or none, sorts ascending.
            for (int i = 0; i < order.size(); i++) {
                String[] parts = order.get(i).split(" ");
                DBDAttributeConstraint constraint = new DBDAttributeConstraint(table.getAttribute(monitor, parts[0]));
                constraint.setOrder(i + 1, parts.length > 1 && parts[1].equalsIgnoreCase("desc"));
                filter.getConstraints().add(constraint);
            }
            // Both default to 0 when not given.
            long offset = args.get("offset") == null ? 0 : Long.parseLong(args.get("offset"));
            long limit = args.get("limit") == null ? 0 : Long.parseLong(args.get("limit"));
            // The count uses the same filter as the read below.
            System.out.println("count " + table.countData(source, session, filter));
            System.out.println("read " + table.getFullyQualifiedName(DBPEvaluationContext.DML) + " offset " + offset + " limit " + limit);
            // Rows prints the fetched rows, and the query text the read produced is printed after
            // them.
            String query = table.readData(source, session, new Rows("  "), filter, offset, limit, 0).getQueryText();
            System.out.println("  query " + query);
        } catch (DBException e) {
            System.out.println("  error " + e.getMessage());
        }
    }

    /**
     * Adds exactly one row, built from values in the order the columns were parsed, and prints the
     * statement count of the batch.
     */
    private void execute(DBCSession session, DBSDataManipulator.ExecuteBatch batch, List<Object> values, String what) throws DBCException {
        try {
            batch.add(values.toArray());
            System.out.println(what + " " + batch.execute(session).getStatementsCount());
        } finally {
            batch.close();
            values.clear();
        }
    }

    /**
     * The columns of "column=value,column=value", with their values converted by the columns' value handlers
     * from the text, as the value editors do.
     */
    private DBSAttributeBase[] parseValues(DBCSession session, CasTable table, String text, List<Object> values) throws DBException {
        // Each pair splits at its first '=', and name and value are trimmed; "id=7, name = Ann"
        // gives columns id and name with values converted from "7" and "Ann".
        List<DBSAttributeBase> attributes = new ArrayList<>();
        for (String pair : text.split(",")) {
            int eq = pair.indexOf('=');
            CasTableColumn column = table.getAttribute(monitor, pair.substring(0, eq).trim());
            attributes.add(column);
            values.add(toValue(session, column, pair.substring(eq + 1).trim()));
        }
        return attributes.toArray(new DBSAttributeBase[0]);
    }

    /**
     * Finds the value handler for the column's type and converts the text through it.
     */
    private Object toValue(DBCSession session, DBSTypedObject type, String text) throws DBCException {
        return DBUtils.findValueHandler(dataSource, type).getValueFromObject(session, type, text, false);
    }

    /**
     * What the result viewer shows, printed: the columns and the rows, each value read and shown by its column's
     * value handler.
     */
    private class Rows implements DBDDataReceiver {

        private final String indent;
        /**
         * Indexed like attributes and filled in fetchStart, so fetchRow requires fetchStart to
         * have run first.
         */
        private DBDValueHandler[] handlers;
        private List<DBCAttributeMetaData> attributes;
        /**
         * Counts rows across all fetchRow calls on this receiver and is printed by fetchEnd.
         */
        private long count;

        Rows(String indent) {
            this.indent = indent;
        }

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
            attributes = resultSet.getMeta().getAttributes();
            handlers = new DBDValueHandler[attributes.size()];
            StringBuilder columns = new StringBuilder();
            for (int i = 0; i < handlers.length; i++) {
                handlers[i] = DBUtils.findValueHandler(dataSource, attributes.get(i));
                // The header lists "label type" for each column, separated by " | ".
                columns.append(i == 0 ? "" : " | ").append(attributes.get(i).getLabel()).append(' ').append(attributes.get(i).getTypeName());
            }
            System.out.println(indent + "columns " + columns);
        }

        /**
         * Collections are also shown item by item through their component type's handler, as the value
         * panel does.
         */
        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
            StringBuilder row = new StringBuilder();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < handlers.length; i++) {
                // The value is read by column index through the handler chosen in fetchStart.
                Object value = handlers[i].fetchValueObject(session, resultSet, attributes.get(i), i);
                row.append(i == 0 ? "" : " | ").append(handlers[i].getValueDisplayString(attributes.get(i), value, DBDDisplayFormat.UI));
                // A collection adds one extra line, for example "tags items <type>: a, b", with
                // each item shown through the component value handler.
                if (value instanceof DBDCollection) {
                    DBDCollection collection = (DBDCollection) value;
                    items.append(indent).append("  ").append(attributes.get(i).getLabel()).append(" items ").append(collection.getComponentType().getTypeName());
                    for (int k = 0; k < collection.getItemCount(); k++) {
                        items.append(k == 0 ? ": " : ", ").append(collection.getComponentValueHandler()
                            .getValueDisplayString(collection.getComponentType(), collection.getItem(k), DBDDisplayFormat.UI));
                    }
                    items.append('\n');
                }
            }
            count++;
            // The row line is printed first, followed by any item lines, each of which already
            // ends with a newline.
            System.out.print(indent + "row " + row + "\n" + items);
        }

        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
            System.out.println(indent + "rows " + count);
        }

        /**
         * Nothing to release, since the receiver only prints.
         */
        @Override
        public void close() {
        }
    }

    /**
     * Nothing to stop; start does all the work and returns.
     */
    @Override
    public void stop() {
    }
}
