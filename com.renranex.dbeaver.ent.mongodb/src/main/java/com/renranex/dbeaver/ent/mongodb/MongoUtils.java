/*
 * Turns the platform's data filters into Mongo query documents and converts values between the
 * driver and the editor. makeQueryFromFilter writes the filter as SQL condition text, parses it
 * with JSqlParser and walks the tree. The walk goes through parseExpression,
 * parseBinaryExpression, makeObjectCondition and listObject, and all of them write into one shared
 * BasicDBObject. wrapMongoValue and unwrapMongoValue reverse each other for documents and lists,
 * and _id text that is ObjectId text becomes an ObjectId again on unwrap. saveAuthInfo and
 * extractauthInfo pack and unpack the login|mechanism|password token and pass the password through
 * the shared encrypter.
 */
package com.renranex.dbeaver.ent.mongodb;

import com.renranex.dbeaver.ent.mongodb.data.MongoListValue;
import com.renranex.dbeaver.ent.mongodb.data.MongoMapValue;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;
import com.renranex.dbeaver.ent.mongodb.model.MongoDataSource;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;

import org.bson.types.ObjectId;
import org.renranex.code.NotNull;
import org.renranex.code.Nullable;
import org.renranex.dbeaver.Log;
import org.renranex.dbeaver.model.DBPEvaluationContext;
import org.renranex.dbeaver.model.data.DBDDataFilter;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.sql.SQLUtils;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;
import org.renranex.dbeaver.registry.encode.EncryptionException;
import org.renranex.dbeaver.registry.encode.PasswordEncrypter;
import org.renranex.dbeaver.registry.encode.SimpleStringEncrypter;
import org.renranex.utils.CommonUtils;

public class MongoUtils {
	private static final Log log =  Log.getLog(MongoUtils.class);

	/**
	 * One encrypter serves both saveAuthInfo and extractauthInfo, so a password is decrypted with
	 * the same encrypter type that encrypted it.
	 */
	private static PasswordEncrypter ENCRYPTER = new SimpleStringEncrypter();

	public static final String OPER_NE = "$ne";
	public static final String OPER_GT = "$gt";
	public static final String OPER_GTE = "$gte";
	public static final String OPER_LT = "$lt";
	public static final String OPER_LTE = "$lte";
	public static final String OPER_REGEX = "$regex";
	public static final String OPER_NOR = "$nor";
	public static final String OPER_AND = "$and";

	@Nullable
	public static DBObject makeQueryFromFilter(@NotNull MongoDataSource dataSource, @Nullable DBDDataFilter filter) throws DBCException {
		// With no filter, or a filter that has no conditions, the result is null and not an empty
		// query object.
		if (filter != null && filter.hasConditions()) {
			StringBuilder sql = new StringBuilder();
			// The conditions are turned into SQL text first so that JSqlParser can give an
			// expression tree for parseExpression to walk.
			SQLUtils.appendConditionString(filter, dataSource, null, sql, true);

			try {
				return convertExpressionToObject(CCJSqlParserUtil.parseCondExpression(sql.toString()));
			} catch (JSQLParserException e) {
				// Only parse errors are wrapped here. A tree that parses but holds an unsupported
				// construct fails later with its own DBCException from the tree walk.
				throw new DBCException("Bad filter conditions", e);
			}
		}
		return null;
	}

	@NotNull
	public static String makeSQLQuery(@NotNull MGCollection collection, @Nullable DBDDataFilter filter) {

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM ").append(collection.getFullyQualifiedName(DBPEvaluationContext.DML));
		// The WHERE and ORDER BY parts are added only when the filter has conditions or ordering,
		// and this method only builds the text without running it.
		if (filter != null && filter.hasConditions()) {
			sql.append(" WHERE ");
			SQLUtils.appendConditionString(filter, collection.getDataSource(), null, sql, true);
		}
		if (filter != null && filter.hasOrdering()) {
			sql.append(" ORDER BY ");

			SQLUtils.appendOrderString(filter, collection.getDataSource(), null, sql);
		}
		return sql.toString();
	}

