/*
 * Creates and drops Mongo collections from the object navigator. createDatabaseObject asks the
 * user for a name and builds an in-memory collection under the parent database, and nothing
 * reaches the server until the persist actions run. The create action then calls createCollection
 * with default options, and the delete action drops the collection through its own handle.
 * Collections are looked up in the parent database's collection cache.
 */
package com.renranex.dbeaver.ent.mongodb.edit;

import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.renranex.dbeaver.ent.mongodb.model.MGDatabase;
import com.mongodb.BasicDBObject;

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
 * Mongo collection manager
 */
public class MongoCollectionManager extends SQLObjectEditor<MGCollection, MGDatabase> {

    @Override
    public long getMakerOptions()
    {
        return 1L;
    }

    @Override
    @Nullable
    public DBSObjectCache<? extends DBSObject, MGCollection> getObjectsCache(MGCollection object)
    {
        // The cache is taken from the collection's own database, so the object must already have
        // its parent set.
        return object.getDatabase().getCollectionCache();
    }

    @Override
    protected MGCollection createDatabaseObject(final DBRProgressMonitor monitor, DBECommandContext context, final MGDatabase parent, Object copyFrom)
    {
        return new UITask<MGCollection>() {
            protected MGCollection runTask() {
                String name = EnterNameDialog.chooseName(DBeaverUI.getActiveWorkbenchShell(), "Collection name");
                // A cancelled or blank name dialog gives null here, so no collection object is
                // created.
                if (CommonUtils.isEmpty(name)) {
                    return null;
                }
                return new MGCollection(parent, name, false);
            }
        }.execute();
    }

    @Override
    protected void addObjectCreateActions(List<DBEPersistAction> actions, ObjectCreateCommand command)
    {
        actions.add(
                new DirectDatabasePersistAction("Create collection") {
                    @Override
                    public void handleExecute(Throwable error) throws DBCException {
                        final MGCollection collection = command.getObject();
                        // An empty options document asks the server for a collection with default
                        // settings.
                        BasicDBObject options = new BasicDBObject();
                        collection.getDatabase().getDB().createCollection(collection.getName(), options);
                    }
                });
    }

    @Override
    protected void addObjectDeleteActions(List<DBEPersistAction> actions, ObjectDeleteCommand command)
    {
        actions.add(
                new DirectDatabasePersistAction("Drop collection") {
                    @Override
                    public void handleExecute(Throwable error) throws DBCException {
                        // The drop goes through the collection handle held by the model object
                        // rather than through a lookup by name.
                        command.getObject().getCollection().drop();
                    }
                });
    }

}
