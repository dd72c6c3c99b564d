// Stand-in for the host platform: the base of object managers: creates and deletes objects through
// commands of a command context, whose persist actions the manager gives.
package org.renranex.dbeaver.model.impl.sql.edit;

import java.util.List;
import java.util.Map;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.DBPSaveableObject;
import org.renranex.dbeaver.model.edit.DBECommandContext;
import org.renranex.dbeaver.model.edit.DBEPersistAction;
import org.renranex.dbeaver.model.impl.DBSObjectCache;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;
import org.renranex.dbeaver.model.struct.DBSObject;

public abstract class SQLObjectEditor<OBJECT_TYPE extends DBSObject, CONTAINER_TYPE> {

    /**
     * The create command of a new object: once its actions ran, the object is persisted and cached.
     */
    public class ObjectCreateCommand implements DBECommandContext.Command {

        private final OBJECT_TYPE object;

        ObjectCreateCommand(OBJECT_TYPE object) {
            this.object = object;
        }

        public OBJECT_TYPE getObject() {
            return object;
        }

        @Override
        public void addPersistActions(List<DBEPersistAction> actions) {
            addObjectCreateActions(actions, this);
        }

        @Override
        public void commandCompleted() {
            if (object instanceof DBPSaveableObject) {
                ((DBPSaveableObject) object).setPersisted(true);
            }
            DBSObjectCache<? extends DBSObject, OBJECT_TYPE> cache = getObjectsCache(object);
            if (cache != null) {
                cache.cacheObject(object);
            }
        }
    }

    /**
     * The delete command of an object: once its actions ran, the object leaves the cache.
     */
    public class ObjectDeleteCommand implements DBECommandContext.Command {

        private final OBJECT_TYPE object;

        ObjectDeleteCommand(OBJECT_TYPE object) {
            this.object = object;
        }

        public OBJECT_TYPE getObject() {
            return object;
        }

        @Override
        public void addPersistActions(List<DBEPersistAction> actions) {
            addObjectDeleteActions(actions, this);
        }

        @Override
        public void commandCompleted() {
            DBSObjectCache<? extends DBSObject, OBJECT_TYPE> cache = getObjectsCache(object);
            if (cache != null) {
                cache.removeObject(object);
            }
        }
    }

    public abstract long getMakerOptions();

    public abstract DBSObjectCache<? extends DBSObject, OBJECT_TYPE> getObjectsCache(OBJECT_TYPE object);

    /**
     * Makes a new object in the container and adds its create command to the context; returns null,
     * adding nothing, when no object is made (the user canceled).
     */
    public OBJECT_TYPE createNewObject(DBRProgressMonitor monitor, DBECommandContext commandContext, CONTAINER_TYPE parent, Object copyFrom) throws DBException {
        OBJECT_TYPE object = createDatabaseObject(monitor, commandContext, parent, copyFrom);
        if (object != null) {
            commandContext.addCommand(new ObjectCreateCommand(object));
        }
        return object;
    }

    /**
     * Adds the delete command of the object to the context.
     */
    public void deleteObject(DBECommandContext commandContext, OBJECT_TYPE object, Map<String, Object> options) throws DBException {
        commandContext.addCommand(new ObjectDeleteCommand(object));
    }

    protected abstract OBJECT_TYPE createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, CONTAINER_TYPE parent, Object copyFrom) throws DBException;

    protected abstract void addObjectCreateActions(List<DBEPersistAction> actions, ObjectCreateCommand command);

    protected abstract void addObjectDeleteActions(List<DBEPersistAction> actions, ObjectDeleteCommand command);
}