	public static int resolveValueType(Object value) {
		// null matches no instanceof check and falls through to TYPE_OBJECT. A BasicDBList is a
		// Collection and a BasicDBObject is a Map, so they give TYPE_COLLECTION and TYPE_DOCUMENT.
		if (value instanceof CharSequence) {
			return MongoConstants.TYPE_STRING;
		} else if (value instanceof Number) {
			return MongoConstants.TYPE_NUMBER;
		} else if (value instanceof Boolean) {
			return MongoConstants.TYPE_BOOLEAN;
		} else if (value instanceof Date) {
			return MongoConstants.TYPE_TIMESTAMP;
		} else if (value instanceof byte[]) {
			return MongoConstants.TYPE_BINARY;
		} else if (value instanceof Collection) {
			return MongoConstants.TYPE_COLLECTION;
		} else if (value instanceof Map) {
			return MongoConstants.TYPE_DOCUMENT;
		} else {
			return MongoConstants.TYPE_OBJECT;
		}
	}

	public static Object wrapMongoValue(MongoDataSource dataSource, Object value, Object parent) {
		// An ObjectId becomes its hex string so that the editor sees plain text, and
		// unwrapMongoValue turns that text back into an ObjectId only for the _id attribute.
		// MongoListValue is not given the parent.
		if (value instanceof BasicDBObject) {
			return new MongoMapValue(dataSource, (BasicDBObject) value, parent);
		} else if (value instanceof BasicDBList) {
			return new MongoListValue(dataSource, (BasicDBList) value);
		} else if (value instanceof ObjectId) {
			return value.toString();
		}
		return value;
	}

	public static Object unwrapMongoValue(DBSAttributeBase attribute, Object value) {
		if (value instanceof MongoMapValue) {
			return ((MongoMapValue) value).getRawValue();
		} else if (value instanceof MongoListValue) {
			return ((MongoListValue) value).getRawValue();
		} else if (value instanceof String && attribute.getName().equals(MongoConstants.ATTR_ID) && ObjectId.isValid((String) value)) {
			// Create object ID
			return new ObjectId((String)value);
		}
		return value;
	}

	/**
	 * Unlike parseValueExpression, this returns null for NULL and returns any other expression as
	 * its text instead of throwing. Bare true and false come as Column nodes because the parser
	 * reads them as names.
	 */
	public static Object convertValueExpressionToObject(Expression expression) throws DBCException {
		if (expression instanceof StringValue) {
			return ((StringValue) expression).getValue();
		} else if (expression instanceof LongValue) {
			return ((LongValue) expression).getValue();
		} else if (expression instanceof DoubleValue) {
			return ((DoubleValue) expression).getValue();
		} else if (expression instanceof DateValue) {
			return ((DateValue) expression).getValue();
		} else if (expression instanceof NullValue) {
			return null;
		} else if (expression instanceof Column && ((Column) expression).getFullyQualifiedName().matches("true|false")) {
			return Boolean.valueOf(((Column) expression).getFullyQualifiedName());
		} else {
			return expression.toString();
		}
	}

	public static DBObject convertExpressionToObject(Expression expression) throws DBCException {
		// Every condition in the tree lands in this one object or in $and and $nor lists nested
		// inside it.
		BasicDBObject object = new BasicDBObject();
		parseExpression(object, expression);
		return object;
	}

	/**
	 * Only AND chains are flattened into a single object. Operator conditions on one field are
	 * merged, so a > 1 AND a < 5 gives {a: {$gt: 1, $lt: 5}}; a condition that can't be merged goes
	 * through $and. NOT goes through $nor.
	 */
	private static void parseExpression(BasicDBObject object, Expression expression) throws DBCException {
		// In JSqlParser an AndExpression is also a BinaryExpression, so it must be tested before
		// the BinaryExpression branch. An OR is a BinaryExpression too, so it reaches
		// parseBinaryExpression and fails there on its non-column left side.
		if (expression instanceof AndExpression) {
			parseExpression(object, ((AndExpression) expression).getLeftExpression());
			parseExpression(object, ((AndExpression) expression).getRightExpression());
		} else if (expression instanceof InExpression) {
			// x IN (a, b) means x = a OR x = b, which is why it is rejected with an OR message.
			throw new DBCException("OR conditions not supported: " + expression);
		} else if (expression instanceof BinaryExpression) {
			parseBinaryExpression(object, (BinaryExpression) expression);
		} else if (expression instanceof Parenthesis) {
			// Conditions under NOT (...) all go into one new $nor item, so NOT (a = 1 AND b = 2)
			// gives {$nor: [{a: 1, b: 2}]}. That matches documents where the two conditions are
			// not both true.
			parseExpression(((Parenthesis) expression).isNot() ? listObject(object, OPER_NOR) : object, ((Parenthesis) expression).getExpression());
		} else {
			throw new DBCException("Unsupported expression: " + expression);
		}
	}

