/*
 * Turns a SQL text into one MongoDB call on a single collection and runs it. executeStatement
 * first parses the query through JSqlParser in makeQueryFromString. Parsing fills the fields that
 * execution then reads: the target collection, the query type, the filter, the projection or
 * update document, the sort and the count flag. executeStatement then dispatches on the query
 * type. Parsing must come first, because the fields start empty and queryType starts as UNKNOWN.
 * Each path runs between beforeExecute and afterExecute, and any failure, parse errors included,
 * goes through handleExecuteError.
 */
package com.renranex.dbeaver.ent.mongodb.exec;

import com.renranex.dbeaver.ent.mongodb.MongoUtils;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.renranex.dbeaver.ent.mongodb.model.MGDatabase;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Database;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.update.Update;

import org.renranex.dbeaver.DBException;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.sql.SQLQueryType;
import org.renranex.utils.CommonUtils;

/**
 * Statement impl which parses string queries
 */
public class MongoCustomStatement extends MongoBaseStatement {

    /**
     * Set only after a statement has been parsed successfully, and read by the switch in
     * executeStatement.
     */
    private SQLQueryType queryType = SQLQueryType.UNKNOWN;
    /**
     * Filter document built from the WHERE clause; it stays null when the query has no WHERE and
     * is passed to the driver as null.
     */
    private DBObject expression;
    /**
     * For SELECT, a projection that maps each named column to 1, or null for "*", which returns
     * whole documents. For UPDATE, a document of the form {"$set": {...}}.
     */
    private DBObject values;
    /**
     * Sort specification in which each field maps to 1 for ascending or -1 for descending; null
     * when there is no ORDER BY.
     */
    private DBObject order;
    /**
     * Set when a select item is a count function; it turns the SELECT into a count of matching
     * documents.
     */
    private boolean count;

    public MongoCustomStatement(MongoSession mongoSession, String query) {
        super(mongoSession, query);
    }

    @Override
    public boolean executeStatement() throws DBCException {
        beforeExecute();

        try {
            makeQueryFromString(getQueryString());

            if (collection == null) {
                throw new DBCException("Can't evaluate Mongo collection from query");
            }

            switch (queryType) {
                case SELECT:
                    if (count) {
                        // The count becomes a single result row. For example, SELECT count(*) FROM
                        // users WHERE age > 30 with 12 matches yields one document {count: 12},
                        // and any projection is ignored.
                        long count = collection.getCollection().count(expression);
                        resultList = new ArrayList<>(1);
                        resultList.add(new BasicDBObject("count", count));
                    } else {
                        // The filter and projection go to find, and the sort is applied to the
                        // cursor before anything reads from it.
                        result = collection.getCollection().find(expression, values);
                        if (order != null) {
                            result.sort(order);
                        }
                    }
                    break;
                case INSERT:
                    setExecutionResult(collection.getCollection().insert(values));
                    break;
                case DELETE:
                    setExecutionResult(collection.getCollection().remove(expression));
                    break;
                case UPDATE:
                    // upsert=false and multi=true, so no document is created and every matching
                    // document is changed.
                    setExecutionResult(collection.getCollection().update(expression, values, false, true));
                    break;
                default:
                    throw new DBCException("Query type '" + queryType + "' not supported");
            }
        } catch (Throwable e) {
            // The finally block still runs afterExecute whether or not the error handler rethrows.
            throw handleExecuteError(e);
        } finally {
            afterExecute();
        }

        // Every path that ends without an exception reports true, including UPDATE.
        return true;
    }

    private void makeQueryFromString(String query) throws JSQLParserException, DBException {
        net.sf.jsqlparser.statement.Statement statement = CCJSqlParserUtil.parse(query);
        // Only a plain SELECT body is accepted, so set operations such as UNION fall through to
        // the rejection below.
        if (statement instanceof Select && ((Select) statement).getSelectBody() instanceof PlainSelect) {
            parseSelect((PlainSelect) ((Select) statement).getSelectBody());
            // The type is assigned only after parsing succeeds; if parsing throws, the earlier
            // value stays.
            queryType = SQLQueryType.SELECT;
        } else if (statement instanceof Update) {
            parseUpdate((Update) statement);
            queryType = SQLQueryType.UPDATE;
        } else {
            throw new DBCException("Statement " + statement.getClass() + " not supported");
        }
    }

