/*
 * Holds one unit of work against a Mongo execution context and gives out statements for it. The
 * data source is always read through the execution context. prepareStatement chooses the statement
 * class only by whether the text matches the NoSQL SQL pattern, and ignores the statement type and
 * the scroll, update and generated-key flags.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.model.NoSQLConstants;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.exec.DBCExecutionPurpose;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.exec.DBCStatementType;
import org.renranex.dbeaver.model.impl.AbstractSession;
import org.renranex.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Mongo: session.
 */
public class MongoSession extends AbstractSession {

    private final MongoExecutionContext executionContext;

    public MongoSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, MongoExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    @Override
    @NotNull
    public MongoExecutionContext getExecutionContext() {
        return executionContext;
    }

    @NotNull
    @Override
    public MongoDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String sql, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // Text matching the pattern becomes a MongoCustomStatement; any other text is passed to
        // MongoEvalStatement.
        if (NoSQLConstants.SQL_PATTERN.matcher(sql).matches()) {
            return new MongoCustomStatement(this, sql);
        } else {
            return new MongoEvalStatement(this, sql);
        }
    }

    @Override
    public void cancelBlock() throws DBException {
        // Nothing to do
    }
}