	private static void parseBinaryExpression(BasicDBObject object, BinaryExpression expression) throws DBCException {
		Expression leftExpr = expression.getLeftExpression();

		String attrName;
		if (leftExpr instanceof Column) {
			// Double quotes are removed so that "name" = 'x' targets the field name. A qualified
			// name such as t.a keeps its dot, and Mongo reads that as a nested field path.
			attrName = unquote(((Column) leftExpr).getFullyQualifiedName());
		} else {
			throw new DBCException("Unsupported left operand: " + leftExpr);
		}

		// The right side must be a literal. A column there other than true or false throws.
		Object attrValue = parseValueExpression(expression.getRightExpression());
		String operation;
		if (expression instanceof EqualsTo) {
			// Equality stores the bare value, so a = 1 gives {a: 1}.
			operation = null;
		} else if (expression instanceof NotEqualsTo) {
			operation = OPER_NE;
		} else if (expression instanceof GreaterThan) {
			operation = OPER_GT;
		} else if (expression instanceof GreaterThanEquals) {
			operation = OPER_GTE;
		} else if (expression instanceof MinorThan) {
			operation = OPER_LT;
		} else if (expression instanceof MinorThanEquals) {
			operation = OPER_LTE;
		} else if (expression instanceof LikeExpression) {
			// The LIKE pattern becomes a whole-text $regex: % matches any text, _ one character,
			// everything else itself.
			operation = OPER_REGEX;
			// Example: 'ab%_' is quoted to \Qab%_\E, the replacements turn that into
			// \Qab\E.*\Q\E.\Q\E, and the result is ^\Qab\E.*\Q\E.\Q\E$. Regex characters in the
			// pattern stay literal.
			attrValue = "^" + Pattern.quote(String.valueOf(attrValue)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "$";
		} else {
			throw new DBCException("Unsupported operation: " + expression.getStringExpression());
		}

		// A negated operator such as a NOT LIKE 'x%' goes into a new $nor item: {$nor: [{a:
		// {$regex: ...}}]}.
		makeObjectCondition(expression.isNot() ? listObject(object, OPER_NOR) : object, attrName, attrValue, operation);
	}

	/**
	 * Adds a new object to the $nor or $and list of the given one and returns it: the conditions put
	 * in a $nor one are negated, so NOT a = 1 AND NOT b = 2 gives {$nor: [{a: 1}, {b: 2}]}.
	 */
	private static BasicDBObject listObject(BasicDBObject object, String operator) {
		// An existing list is reused, so each call adds one item to the same $nor or $and list.
		BasicDBList list = (BasicDBList) object.get(operator);
		if (list == null) {
			list = new BasicDBList();
			object.put(operator, list);
		}
		BasicDBObject item = new BasicDBObject();
		list.add(item);
		return item;
	}

	private static void makeObjectCondition(BasicDBObject object, String attrName, Object attrValue, String operation) {
		// Text that is not ObjectId text, such as 'abc' or a $regex pattern starting with ^, stays
		// a string.
		if (attrName.equals(MongoConstants.ATTR_ID) && attrValue instanceof String) {
			try {
				attrValue = new ObjectId((String) attrValue);
			} catch (Exception e) {
				// ignore. Leave attr value unchanged
			}
		}

		Object condObject;
		// Equality never merges. a = 1 AND a > 0 gives {a: 1, $and: [{a: {$gt: 0}}]} because a
		// already holds the plain value 1.
		if (operation == null) {
			condObject = attrValue;
		} else if (object.get(attrName) instanceof BasicDBObject && !((BasicDBObject) object.get(attrName)).containsField(operation)) {
			((BasicDBObject) object.get(attrName)).put(operation, attrValue);
			return;
		} else {
			condObject = new BasicDBObject(operation, attrValue);
		}
		// A field with a condition already keeps it, so a > 1 AND a > 3 gives
		// {a: {$gt: 1}, $and: [{a: {$gt: 3}}]}.
		(object.containsField(attrName) ? listObject(object, OPER_AND) : object).put(attrName, condObject);
	}

	/**
	 * Unlike convertValueExpressionToObject, a NULL literal here throws "Unsupported value".
	 * Timestamp, time and date literals are returned as JSqlParser's getValue gives them.
	 */
	private static Object parseValueExpression(Expression expression) throws DBCException {
		if (expression instanceof StringValue) {
			return ((StringValue) expression).getValue();
		} else if (expression instanceof LongValue) {
			return ((LongValue) expression).getValue();
		} else if (expression instanceof DoubleValue) {
			return ((DoubleValue) expression).getValue();
		} else if (expression instanceof TimestampValue) {
			return ((TimestampValue) expression).getValue();
		} else if (expression instanceof TimeValue) {
			return ((TimeValue) expression).getValue();
		} else if (expression instanceof DateValue) {
			return ((DateValue) expression).getValue();
		} else if (expression instanceof Column) {
			// Quotes are removed before the check, so a double-quoted "true" also counts as a
			// boolean.
			String literal = unquote(((Column) expression).getFullyQualifiedName());
			if (literal.equals("true") || literal.equals("false")) {
				return Boolean.valueOf(literal);
			} else {
				throw new DBCException("Unexpected literal: " +expression);
			}
		} else {
			throw new DBCException("Unsupported value: " + expression);
		}
	}

	public static String unquote(String text) {
		// Every double quote is removed, including quotes inside the name: a"b becomes ab.
		return text.replace("\"", "");
	}

	public static String toJSON(Map<String, Object> values, boolean singleLine) {
		// A null map gives the marker [NULL], and any other map gives whatever its own toString
		// returns.
		if (values == null) {
			return "[NULL]";
		} else {
			return values.toString();
		}
	}

	public static String saveAuthInfo(String login, String mechanism, String password) {
		// An empty login gives null and no token, whatever the mechanism and password are.
		if (CommonUtils.isEmpty(login)) {
			return null;
		}
		try {
			// Example: login u, mechanism NONE and password p give "u|NONE|" followed by the
			// encrypted p.
			return login + MongoConstants.AUTH_TOKEN_DIV + mechanism + MongoConstants.AUTH_TOKEN_DIV + ENCRYPTER.encrypt(password);
		} catch (EncryptionException e) {
			return login + MongoConstants.AUTH_TOKEN_DIV + mechanism + MongoConstants.AUTH_TOKEN_DIV + password;
		}

	}

	public static String[] extractauthInfo(String str) {
		// The separator is escaped because split takes a regex and "|" is a regex meta-character.
		// An empty last part (an empty password) is kept.
		// Fewer than three parts, for example a '|' inside the login, throws
		// ArrayIndexOutOfBounds.
		String[] res = str.split("\\"+MongoConstants.AUTH_TOKEN_DIV, -1);

		try
		{
			// The parts come back in the order saveAuthInfo writes them: login, mechanism, then
			// the decrypted password.
			return new String[] {res[0],res[1], ENCRYPTER.decrypt(res[2])};
		}
		catch (EncryptionException e)
		{
			return new String[] {res[0],res[1],res[2]};
		}
	}

	@NotNull
	public static DBObject cloneObject(Object odoc) {
		// BasicDBObject and BasicDBList are copied with copy(). Any other DBObject is returned as
		// the same object, so changes to it reach the caller's object. A non-DBObject value,
		// including null, throws IllegalArgumentException. Both copied types are DBObjects, so
		// they must be tested before the DBObject branch.
		if (odoc instanceof BasicDBObject) {
			return (BasicDBObject)((BasicDBObject)odoc).copy();
		} else if (odoc instanceof BasicDBList) {
			return (BasicDBList)((BasicDBList)odoc).copy();
		} else if (odoc instanceof DBObject) {
			return (DBObject) odoc;
		} else {
			throw new IllegalArgumentException("Can't copy object [" + odoc + "]");
		}
	}
}
