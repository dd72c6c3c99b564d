/*
 * Runs the query text as server-side JavaScript with doEval in the data source's default database,
 * and stores the command result. A failed command is turned into a DBCException that carries the
 * server's error message.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.model.MGDatabase;
import com.mongodb.CommandResult;

import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.utils.CommonUtils;

/**
 * Mongo JavaScript eval statement impl
 */
public class MongoEvalStatement extends MongoBaseStatement {

    public MongoEvalStatement(MongoSession session, String query) {
        super(session, query);
    }

    @Override
    public boolean executeStatement() throws DBCException {
        beforeExecute();

        try {
            MGDatabase selectedEntity = session.getDataSource().getDefaultObject();
            if (selectedEntity == null) {
                throw new DBCException("No current database");
            }

            // The script is sent as written, so a "//" line comment ends at its line.
            String js = getQueryString();

            // The script runs with an empty argument array.
            CommandResult commandResult = selectedEntity.getDB().doEval(js, new Object[0]);
            if (!commandResult.ok()) {
                throw new DBCException("JavaScript error - " + commandResult.getErrorMessage());
            }
            setExecutionResult(commandResult);

            // Reports a result set only when result holds a value or resultList is not empty once
            // the command result has been stored.
            return result != null || !CommonUtils.isEmpty(resultList);

        } catch (Throwable e) {
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }
    }

}
