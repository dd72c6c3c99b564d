package com.renranex.dbeaver.ent.mongodb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.renranex.dbeaver.ent.mongodb.data.MongoMapValue;
import com.renranex.dbeaver.ent.mongodb.data.handlers.MongoTimestampValueHandler;
import com.renranex.dbeaver.ent.mongodb.model.MGCollection;

import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.renranex.dbeaver.model.exec.DBCException;
import org.renranex.dbeaver.model.struct.DBSAttributeBase;

/** The rules that turn filter and SQL text into Mongo queries, wrap and unwrap values, read dates and keep credentials. */
class MongoUtilsTest {

    /**
     * Twenty-four hex digits, the text form an ObjectId takes; the tests expect only text of this
     * form to become an ObjectId.
     */
    private static final String OID = "5f1d7a3b9c1e4a2b3c4d5e6f";

    /**
     * The text is parsed as a SQL condition first, so each input must be valid condition syntax
     * for the parser.
     */
    private static DBObject convert(String condition) throws Exception {
        return MongoUtils.convertExpressionToObject(CCJSqlParserUtil.parseCondExpression(condition));
    }

    /** Conditions on one field add up (through $and where they can't merge); NOT negates through $nor; IN is refused. */
    @Test
    void conditions() throws Exception {
        // Two bounds on one field merge into one field document. Integer literals come out as
        // NumberLong, so the expected values must use that type to compare equal.
        assertEquals(BasicDBObject.parse("{a: {$gt: NumberLong(1), $lt: NumberLong(5)}, b: 'x'}"), convert("a > 1 AND a < 5 AND b = 'x'"));
        // Each NOT adds one entry to a single $nor array, in source order. The parentheses around
        // the second NOT make no difference.
        assertEquals(BasicDBObject.parse("{a: NumberLong(1), $nor: [{b: NumberLong(2)}, {c: {$gt: NumberLong(3)}}]}"),
            convert("a = 1 AND NOT b = 2 AND NOT (c > 3)"));
        assertEquals(BasicDBObject.parse("{a: true}"), convert("a = true"));
        // Two $ne on one field can't share a key. The first stays at top level, and the later
        // conditions on that field go into $and.
        assertEquals(BasicDBObject.parse("{a: {$ne: 'x'}, $and: [{a: {$ne: 'y'}}, {a: 'z'}]}"), convert("a <> 'x' AND a <> 'y' AND a = 'z'"));
        assertThrows(DBCException.class, () -> convert("a IN (1, 2)"));
    }

    /** LIKE matches the whole text: % any text, _ one character, the rest (dots too) literally. */
    @Test
    void likePatterns() throws Exception {
        // The LIKE condition becomes {name: {$regex: ...}}; the regex text is compiled here to
        // test how it matches.
        Pattern like = Pattern.compile((String) ((DBObject) convert("name LIKE 'a.b_%'").get("name")).get("$regex"));
        assertTrue(like.matcher("a.bc").matches());
        assertTrue(like.matcher("a.bcdef").matches());
        // The dot in the pattern is literal, so "axbc" fails.
        assertFalse(like.matcher("axbc").matches());
        // _ needs exactly one character, so "a.b" fails.
        assertFalse(like.matcher("a.b").matches());
        // The match is anchored at the start, so a leading "z" fails.
        assertFalse(like.matcher("za.bc").matches());
        // NOT LIKE puts the regex condition inside $nor rather than negating the regex itself.
        DBObject notLike = (DBObject) ((java.util.List<?>) convert("name NOT LIKE 'a%'").get("$nor")).get(0);
        assertTrue(((DBObject) notLike.get("name")).containsField("$regex"));
    }

    /** A string _id is an ObjectId only when it is an ObjectId text, in filters and in written values. */
    @Test
    void idValues() throws Exception {
        assertEquals(new ObjectId(OID), convert("_id = '" + OID + "'").get("_id"));
        assertEquals("k1", convert("_id = 'k1'").get("_id"));
        // Collection "c" supplies both the _id attribute and a non-_id document attribute for the
        // checks below.
        MGCollection collection = new MGCollection(null, "c", true);
        DBSAttributeBase id = collection.getAttribute(null, "_id");
        assertEquals(new ObjectId(OID), MongoUtils.unwrapMongoValue(id, OID));
        assertEquals("k1", MongoUtils.unwrapMongoValue(id, "k1"));
        // Outside _id, the same text stays a plain string.
        assertEquals(OID, MongoUtils.unwrapMongoValue(collection.getDocumentAttribute(), OID));
    }

    /** UPDATE ... SET values: string literals lose their quotes; true, false and NULL are values. */
    @Test
    void setValues() throws Exception {
        assertEquals("it", MongoUtils.convertValueExpressionToObject(CCJSqlParserUtil.parseExpression("'it'")));
        assertEquals(7L, MongoUtils.convertValueExpressionToObject(CCJSqlParserUtil.parseExpression("7")));
        assertEquals(false, MongoUtils.convertValueExpressionToObject(CCJSqlParserUtil.parseExpression("false")));
        assertNull(MongoUtils.convertValueExpressionToObject(CCJSqlParserUtil.parseExpression("NULL")));
    }

    /** A wrapped value set into a document: the document stores its raw value, the field the wrapped one. */
    @Test
    void documentValues() throws Exception {
        MongoMapValue document = new MongoMapValue(null, new BasicDBObject(), null);
        MongoMapValue size = new MongoMapValue(null, new BasicDBObject("w", 1), document);
        DBSAttributeBase field = new MGCollection(null, "c", true).getDocumentAttribute();
        document.setAttributeValue(field, size);
        // assertSame: the document holds the very raw object, not a copy or a rewrapped one.
        assertSame(size.getRawValue(), document.getRawValue().get(field.getName()));
        assertSame(size, document.getAttributeValue(field));
    }

    /** An ISO date text with the UTC marker is read as UTC, whatever the default zone. */
    @Test
    void isoDates() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With a non-zero offset, reading the text as local time would miss epoch zero by three
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            assertEquals(new Date(0), MongoTimestampValueHandler.INSTANCE.getValueFromObject(null, null, "1970-01-01T00:00:00Z", false));
        } finally {
            // Restores the default zone so later tests in the same JVM are not shifted.
            TimeZone.setDefault(zone);
        }
    }

    /** The saved token keeps user and database, hides the password and gives all three back. */
    @Test
    void authTokens() {
        String token = MongoUtils.saveAuthInfo("ann", "shop", "pa|ss");
        // The '|' in the password must survive the round trip below unchanged.
        assertFalse(token.contains("pa|ss"), token);
        assertArrayEquals(new String[] {"ann", "shop", "pa|ss"}, MongoUtils.extractauthInfo(token));
        // A null password comes back as an empty string.
        assertArrayEquals(new String[] {"ann", "admin", ""}, MongoUtils.extractauthInfo(MongoUtils.saveAuthInfo("ann", "admin", null)));
        // An empty user gives no token at all.
        assertNull(MongoUtils.saveAuthInfo("", "shop", "x"));
    }
}
