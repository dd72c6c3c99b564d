/*
 * Creates and drops Mongo databases from the object navigator. A name prompt builds an in-memory
 * database under the data source. The create action then makes the server actually hold it, and
 * the delete action drops it through the database's own handle. Lookups go through the data
 * source's database cache.
 */
package com.renranex.dbeaver.ent.mongodb.edit;

import com.renranex.dbeaver.ent.mongodb.model.MGDatabase;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;

import java.util.List;

import org.renranex.code.Nullable;
import org.renranex.dbeaver.core.DBeaverUI;
import org.renranex.dbeaver.model.edit.DBECommandContext;
import org.renranex.dbeaver.model.edit.DBEPersistAction;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.impl.DBSObjectCache;
import org.renranex.dbeaver.model.impl.edit.DirectDatabasePersistAction;
import org.renranex.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;
import org.renranex.dbeaver.ui.UITask;
import org.renranex.dbeaver.ui.dialogs.EnterNameDialog;
import org.renranex.utils.CommonUtils;

/**
 * Mongo database manager
 */
public class MongoDatabaseManager extends SQLObjectEditor<MGDatabase, MongoDataSource> {

    @Override
    public long getMakerOptions()
    {
        return 1L;
    }

    @Override
    @Nullable
    public DBSObjectCache<? extends DBSObject, MGDatabase> getObjectsCache(MGDatabase object)
    {
        return object.getDataSource().getDatabaseCache();
    }

    @Override
    protected MGDatabase createDatabaseObject(final DBRProgressMonitor monitor, DBECommandContext context, final MongoDataSource parent, Object copyFrom)
    {
        return new UITask<MGDatabase>() {
            protected MGDatabase runTask() {
                String name = EnterNameDialog.chooseName(DBeaverUI.getActiveWorkbenchShell(), "Database name");
                // An empty or cancelled name gives null, so no database object is made.
                if (CommonUtils.isEmpty(name)) {
                    return null;
                }
                return new MGDatabase(parent, name);
            }
        }.execute();
    }

    @Override
    protected void addObjectCreateActions(List<DBEPersistAction> actions, ObjectCreateCommand command)
    {
        actions.add(
                new DirectDatabasePersistAction("Create database") {
                    @Override
                    public void handleExecute(Throwable error) throws DBCException {
                        final MGDatabase newDatabase = command.getObject();
                        // Refuses a name the data source already knows and throws before anything
                        // is written; for example, creating 'sales' while 'sales' is listed fails
                        // with "Database 'sales' already exists".
                        if (newDatabase.getDataSource().getDatabase(newDatabase.getName()) != null) {
                            throw new DBCException("Database '" + newDatabase.getName() + "' already exists");
                        }
                        // Getting a DB handle from the client does not create the database on the
                        // server; the database only exists once something is written to it.
                        DB mongoDB = newDatabase.getDataSource().getExecutionContext().getClient().getDB(newDatabase.getName());

                        // Force creation
                        BasicDBObject object = new BasicDBObject("test", "test");
                        // Saving one document into a temporary collection makes the server
                        // materialize the database, and dropping that collection afterwards leaves
                        // the new database in place but empty.
                        DBCollection tempCollection = mongoDB.getCollection("test");
                        tempCollection.save(object);
                        tempCollection.drop();
                    }
                });
    }

    @Override
    protected void addObjectDeleteActions(List<DBEPersistAction> actions, ObjectDeleteCommand command)
    {
        actions.add(
                new DirectDatabasePersistAction("Drop database") {
                    @Override
                    public void handleExecute(Throwable error) throws DBCException {
                        // Drops the whole database, including all its collections, through the
                        // model's DB handle.
                        command.getObject().getDB().dropDatabase();
                    }
                });
    }

}
