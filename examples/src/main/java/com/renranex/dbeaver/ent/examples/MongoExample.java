/*
 * Runs as an Equinox application: start builds a connection configuration from the arguments,
 * connects through the registered driver and then either hands over to showScreens or runs the
 * console steps in a fixed order: listing, reading, editing, queries, create and drop. Every step
 * uses that one connection, and the finally disconnects it whichever path is taken. Reads and
 * queries share one session and feed rows to Output, which prints each value through the value
 * handler the data source finds for its type, as the result viewer would. Edits go through the
 * collection's insert, update and delete batches, and create and drop through the object managers,
 * with answer placing each name on standard input before the call that prompts for it.
 */
package com.renranex.dbeaver.ent.examples;

import com.mongodb.BasicDBObject;
import com.renranex.dbeaver.ent.mongodb.MongoConstants;
import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.edit.MongoCollectionManager;
import com.renranex.dbeaver.ent.mongodb.edit.MongoDatabaseManager;
import com.renranex.dbeaver.ent.mongodb.data.managers.MongoDocumentValueManager;
import com.renranex.dbeaver.ent.mongodb.edit.MongoSourceViewEditor;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.renranex.dbeaver.ent.mongodb.model.MGCollectionAttribute;
import com.renranex.dbeaver.ent.mongodb.model.MGDatabase;
import com.renranex.dbeaver.ent.mongodb.model.MGFunction;
import com.renranex.dbeaver.ent.mongodb.model.MGIndex;
import com.renranex.dbeaver.ent.mongodb.model.MGUser;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.renranex.dbeaver.ent.mongodb.views.MongoConnectionPage;
import com.renranex.dbeaver.ent.mongodb.views.MongoOperationEditor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPDataSourceInfo;
import org.renranex.dbeaver.model.DBUtils;
import org.renranex.dbeaver.model.connection.DBPConnectionConfiguration;
import org.renranex.dbeaver.model.data.DBDAttributeConstraint;
import org.renranex.dbeaver.model.data.DBDComposite;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.data.DBDDataReceiver;
import org.renranex.dbeaver.model.data.DBDDisplayFormat;
import org.renranex.dbeaver.model.data.DBDValueHandler;
import org.renranex.dbeaver.model.edit.DBECommandContext;
import org.renranex.dbeaver.model.exec.DBCAttributeMetaData;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCExecutionSource;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCSession;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatementType;
import org.renranex.dbeaver.model.exec.DBCStatistics;
import org.renranex.dbeaver.model.impl.AbstractExecutionSource;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.runtime.VoidProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.model.struct.DBSDataManipulator;
import org.renranex.dbeaver.model.struct.DBSTypedObject;
import org.renranex.dbeaver.registry.DataSourceDescriptor;
import org.renranex.dbeaver.registry.DataSourceProviderRegistry;
import org.renranex.dbeaver.registry.ObjectManagerRegistry;
import org.renranex.dbeaver.ui.data.IValueController;
import org.renranex.dbeaver.ui.data.IValueEditor;

/**
 * Does the host's part for the MongoDB plug-in: connects through the registered provider, prints the
 * databases and, for the given database, its collections (fields, indexes, stats), users and
 * functions; reads a collection with a filter, an order and paging, and counts it; inserts, updates
 * and deletes documents through the data manipulator; runs each given SQL or JavaScript query; creates
 * and drops a database and a collection through the object managers, answering their name prompts.
 * Values are shown through the value handlers the plug-in registers, as the result viewer does.
 * <p>
 * Arguments: --host H --port P --database D [--option NAME=VALUE]... [--user U --password X --mechanism M]
 * [--collection C [--where TEXT] [--order "FIELD [desc]"]... [--offset N] [--limit N]]
 * [--insert JSON] [--update JSON-WITH-_id] [--delete ID] [--run TEXT]...
 * [--new-database NAME --new-collection NAME]
 * <p>
 * With --screens FUNCTION it shows the plug-in's screens instead: the connection page (with the driver
 * properties) in the connection dialog, the server operations editor (killing the operation of the
 * namespace --kill NS when given, then showing all operations, idle ones too), the source of the
 * default database's function FUNCTION and, with --document COLLECTION, the editors of the
 * collection's first document; --stay S keeps each screen open S seconds.
 */
public class MongoExample implements IApplication {

