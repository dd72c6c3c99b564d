// Stand-in for the host platform: the query manager's collector: turns the execution hooks into meta events for the listeners.
package org.renranex.dbeaver.model.qm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.exec.DBCExecutionContext;
import org.renranex.dbeaver.model.exec.DBCResultSet;
import org.renranex.dbeaver.model.exec.DBCStatement;
import org.renranex.dbeaver.model.qm.meta.QMMObject;
import org.renranex.dbeaver.model.qm.meta.QMMSessionInfo;
import org.renranex.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.renranex.dbeaver.model.qm.meta.QMMStatementInfo;
import org.renranex.dbeaver.model.qm.meta.QMMTransactionInfo;

/**
 * A context opens a session and its transaction; a statement opens a statement object; each
 * execution is an execute object that ends when the statement executes again or closes, so its row
 * count and fetch times include its result set. Events go to the listeners as they happen.
 */
class QMMCollector implements QMExecutionHandler {

    private static final Log log = Log.getLog(QMMCollector.class);

    private final List<QMMetaListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<DBCExecutionContext, QMMSessionInfo> sessions = new IdentityHashMap<>();
    private final Map<DBCStatement, QMMStatementInfo> statements = new IdentityHashMap<>();
    private final Map<QMMStatementInfo, QMMStatementExecuteInfo> executions = new IdentityHashMap<>();

    void addListener(QMMetaListener listener) {
        listeners.add(listener);
    }

    void removeListener(QMMetaListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void handleContextOpen(@NotNull DBCExecutionContext context, boolean transactional) {
        List<QMMetaEvent> events = new ArrayList<>();
        openSession(context, events);
        fire(events);
    }

    @Override
    public synchronized void handleContextClose(@NotNull DBCExecutionContext context) {
        QMMSessionInfo session = sessions.remove(context);
        if (session == null) {
            return;
        }
        List<QMMetaEvent> events = new ArrayList<>();
        end(session.getTransaction(), events);
        end(session, events);
        fire(events);
    }

    @Override
    public synchronized void handleStatementOpen(@NotNull DBCStatement statement) {
        List<QMMetaEvent> events = new ArrayList<>();
        openStatement(statement, events);
        fire(events);
    }

    @Override
    public synchronized void handleStatementExecuteBegin(@NotNull DBCStatement statement) {
        List<QMMetaEvent> events = new ArrayList<>();
        QMMStatementInfo statementInfo = statements.get(statement);
        if (statementInfo == null) {
            statementInfo = openStatement(statement, events);
        }
        endExecution(statementInfo, events);
        QMMStatementExecuteInfo execution = new QMMStatementExecuteInfo(statementInfo, statement.getQueryString());
        executions.put(statementInfo, execution);
        events.add(new QMMetaEvent(execution, QMMetaEvent.Action.BEGIN));
        fire(events);
    }

    @Override
    public synchronized void handleStatementExecuteEnd(@NotNull DBCStatement statement, long rows, Throwable error) {
        QMMStatementExecuteInfo execution = findExecution(statement);
        if (execution != null) {
            execution.endExecution(rows, error);
            fire(List.of(new QMMetaEvent(execution, QMMetaEvent.Action.UPDATE)));
        }
    }

    @Override
    public synchronized void handleStatementClose(@NotNull DBCStatement statement, long rows) {
        QMMStatementInfo statementInfo = statements.remove(statement);
        if (statementInfo == null) {
            return;
        }
        List<QMMetaEvent> events = new ArrayList<>();
        endExecution(statementInfo, events);
        end(statementInfo, events);
        fire(events);
    }

    @Override
    public synchronized void handleResultSetOpen(@NotNull DBCResultSet resultSet) {
        QMMStatementExecuteInfo execution = findExecution(resultSet.getSourceStatement());
        if (execution != null) {
            execution.beginFetch();
            fire(List.of(new QMMetaEvent(execution, QMMetaEvent.Action.UPDATE)));
        }
    }

    @Override
    public synchronized void handleResultSetClose(@NotNull DBCResultSet resultSet, long rowCount) {
        QMMStatementExecuteInfo execution = findExecution(resultSet.getSourceStatement());
        if (execution != null) {
            execution.endFetch(rowCount);
            fire(List.of(new QMMetaEvent(execution, QMMetaEvent.Action.UPDATE)));
        }
    }

    private QMMSessionInfo openSession(DBCExecutionContext context, List<QMMetaEvent> events) {
        QMMSessionInfo session = new QMMSessionInfo(context);
        session.setTransaction(new QMMTransactionInfo(session));
        sessions.put(context, session);
        events.add(new QMMetaEvent(session, QMMetaEvent.Action.BEGIN));
        events.add(new QMMetaEvent(session.getTransaction(), QMMetaEvent.Action.BEGIN));
        return session;
    }

    /**
     * A statement of a context that did not report its start opens the context's session first.
     */
    private QMMStatementInfo openStatement(DBCStatement statement, List<QMMetaEvent> events) {
        DBCExecutionContext context = statement.getSession().getExecutionContext();
        QMMSessionInfo session = sessions.get(context);
        if (session == null) {
            session = openSession(context, events);
        }
        QMMStatementInfo statementInfo = new QMMStatementInfo(session, statement.getSession().getPurpose());
        statements.put(statement, statementInfo);
        events.add(new QMMetaEvent(statementInfo, QMMetaEvent.Action.BEGIN));
        return statementInfo;
    }

    private QMMStatementExecuteInfo findExecution(DBCStatement statement) {
        QMMStatementInfo statementInfo = statement == null ? null : statements.get(statement);
        return statementInfo == null ? null : executions.get(statementInfo);
    }

    private void endExecution(QMMStatementInfo statementInfo, List<QMMetaEvent> events) {
        QMMStatementExecuteInfo execution = executions.remove(statementInfo);
        if (execution != null) {
            end(execution, events);
        }
    }

    private static void end(QMMObject object, List<QMMetaEvent> events) {
        object.close();
        events.add(new QMMetaEvent(object, QMMetaEvent.Action.END));
    }

    /**
     * A failing listener is logged; the statement that caused the event goes on.
     */
    private void fire(List<QMMetaEvent> events) {
        // Listeners run on the reporting thread while the collector's lock is held. The host's
        // collector instead pools events and hands them over later from a background job.
        for (QMMetaListener listener : listeners) {
            try {
                listener.metaInfoChanged(events);
            } catch (RuntimeException e) {
                log.error("Query manager listener failed", e);
            }
        }
    }
}
