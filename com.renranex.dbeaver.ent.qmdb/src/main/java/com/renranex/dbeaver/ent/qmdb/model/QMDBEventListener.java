/*
 * Writes query-manager meta events into the QM tables through the model's JDBC connection, and
 * also stores result-set filter history. metaInfoChanged sends each event to processEvent. Session
 * begin and end events create and close QM_CONNECTION rows, and a map from container and context
 * to the generated connection id links later transaction and statement events, which become
 * QM_EVENT rows. A finished statement execution also adds a QM_STATEMENT row. Query texts are
 * deduplicated into QM_QUERY by hash plus exact text. The four prepared statements are built in
 * the constructor on the model's connection and are released by dispose.
 */
package com.renranex.dbeaver.ent.qmdb.model;

import com.renranex.dbeaver.ent.qmdb.QMDBConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renranex.code.NotNull;
import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.impl.jdbc.JDBCUtils;
import org.renranex.dbeaver.model.qm.QMMetaEvent;
import org.renranex.dbeaver.model.qm.QMMetaListener;
import org.renranex.dbeaver.model.qm.meta.QMMObject;
import org.renranex.dbeaver.model.qm.meta.QMMSessionInfo;
import org.renranex.dbeaver.model.qm.meta.QMMStatementExecuteInfo;
import org.renranex.dbeaver.model.qm.meta.QMMStatementInfo;
import org.renranex.dbeaver.model.qm.meta.QMMTransactionInfo;
import org.renranex.dbeaver.model.qm.meta.QMMTransactionSavepointInfo;
import org.renranex.dbeaver.ui.controls.resultset.IResultSetFilterManager;
import org.renranex.utils.CommonUtils;

public class QMDBEventListener implements QMMetaListener, IResultSetFilterManager {

    private static final Log log = Log.getLog(QMDBEventListener.class);

    /**
     * Supplies the connection, the schema-qualified table names and the run id used in every
     * write.
     */
    private final QMDBModel model;

    /**
     * Prepared once and reused for every event, so their parameter state is shared; every path
     * that sets parameters on them runs inside a synchronized method.
     */
    private final PreparedStatement dbStatQueryRead;
    private final PreparedStatement dbStatQueryWrite;
    private final PreparedStatement dbStatEvent;
    private final PreparedStatement dbStatStatement;

    /**
     * Maps makeConnectionKey of a session to the QM_CONNECTION id generated when the session
     * began; the entry is removed when the session ends. It is only touched from processEvent,
     * which is synchronized.
     */
    private Map<String, Long> connectionMap = new HashMap<>();