    /**
     * Passed to every call in this class that takes a progress monitor.
     */
    private final DBRProgressMonitor monitor = new VoidProgressMonitor();

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // Optional options come back as null from get, which is why each one is checked below;
        // getAll gives every value of a repeated option.
        ExampleArguments args = new ExampleArguments(context);
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(args.get("host"));
        configuration.setHostPort(args.get("port"));
        configuration.setDatabaseName(args.get("database"));
        for (String option : args.getAll("option")) {
            // Split at the first '=', so the value may itself hold '='; e.g. --option a=b=c sets
            // property a to b=c, while an option with no '=' makes substring throw.
            configuration.setProperty(option.substring(0, option.indexOf('=')), option.substring(option.indexOf('=') + 1));
        }
        if (args.get("user") != null) {
            // as the connection page saves it: mechanism, then user|database|password tokens
            configuration.setProperty(MongoConstants.PROP_MECHANISM, args.get("mechanism"));
            // Adding 0 to the key gives the name of the first auth entry, a key ending in 0.
            configuration.setProperty(MongoConstants.PROP_AUTH + 0, MongoUtils.saveAuthInfo(args.get("user"), args.get("database"), args.get("password")));
        }
        // The driver is looked up by the id "mongodb" in the provider registry; the descriptor is
        // built in memory for this run.
        DataSourceDescriptor container = new DataSourceDescriptor("mongodb-example", "MongoDB example",
            DataSourceProviderRegistry.findDriver("mongodb"), configuration);
        try {
            // Connecting comes first; the finally below disconnects even when a later step throws.
            container.connect(monitor);
            MongoDataSource dataSource = (MongoDataSource) container.getDataSource();
            DBPDataSourceInfo info = dataSource.getInfo();
            System.out.println("url " + configuration.getUrl());
            System.out.println("server " + info.getDatabaseProductName() + " " + info.getDatabaseProductVersion());
            System.out.println("driver " + info.getDriverName() + " " + info.getDriverVersion());
            // --screens skips every console step and returns once the workbench has closed, still
            // connected until the finally.
            if (args.get("screens") != null) {
                showScreens(args, container, dataSource);
                return IApplication.EXIT_OK;
            }
            printDatabases(dataSource);
            // Printed only when the data source has a default database, but --collection below
            // uses it unchecked, so it needs one.
            MGDatabase database = dataSource.getDefaultObject();
            if (database != null) {
                printDatabase(database);
            }
            // One session serves reading, editing and the --run queries, and is closed before
            // create and drop, which the object managers carry out.
            try (DBCSession session = dataSource.getDefaultContext(false).openSession(monitor, DBCExecutionPurpose.USER, "Example")) {
                if (args.get("collection") != null) {
                    MGCollection collection = database.getChild(monitor, args.get("collection"));
                    DBCExecutionSource source = new AbstractExecutionSource(collection, session.getExecutionContext(), collection);
                    // Reading comes before editing, so the printed rows and count show the
                    // collection as it was before any insert, update or delete.
                    readCollection(session, source, collection, args);
                    editCollection(session, source, collection, args);
                }
                // Queries run in the order given and after the edits, so they see the edited
                // collection.
                for (String text : args.getAll("run")) {
                    run(session, text);
                }
            }
            if (args.get("new-database") != null) {
                // --new-collection should be given too: without it answer types the text "null" as
                // the collection name.
                createAndDrop(dataSource, args.get("new-database"), args.get("new-collection"));
            }
        } finally {
            container.disconnect();
        }
        return IApplication.EXIT_OK;
    }

    private void showScreens(ExampleArguments args, DataSourceDescriptor container, MongoDataSource dataSource) throws DBException {
        // The function is looked up before the workbench starts, by the name given to --screens,
        // in the default database.
        MGFunction function = DBUtils.findObject(dataSource.getDefaultObject().getFunctions(monitor), args.get("screens"));
        // The steps run on the UI thread after startup and open their screens in this order; an
        // exception ends the steps and is printed by show.
        ExampleScreens.show(args, window -> {
            ExampleScreens.showConnectionPage(window, new MongoConnectionPage(), container);
            IEditorPart operations = ExampleScreens.showEditor(window, dataSource, MongoOperationEditor.class.getName());
            // The operations editor's top widget, in which the table and tool bar are searched.
            Control control = (Control) operations.getSite().getService(MPart.class).getWidget();
            if (args.get("kill") != null) {
                // The row is chosen where the Ns column equals the --kill text; if none matches,
                // selectRow throws and the remaining screens are skipped.
                ExampleScreens.selectRow(control, "Ns", args.get("kill"));
                // clickTool's timer presses the default button of the confirmation the kill asks
                // for.
                ExampleScreens.clickTool(control, "Kill operation");
                // Printed again so the list after the kill can be compared with the first one.
                ExampleScreens.printEditor(operations);
            }
            ExampleScreens.clickTool(control, "Show Active/All Connections");
            // Printed after the toggle, so this listing shows the operations the toggle brought
            // in.
            ExampleScreens.printEditor(operations);
            ExampleScreens.showEditor(window, function, MongoSourceViewEditor.class.getName());
            if (args.get("document") != null) {
                showDocumentEditors(window, dataSource.getDefaultObject().getChild(monitor, args.get("document")));
            }
        });
    }

    /**
     * Reads the collection's first document as the result viewer does and opens the document value
     * manager's editors on it: the panel in the panel view, the dialog over the window.
     */
    private void showDocumentEditors(IWorkbenchWindow window, MGCollection collection) throws Exception {
        // Slot 0 takes the first column's metadata and slot 1 its value; an array is used because
        // the anonymous receiver can only write into a final local. Both stay null if the
        // collection has no document.
        Object[] document = new Object[2];
        try (DBCSession session = DBUtils.openMetaSession(monitor, collection.getDataSource(), "Read document")) {
            // By the same argument order readCollection uses: no filter, offset 0 and at most 1
            // row.
            collection.readData(new AbstractExecutionSource(collection, session.getExecutionContext(), collection), session, new DBDDataReceiver() {
                @Override
                public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
                }

                @Override
                public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
                    // Only the first column is taken, and each fetched row overwrites the slots.
                    document[0] = resultSet.getMeta().getAttributes().get(0);
                    // The value is fetched through its value handler, as Output does, so the
                    // editors get the same object the result viewer would hold.
                    document[1] = handler(session, (DBCAttributeMetaData) document[0]).fetchValueObject(session, resultSet, (DBCAttributeMetaData) document[0], 0);
                }

                @Override
                public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
                }

                @Override
                public void close() {
                }
            }, null, 0, 1, 0);
        }
        DBCAttributeMetaData attribute = (DBCAttributeMetaData) document[0];
        // One view is opened and its placeholder is handed to every panel editor in the loop.
        ExamplePanelView view = ExampleScreens.showPanelView(window, "Document");
        MongoDocumentValueManager manager = new MongoDocumentValueManager();
        // One editor is made, shown and checked for each edit type the manager supports.
        for (IValueController.EditType editType : manager.getSupportedEditTypes()) {
            // The controller hands the editor the edit type, the document column as its type, the
            // handler, the fetched value and the panel view's placeholder.
            IValueEditor editor = manager.createEditor(new IValueController() {
                @Override
                public EditType getEditType() {
                    return editType;
                }

                @Override
                public DBSTypedObject getValueType() {
                    return attribute;
                }

                @Override
                public DBDValueHandler getValueHandler() {
                    // The handler is looked up from the collection's data source on each call, not
                    // from the session used for reading.
                    return DBUtils.findValueHandler(collection.getDataSource(), attribute);
                }

                @Override
                public Object getValue() {
                    return document[1];
                }

                @Override
                public Composite getEditPlaceholder() {
                    return view.getPlaceholder();
                }
            });
            // Dialog editors are opened over the window, printed and closed; the others have drawn
            // into the placeholder, so the panel view is printed instead.
            if (editor instanceof Dialog) {
                ExampleScreens.showDialog((Dialog) editor);
            } else {
                ExampleScreens.printPanelView(view);
            }
            // Compared with ==, so it prints true only when the editor gives back the very object
            // it was given, not an equal copy.
            System.out.println("value given back unchanged " + (editor.extractEditorValue() == document[1]));
        }
    }

    private void printDatabases(MongoDataSource dataSource) {
        StringBuilder names = new StringBuilder();
        for (MGDatabase database : dataSource.getDatabases()) {
            // Each name gets a leading space, so the line reads e.g. "databases admin local test".
            names.append(' ').append(database.getName());
        }
        System.out.println("databases" + names);
    }

    private void printDatabase(MGDatabase database) throws DBException {
        System.out.println("database " + database.getName());
        for (MGCollection collection : database.getCollections(monitor)) {
            System.out.println("  collection " + collection.getName() + (collection.isSystem() ? " (system)" : ""));
            // System collections are listed but their fields, indexes and stats are not printed.
            if (collection.isSystem()) {
                continue;
            }
            for (MGCollectionAttribute attribute : collection.getAttributes(monitor)) {
                System.out.println("    field " + attribute.getName() + " " + attribute.getTypeName() + " " + attribute.getDataKind());
            }
            // getIndexes gives plain objects here, so each one is cast to MGIndex where it is
            // used.
            for (Object index : collection.getIndexes(monitor)) {
                StringBuilder columns = new StringBuilder();
                for (MGIndex.IndexColumn column : ((MGIndex) index).getAttributeReferences(monitor)) {
                    // Builds e.g. " name asc age desc" for a two-field index.
                    columns.append(' ').append(column.getName()).append(column.isAscending() ? " asc" : " desc");
                }
                System.out.println("    index " + ((MGIndex) index).getName() + columns + (((MGIndex) index).isUnique() ? " unique" : ""));
            }
            MGCollection.Stats stats = collection.getStats(monitor);
            System.out.println("    stats count=" + stats.getCount() + " size=" + stats.getSize() + " avgObjSize=" + stats.getAvgObjSize()
                + " totalIndexSize=" + stats.getTotalIndexSize());
        }
        for (MGUser user : database.getUsers(monitor)) {
            System.out.println("  user " + user.getName());
        }
        for (MGFunction function : database.getFunctions(monitor)) {
            // The definition is folded onto one line so each function prints as a single line.
            System.out.println("  function " + function.getFullyQualifiedName(null) + " = " + oneLine(function.getObjectDefinitionText(monitor)));
        }
    }

    /**
     * Reads the collection as the result viewer does, with the filter text, order and page given, then
     * counts it with the same filter.
     */
    private void readCollection(DBCSession session, DBCExecutionSource source, MGCollection collection, ExampleArguments args) throws DBException {
        DBDDataFilter filter = new DBDDataFilter();
        // The where text is passed on as given and is null when --where is absent.
        filter.setWhere(args.get("where"));
        for (String order : args.getAll("order")) {
            // e.g. "age desc" splits into ["age", "desc"]; any second word other than desc, in any
            // case, means ascending, and further words are ignored.
            String[] parts = order.trim().split("\\s+");
            // attribute throws DBException for a field the collection does not have, which stops
            // the run.
            DBDAttributeConstraint constraint = new DBDAttributeConstraint(attribute(collection, parts[0]));
            // Positions count from 1 in the order the --order options were given: the first gets
            // 1, the second 2.
            constraint.setOrderPosition(filter.getConstraints().size() + 1);
            constraint.setOrderDescending(parts.length > 1 && parts[1].equalsIgnoreCase("desc"));
            filter.getConstraints().add(constraint);
        }
        // An absent option gives 0; a value that is not a number makes parseLong throw.
        long offset = args.get("offset") == null ? 0 : Long.parseLong(args.get("offset"));
        long limit = args.get("limit") == null ? 0 : Long.parseLong(args.get("limit"));
        System.out.println("read " + collection.getName());
        collection.readData(source, session, new Output("  "), filter, offset, limit, 0);
        // Counted with the same filter as the read; the order constraints have no effect on the
        // count.
        System.out.println("count " + collection.countData(source, session, filter));
    }

    /**
     * Inserts a document (as the document editor gives it), updates the fields of a document found
     * by its _id, and deletes a document by its _id, through the collection's data manipulator.
     */
    private void editCollection(DBCSession session, DBCExecutionSource source, MGCollection collection, ExampleArguments args) throws DBException {
        // Insert, update and delete are each optional and run in this order, so a later one sees
        // what an earlier one changed.
        if (args.get("insert") != null) {
            MGCollectionAttribute documentAttribute = collection.getDocumentAttribute();
            // The JSON is parsed by the driver's BasicDBObject and then turned by the document
            // column's handler into the value the data manipulator takes.
            Object document = handler(session, documentAttribute).getValueFromObject(session, documentAttribute, BasicDBObject.parse(args.get("insert")), false);
            // The only column written is the whole document.
            execute(session, "insert", collection.insertData(session, new DBSAttributeBase[] {documentAttribute}, null, source), document);
        }
        if (args.get("update") != null) {
            // e.g. {"_id": 5, "a": 1, "b": 2} gives attributes [a, b] and values [1, 2, 5]: the
            // set fields in the JSON's order, then the _id as the key value last.
            BasicDBObject update = BasicDBObject.parse(args.get("update"));
            List<DBSAttributeBase> attributes = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (String field : update.keySet()) {
                // _id is kept out of the fields to set because it is the key the update finds the
                // document by.
                if (!field.equals(MongoConstants.ATTR_ID)) {
                    attributes.add(attribute(collection, field));
                    // Unlike the insert, the field values are passed as parsed, without going
                    // through a value handler.
                    values.add(update.get(field));
                }
            }
            // Without an _id in the JSON, get returns null and the key value is null.
            values.add(update.get(MongoConstants.ATTR_ID));
            DBSAttributeBase[] keys = {collection.getAttribute(monitor, MongoConstants.ATTR_ID)};
            execute(session, "update", collection.updateData(session, attributes.toArray(new DBSAttributeBase[0]), keys, null, source), values.toArray());
        }
        if (args.get("delete") != null) {
            DBSAttributeBase[] keys = {collection.getAttribute(monitor, MongoConstants.ATTR_ID)};
            // The --delete text is passed as a plain string key value, with no conversion.
            execute(session, "delete", collection.deleteData(session, keys, source), args.get("delete"));
        }
    }

    /**
     * Adds one row of values in the batch's column order and runs it; the batch is closed by
     * try-with-resources in every case.
     */
    private void execute(DBCSession session, String action, DBSDataManipulator.ExecuteBatch batch, Object... row) {
        try (batch) {
            batch.add(row);
            DBCStatistics statistics = batch.execute(session);
            System.out.println(action + " statements " + statistics.getStatementsCount() + " rows " + statistics.getRowsUpdated());
        } catch (DBException e) {
            // The error is printed and not thrown, so the following edits still run.
            System.out.println(action + " error " + e.getMessage());
        }
    }

    /**
     * Prepares, executes and prints one SQL or JavaScript query, as the SQL editor does.
     */
    private void run(DBCSession session, String text) {
        System.out.println("run " + text);
        try (DBCStatement statement = session.prepareStatement(DBCStatementType.SCRIPT, text, false, false, false)) {
            // executeStatement returning true means there are rows to read; otherwise the update
            // count is printed.
            DBCResultSet resultSet = statement.executeStatement() ? statement.openResultSet() : null;
            if (resultSet == null) {
                System.out.println("  updated " + statement.getUpdateRowCount());
                return;
            }
            // The result set is closed before the statement that opened it.
            try (resultSet) {
                Output output = new Output("  ");
                // Drives Output by hand in the order readData would: start, each row, end; offsets
                // 0 and 0 are only passed through.
                output.fetchStart(session, resultSet, 0, 0);
                while (resultSet.nextRow()) {
                    output.fetchRow(session, resultSet);
                }
                output.fetchEnd(session, resultSet);
            }
        } catch (DBException e) {
            // A failing query is printed and the next --run still runs.
            System.out.println("  error " + e.getMessage());
        }
    }

    /**
     * Creates a database and a collection in it through the object managers, then drops both (as
     * the navigator lists them), printing the lists after each step.
     */
    private void createAndDrop(MongoDataSource dataSource, String databaseName, String collectionName) throws DBException {
        // One command context serves all four steps; saveChanges after each one makes the object
        // exist, or be gone, before the next step looks for it.
        DBECommandContext commands = new DBECommandContext();
        MongoDatabaseManager databaseManager = (MongoDatabaseManager) ObjectManagerRegistry.findObjectManager(MGDatabase.class);
        MongoCollectionManager collectionManager = (MongoCollectionManager) ObjectManagerRegistry.findObjectManager(MGCollection.class);
        // answer is called before createNewObject so that the prompt it raises reads the name from
        // standard input.
        System.out.println("create database " + answer(databaseName));
        MGDatabase database = databaseManager.createNewObject(monitor, commands, dataSource, null);
        commands.saveChanges(monitor);
        printDatabases(dataSource);
        System.out.println("create collection " + answer(collectionName));
        // The collection is created inside the database the first step returned.
        collectionManager.createNewObject(monitor, commands, database, null);
        commands.saveChanges(monitor);
        System.out.println("collections " + names(database));
        System.out.println("drop collection " + collectionName);
        // The collection is found again by the name that was typed for it.
        collectionManager.deleteObject(commands, database.getChild(monitor, collectionName), null);
        commands.saveChanges(monitor);
        System.out.println("collections " + names(database));
        System.out.println("drop database " + databaseName);
        // The database is looked up on the data source by the name typed for it.
        databaseManager.deleteObject(commands, dataSource.getDatabase(databaseName), null);
        commands.saveChanges(monitor);
        printDatabases(dataSource);
    }

    /**
     * Types the answer of the next name prompt, as a user would on the console.
     */
    private static String answer(String name) {
        // Each call replaces standard input with a fresh stream holding the name and a newline;
        // anything left unread in the previous stream is lost, and the original input is not
        // restored.
        System.setIn(new ByteArrayInputStream((name + "\n").getBytes(StandardCharsets.UTF_8)));
        return name;
    }

    private String names(MGDatabase database) throws DBException {
        List<String> names = new ArrayList<>();
        for (MGCollection collection : database.getCollections(monitor)) {
            names.add(collection.getName());
        }
        // List.toString gives e.g. "[orders, users]".
        return names.toString();
    }

    private MGCollectionAttribute attribute(MGCollection collection, String name) throws DBException {
        // Throws instead of returning null, so callers always get a field.
        MGCollectionAttribute attribute = DBUtils.findObject(collection.getAttributes(monitor), name);
        if (attribute == null) {
            throw new DBException("No field " + name + " in " + collection.getName());
        }
        return attribute;
    }

    private static DBDValueHandler handler(DBCSession session, DBSTypedObject type) {
        // The same lookup the result viewer uses: the data source's handler for the given type.
        return DBUtils.findValueHandler(session.getDataSource(), type);
    }

    private static String oneLine(String text) {
        // e.g. "  f(x) {\n  return x;\n}" becomes "f(x) { return x; }"; null stays null.
        return text == null ? null : text.trim().replaceAll("\\s*\\n\\s*", " ");
    }

    /**
     * What the result viewer shows, printed: each column's value through its value handler, then
     * each field of a document through the handler of the field's kind.
     */
    private static class Output implements DBDDataReceiver {

        private final String indent;
        /**
         * Rows fetched by this receiver; each read makes a new Output, so counts do not carry
         * over.
         */
        private long rows;

        Output(String indent) {
            this.indent = indent;
        }

        @Override
        public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) throws DBCException {
            // Column labels joined with " | ", e.g. "columns _id | name".
            StringBuilder columns = new StringBuilder();
            for (DBCAttributeMetaData attribute : resultSet.getMeta().getAttributes()) {
                columns.append(columns.length() == 0 ? "" : " | ").append(attribute.getLabel());
            }
            System.out.println(indent + "columns " + columns);
        }

        @Override
        public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
            List<DBCAttributeMetaData> attributes = resultSet.getMeta().getAttributes();
            // Each column's value is printed on its own "row" line, so a row with three columns
            // gives three lines.
            for (int i = 0; i < attributes.size(); i++) {
                DBDValueHandler handler = handler(session, attributes.get(i));
                Object value = handler.fetchValueObject(session, resultSet, attributes.get(i), i);
                System.out.println(indent + "row " + oneLine(handler.getValueDisplayString(attributes.get(i), value, DBDDisplayFormat.UI)));
                if (value instanceof DBDComposite) {
                    for (DBSAttributeBase field : ((DBDComposite) value).getAttributes()) {
                        // a nested structure is shown by the handler of its own type; other values
                        // are made into the value object of the field's handler first
                        Object fieldValue = ((DBDComposite) value).getAttributeValue(field);
                        DBSTypedObject type = fieldValue instanceof DBDComposite ? ((DBDComposite) fieldValue).getDataType() : field;
                        DBDValueHandler fieldHandler = handler(session, type);
                        // type equals field only when the value was not a composite, so nested
                        // composites keep their value as it is.
                        if (type == field) {
                            // The raw value is turned into the field handler's own value object
                            // before it is displayed.
                            fieldValue = fieldHandler.getValueFromObject(session, field, DBUtils.getRawValue(fieldValue), false);
                        }
                        System.out.println(indent + "  " + field.getName() + " " + type.getDataKind() + " "
                            + oneLine(fieldHandler.getValueDisplayString(type, fieldValue, DBDDisplayFormat.UI)));
                    }
                }
            }
            // Counted once per row, not once per printed column line.
            rows++;
        }

        @Override
        public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
            // The total of rows this receiver has fetched since it was made.
            System.out.println(indent + "rows " + rows);
        }

        @Override
        public void close() {
        }
    }

    @Override
    public void stop() {
    }
}