    /**
     * Resolves the collection from FROM, then fills the projection, the count flag, the filter and
     * the sort, in that order.
     */
    private void parseSelect(PlainSelect statement) throws DBException {
        // build from
        if (statement.getFromItem() instanceof Table) {
            // JOINs and HAVING are rejected before the collection is looked up, so an unsupported
            // query never touches the database.
            if (!CommonUtils.isEmpty(statement.getJoins())) {
                throw new DBCException("JOINs are not supported");
            }
            if (statement.getHaving() != null) {
                throw new DBCException("HAVING not supported");
            }
            collection = getCollectionFromTable((Table) statement.getFromItem());
        } else {
            throw new DBCException("FROM keyword missing");
        }

        // build select/values
        List<SelectItem> selectItems = statement.getSelectItems();
        // An empty select list leaves values null, so whole documents are returned.
        if (!CommonUtils.isEmpty(selectItems)) {
            values = new BasicDBObject();
            for (SelectItem selectItem : selectItems) {
                if (selectItem instanceof AllColumns || selectItem instanceof AllTableColumns) {
                    // Any "*" or "t.*" throws away the columns already collected. For example,
                    // SELECT a, * gives a null projection.
                    values = null;
                    break;
                } else if (selectItem instanceof SelectExpressionItem) {
                    Expression expr = ((SelectExpressionItem) selectItem).getExpression();
                    if (expr instanceof Column) {
                        // For example, SELECT name, addr.city produces {name: 1, "addr.city": 1}.
                        values.put(((Column) expr).getFullyQualifiedName(), 1);
                    } else if (expr instanceof Function && ((Function) expr).getName().equalsIgnoreCase("count")) {
                        // Any count(...) only sets the flag; its argument is not examined.
                        count = true;
                    } else {
                        throw new DBCException("Unsupported select expression: " + expr);
                    }
                }
            }
        }

        // All other options
        Expression where = statement.getWhere();
        if (where != null) {
            this.expression = MongoUtils.convertExpressionToObject(where);
        }
        List<OrderByElement> orderings = statement.getOrderByElements();
        if (!CommonUtils.isEmpty(orderings)) {
            order = new BasicDBObject();
            for (OrderByElement element : orderings) {
                Expression expr = element.getExpression();
                if (expr instanceof Column) {
                    // For example, ORDER BY name, age DESC produces {name: 1, age: -1};
                    // BasicDBObject keeps insertion order, so the sort priority follows the SQL.
                    order.put(MongoUtils.unquote(((Column) expr).getFullyQualifiedName()), element.isAsc() ? 1 : -1);
                } else {
                    throw new DBCException("Bad order element: " + expr);
                }
            }
        }
    }

    /**
     * Accepts only a single-table UPDATE with no joins and no subselect, and turns its SET list
     * into a $set document plus a filter.
     */
    private void parseUpdate(Update statement) throws DBException {
        // Build from
        if (statement.getTables() != null && statement.getTables().size() == 1) {
            if (!CommonUtils.isEmpty(statement.getJoins())) {
                throw new DBCException("JOINs are not supported");
            }
            if (statement.getSelect() != null) {
                throw new DBCException("SELECT in UPDATE not supported");
            }
            collection = getCollectionFromTable(statement.getTables().get(0));
        } else {
            throw new DBCException("Can update only one table");
        }

        // Build values
        List<Column> columns = statement.getColumns();
        List<Expression> expressions = statement.getExpressions();
        if (!CommonUtils.isEmpty(columns) && !CommonUtils.isEmpty(expressions)) {
            // Columns and expressions are paired by index, so the two lists must be the same
            // length.
            if (columns.size() != expressions.size()) {
                throw new DBCException("Column set doesn't match value set");
            }
            values = new BasicDBObject();
            DBObject setValues = new BasicDBObject();
            for (int i = 0; i < columns.size(); i++) {
                Column column = columns.get(i);
                Object value = MongoUtils.convertValueExpressionToObject(expressions.get(i));

                setValues.put(column.getFullyQualifiedName(), value);
            }
            // For example, UPDATE users SET age = 31 WHERE name = 'Ann' produces values {"$set":
            // {age: 31}}, which changes only the listed fields.
            values.put("$set", setValues);
        } else {
            // Reached when either the column list or the value list is empty.
            throw new DBCException("Empty columns/values");
        }

        // All other options
        Expression where = statement.getWhere();
        if (where != null) {
            this.expression = MongoUtils.convertExpressionToObject(where);
        }
    }

    /**
     * Maps a SQL table reference to a database and a collection. The schema part defaults to the
     * selected database. When the reference has three parts, the database part names the database
     * and the schema part becomes part of the collection name. For example, mydb.logs.events
     * resolves to database mydb and collection "logs.events".
     */
    private MGCollection getCollectionFromTable(Table table) throws DBException {
        Database database = table.getDatabase();
        String tableSchema = table.getSchemaName();
        if (tableSchema == null) {
            tableSchema = session.getDataSource().getSelectedDatabase();
        }
        tableSchema = MongoUtils.unquote(tableSchema);
        String tableName = table.getName();
        if (tableName == null) {
            throw new DBCException("Collection not specified in SELECT statement");
        }
        tableName = MongoUtils.unquote(tableName);
        if (database != null && !CommonUtils.isEmpty(database.getDatabaseName())) {
            tableName = tableSchema + "." + tableName;
            tableSchema = database.getDatabaseName();
        }
        MGDatabase mongoDatabase;
        // With no schema at all, the data source's default database is used.
        if (tableSchema == null) {
            mongoDatabase = session.getDataSource().getDefaultObject();
            if (mongoDatabase == null) {
                throw new DBCException("No active database and query doesn't contain explicit database reference");
            }
        } else {
            // Check that it's a database
            mongoDatabase = session.getDataSource().getDatabase(tableSchema);
            if (mongoDatabase == null) {
                throw new DBCException("Database '" + tableSchema + "' not found");
            }
        }
        // The collection is looked up through the session's progress monitor; if no match is
        // found, the method throws.
        MGCollection mongoCollection = mongoDatabase.getChild(session.getProgressMonitor(), tableName);
        if (mongoCollection == null) {
            throw new DBCException("Collection '" + tableName + "' not found in database '" + mongoDatabase.getName() + "'");
        }
        return mongoCollection;
    }

}