    /**
     * The model's connection must already be open, because all four statements are prepared on it
     * here; any preparation error surfaces as SQLException.
     */
    public QMDBEventListener(QMDBModel model) throws SQLException {
        this.model = model;
        // Returns every row with the given hash; getQueryId then compares the text, because
        // different texts can share a hash.
        this.dbStatQueryRead = model.getConnection().prepareStatement("SELECT QUERY_ID,QUERY_TEXT FROM " + model.getTableName(QMDBConstants.TABLE_QM_QUERY) + " WHERE QUERY_HASH=?");
        // Prepared with generated keys so that getQueryId can return the new QUERY_ID through
        // QMDBUtils.getGeneratedKey.
        this.dbStatQueryWrite = model.getConnection().prepareStatement("INSERT INTO " + model.getTableName(QMDBConstants.TABLE_QM_QUERY)+ "(QUERY_HASH,QUERY_TEXT) VALUES(?,?)", Statement.RETURN_GENERATED_KEYS);

        // Also prepared with generated keys, because createEventInfo returns the new event id for
        // use as STATEMENT_ID.
        this.dbStatEvent = model.getConnection().prepareStatement(
            "INSERT INTO " + model.getTableName(QMDBConstants.TABLE_QM_EVENT) + " (CONNECTION_ID,SOURCE_ID,EVENT_ACTION,EVENT_TYPE,EVENT_TIME) VALUES(?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
        this.dbStatStatement = model.getConnection().prepareStatement("INSERT INTO " + model.getTableName(QMDBConstants.TABLE_QM_STATEMENT) +
            " (STATEMENT_ID,STATEMENT_PURPOSE,QUERY_ID,ROW_COUNT,ERROR_CODE,ERROR_MESSAGE,EXECUTE_TIME,FETCH_TIME) VALUES(?,?,?,?,?,?,?,?)");
    }

    /**
     * Closes the statements in one try block, so the first SQLException is logged at debug level
     * and the remaining statements are not closed.
     */
    public void dispose() {
        try {
            if (dbStatQueryWrite != null) {
                dbStatQueryWrite.close();
            }
            if (dbStatQueryRead != null) {
                dbStatQueryRead.close();
            }
            if (dbStatEvent != null) {
                dbStatEvent.close();
            }
            if (dbStatStatement != null) {
                dbStatStatement.close();
            }
        } catch (SQLException e) {
            log.debug(e);
        }
    }

    /**
     * Drops the whole batch while the model has no connection. Otherwise it handles events in
     * order, and an SQLException from one event is only logged, so the rest of the batch is still
     * recorded.
     */
    @Override
    public synchronized void metaInfoChanged(List<QMMetaEvent> events) {
        if (model.getConnection() == null) {
            return;
        }
        for (QMMetaEvent event : events) {
            try {
                processEvent(event);
            } catch (SQLException e) {
                log.debug("QMDB error", e);
            }
        }
    }

    @NotNull
    private static String makeConnectionKey(QMMSessionInfo session) {
        return session.getContainerId() + ":" + session.getContextName();
    }

    /**
     * Produces the EVENT_TYPE code by exact class match, not by instanceof. For example,
     * QMMStatementInfo gives 4, while any subclass of these five classes gives -1.
     */
    private int getEventTypeId(QMMObject object) {
        Class<?> oClass = object.getClass();
        if (oClass == QMMSessionInfo.class) {
            return 1;
        } else if (oClass == QMMTransactionInfo.class) {
            return 2;
        } else if (oClass == QMMTransactionSavepointInfo.class) {
            return 3;
        } else if (oClass == QMMStatementInfo.class) {
            return 4;
        } else if (oClass == QMMStatementExecuteInfo.class) {
            return 5;
        }
        return -1;
    }

    /**
     * UPDATE actions are never stored. The instanceof checks run in sequence and the first match
     * wins. Sessions are handled only for BEGIN and END, transactions for every other action, and
     * statement executions likewise; any other object type is ignored.
     */
    private synchronized void processEvent(QMMetaEvent event) throws SQLException {
        if (event.getAction() == QMMetaEvent.Action.UPDATE) {
            // Ignore update events
            return;
        }
        QMMObject object = event.getObject();
        if (object instanceof QMMSessionInfo) {
            if (event.getAction() == QMMetaEvent.Action.BEGIN) {
                createConnectionInfo((QMMSessionInfo)object);
            } else if (event.getAction() == QMMetaEvent.Action.END) {
                closeConnectionInfo((QMMSessionInfo)object);
            }
        } else if (object instanceof QMMTransactionInfo) {
            createTransactionInfo(event, (QMMTransactionInfo) object, event.getAction() == QMMetaEvent.Action.BEGIN);
        } else if (object instanceof QMMStatementExecuteInfo) {
            createStatementInfo(event, (QMMStatementExecuteInfo) object);
        }
    }

    /**
     * Upserts the QM_DATASOURCE row for the container: a null name from the lookup is taken to
     * mean no row exists, so one is inserted; otherwise name, URL, driver and update time are
     * refreshed. It then inserts a QM_CONNECTION row tied to the model's run id and remembers its
     * generated id.
     */
    private void createConnectionInfo(QMMSessionInfo session) throws SQLException {
        String dsName = JDBCUtils.executeQuery(
            model.getConnection(),
            "SELECT NAME " +
                " FROM " + model.getTableName(QMDBConstants.TABLE_QM_DATASOURCE) +
                " WHERE DATASOURCE_ID=?",
            session.getContainerId());

        if (dsName == null) {
            // Add datasource
            JDBCUtils.executeSQL(
                model.getConnection(),
                "INSERT INTO " + model.getTableName(QMDBConstants.TABLE_QM_DATASOURCE) +
                    " (DATASOURCE_ID,NAME,URL,DRIVER,UPDATE_TIME) VALUES(?,?,?,?,?)",
                session.getContainerId(),
                session.getContainerName(),
                CommonUtils.notEmpty(session.getConnectionConfiguration().getUrl()),
                session.getDriverId(),
                new Date());
        } else {
            JDBCUtils.executeSQL(
                model.getConnection(),
                "UPDATE " + model.getTableName(QMDBConstants.TABLE_QM_DATASOURCE) +
                    " SET NAME=?,URL=?,DRIVER=?,UPDATE_TIME=? WHERE DATASOURCE_ID=?",
                session.getContainerName(),
                CommonUtils.notEmpty(session.getConnectionConfiguration().getUrl()),
                session.getDriverId(),
                new Date(),
                session.getContainerId());
        }

        // Session info
        long connectionId = QMDBUtils.executeInsertAutoIncrement(
            model.getConnection(),
            "INSERT INTO " + model.getTableName(QMDBConstants.TABLE_QM_CONNECTION) +
                " (RUN_ID,DATASOURCE_ID,CONTEXT_NAME,CONNECTION_USER,CONNECT_TIME) VALUES(?,?,?,?,?)",
            model.getRunId(),
            session.getContainerId(),
            CommonUtils.notEmpty(session.getContextName()),
            CommonUtils.notEmpty(session.getConnectionConfiguration().getUserName()),
            new Date());
        // Must happen before any transaction or statement event of this session, or
        // createEventInfo will not find the id.
        connectionMap.put(makeConnectionKey(session), connectionId);
    }

    /**
     * A session with no remembered id is only logged. Otherwise its row gets a disconnect time,
     * and the map entry is dropped, so a second END for the same key is also just logged.
     */
    private void closeConnectionInfo(QMMSessionInfo sessionInfo) throws SQLException {
        Long connectionId = connectionMap.get(makeConnectionKey(sessionInfo));
        if (connectionId == null) {
            log.debug("Can't find QMDB connection info " + sessionInfo.getContainerId() + " for close");
            return;
        }

        JDBCUtils.executeSQL(
            model.getConnection(),
            "UPDATE " + model.getTableName(QMDBConstants.TABLE_QM_CONNECTION) +
                " SET DISCONNECT_TIME=? WHERE CONNECTION_ID=?",
            new Date(),
            connectionId);
        connectionMap.remove(makeConnectionKey(sessionInfo));
    }

    /**
     * Returns -1 without writing anything when the session has no remembered connection id.
     * EVENT_ACTION stores the action's enum ordinal, so reordering that enum changes the meaning
     * of stored rows. EVENT_TIME is the object's open time.
     */
    private long createEventInfo(QMMetaEvent event, QMMSessionInfo sessionInfo) throws SQLException {
        Long connectionId = connectionMap.get(makeConnectionKey(sessionInfo));
        if (connectionId == null) {
            log.debug("Can't find QMDB connection info " + sessionInfo.getContainerId() + " for event " + event.getAction());
            return -1;
        }

        dbStatEvent.setLong(1, connectionId);
        dbStatEvent.setNull(2, Types.VARCHAR);
        dbStatEvent.setInt(3, event.getAction().ordinal());
        dbStatEvent.setInt(4, getEventTypeId(event.getObject()));
        dbStatEvent.setTimestamp(5, new Timestamp(event.getObject().getOpenTime()));

        dbStatEvent.execute();

        return QMDBUtils.getGeneratedKey(dbStatEvent);
    }

    /**
     * Every transaction event that reaches here produces just one QM_EVENT row tied to the
     * transaction's session.
     */
    private void createTransactionInfo(QMMetaEvent event, QMMTransactionInfo transactionInfo, boolean start) throws SQLException {
        createEventInfo(event, transactionInfo.getSession());
    }

    /**
     * Writes an event row for each statement action and resolves the query id even on BEGIN, so
     * the query text is already stored before execution ends. When the session is unknown, eventId
     * is -1, and on END that -1 is written as STATEMENT_ID.
     */
    private void createStatementInfo(QMMetaEvent event, QMMStatementExecuteInfo executeInfo) throws SQLException {
        long eventId = createEventInfo(event, executeInfo.getStatement().getSession());
        long queryId = getQueryId(executeInfo.getQueryString());

        if (event.getAction() == QMMetaEvent.Action.END) {
            // Update statement execute results
            dbStatStatement.setLong(1, eventId);
            dbStatStatement.setInt(2, executeInfo.getStatement().getPurpose().ordinal());
            dbStatStatement.setLong(3, queryId);
            dbStatStatement.setLong(4, executeInfo.getRowCount());

            dbStatStatement.setInt(5, executeInfo.getErrorCode());
            if (CommonUtils.isEmpty(executeInfo.getErrorMessage())) {
                dbStatStatement.setNull(6, Types.VARCHAR);
            } else {
                dbStatStatement.setString(6, executeInfo.getErrorMessage());
            }
            // Elapsed execution time in milliseconds, narrowed to int; for example, open 1000 and
            // close 1250 give 250.
            dbStatStatement.setInt(7, (int)(executeInfo.getCloseTime() - executeInfo.getOpenTime()));
            long fetchEndTime = executeInfo.getFetchEndTime();
            // A fetch end time of zero or less means no fetch was recorded, so 0 is stored. For
            // example, a fetch from 2000 to 2300 gives 300.
            dbStatStatement.setInt(8, (int) (fetchEndTime > 0 ? fetchEndTime - executeInfo.getFetchBeginTime() : 0));


            dbStatStatement.execute();
        }
    }

    /**
     * Hashes the text and scans the rows with that hash, returning the id of the first row whose
     * text is exactly equal. When none matches, it inserts a new row and returns the generated
     * key, so a given text maps to one id even when hashes collide.
     */
    public synchronized long getQueryId(String queryString) throws SQLException {
        long queryHash = QMDBUtils.getHashCode(queryString);

        dbStatQueryRead.setLong(1, queryHash);
        try (ResultSet dbResult = dbStatQueryRead.executeQuery()) {
            while (dbResult.next()) {
                String dbQueryText = dbResult.getString(2);
                if (dbQueryText.equals(queryString)) {
                    return dbResult.getLong(1);
                }
            }
        }

        dbStatQueryWrite.setLong(1, queryHash);
        dbStatQueryWrite.setString(2, queryString);
        dbStatQueryWrite.execute();
        return QMDBUtils.getGeneratedKey(dbStatQueryWrite);
    }

    /**
     * Resolving the query id inserts a QM_QUERY row for text not seen before, so even this read
     * can write. Returns an empty list when the query has no saved filters.
     */
    @NotNull
    @Override
    public synchronized Collection<String> getQueryFilterHistory(@NotNull String queryText) throws DBException {
        try {
            long queryId = getQueryId(queryText);

            try (PreparedStatement stat = model.getConnection().prepareStatement(
                "SELECT FILTER_TEXT FROM " + model.getTableName(QMDBConstants.TABLE_QM_QUERY_FILTER) +
                    " WHERE QUERY_ID=?")) {
                stat.setLong(1, queryId);
                try (ResultSet dbResult = stat.executeQuery()) {
                    List<String> filters = new ArrayList<>();
                    while (dbResult.next()) {
                        filters.add(dbResult.getString(1));
                    }
                    return filters;
                }
            }
        } catch (SQLException e) {
            throw new DBException("Error getting filter history", e);
        }
    }

    /**
     * MERGE with KEY on (QUERY_ID, FILTER_HASH) makes saving an upsert: saving the same filter
     * twice leaves one row. Two different filter texts with the same hash overwrite each other.
     */
    @Override
    public synchronized void saveQueryFilterValue(@NotNull String queryText, @NotNull String filterText) throws DBException {
        try {
            long queryId = getQueryId(queryText);
            long filterHash = QMDBUtils.getHashCode(filterText);

            try (PreparedStatement stat = model.getConnection()
                .prepareStatement(
                    "MERGE INTO " + model.getTableName(QMDBConstants.TABLE_QM_QUERY_FILTER) + " (QUERY_ID,FILTER_HASH,FILTER_TEXT) " +
                        "KEY (QUERY_ID,FILTER_HASH) VALUES(?,?,?)")) {
                stat.setLong(1, queryId);
                stat.setLong(2, filterHash);
                stat.setString(3, filterText);
                stat.execute();
            }
        } catch (SQLException e) {
            throw new DBException("Error saving filter history", e);
        }
    }

    /**
     * Matches by filter hash only, so this also deletes a different filter text that shares the
     * hash.
     */
    @Override
    public synchronized void deleteQueryFilterValue(@NotNull String queryText, String filterText) throws DBException {
        try {
            long queryId = getQueryId(queryText);
            long filterHash = QMDBUtils.getHashCode(filterText);

            try (PreparedStatement stat = model.getConnection()
                .prepareStatement(
                    "DELETE FROM " + model.getTableName(QMDBConstants.TABLE_QM_QUERY_FILTER) + " WHERE QUERY_ID=? AND FILTER_HASH=?")) {
                stat.setLong(1, queryId);
                stat.setLong(2, filterHash);
                stat.execute();
            }
        } catch (SQLException e) {
            throw new DBException("Error deleting filter history", e);
        }
    }
}
