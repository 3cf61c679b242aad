/*
 * Pins down the policy rules at the unit level. The tests cover how a StatementVo is converted
 * into expressions, how statement results combine into one result, how single expressions read the
 * context, and how the string, date and IP operators behave under the any and all qualifiers.
 * Small helpers build a statement, a one-entry context, an operator by name and a condition
 * expression, so each test states only its inputs and expected results.
 */
package io.zennenex.guardian.abac;

import static org.junit.Assert.*;

import io.zennenex.guardian.abac.core.expr.ExactActionExpr;
import io.zennenex.guardian.abac.core.expr.ExactGroupExpr;
import io.zennenex.guardian.abac.core.expr.ExactUserExpr;
import io.zennenex.guardian.abac.core.expr.Expression;
import io.zennenex.guardian.abac.core.expr.SourceIpExpr;
import io.zennenex.guardian.abac.core.expr.StatementExpression;
import io.zennenex.guardian.abac.core.operator.Operator;
import io.zennenex.guardian.abac.core.operator.OperatorFactory;
import io.zennenex.guardian.abac.core.utils.PolicyUtil;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.v2.ActionContainerVo;
import io.zennenex.guardian.common.model.v2.ConditionVo;
import io.zennenex.guardian.common.model.v2.EnvContextVo;
import io.zennenex.guardian.common.model.v2.PolicyResult;
import io.zennenex.guardian.common.model.v2.PrincipalContainerVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The rules that every policy check rests on.
 */
public class PolicyRulesTest {

    /**
     * Qualifier names: the any form holds when one listed value matches, the all form only when
     * every value does.
     */
    static final String ANY = "Contain_Any_Value";
    static final String ALL = "Contain_All_Values";

    static StatementExpression statement(String effect, Expression... expressions) {
        return new StatementExpression(1, 1, effect, Arrays.asList(expressions));
    }

    /**
     * The context has no CurrentTime, because only the copying constructor adds it.
     */
    static EnvContextVo context(String key, Object value) {
        EnvContextVo context = new EnvContextVo();
        context.put(key, value);
        return context;
    }

    /**
     * Builds an operator from its name, values and qualifier and applies it to one input;
     * StringEquals with the any qualifier, input a and values A and a is true because one value
     * equals a.
     */
    static boolean op(String name, String qualifier, Object input, String... values) {
        Operator operator = OperatorFactory.getOperator(name, Arrays.asList(values), qualifier);
        return operator.evaluate(input);
    }

    @Test
    public void convertStatementKeepsPositivePrincipalsAndActionsOverNegatedOnes() {
        StatementVo vo = new StatementVo();
        vo.setEffect("ALLOW");
        // read is positive and write negated, so only read survives conversion.
        vo.setActions(Arrays.asList(new ActionContainerVo("read", false), new ActionContainerVo("write", true)));
        vo.setUsers(Collections.singletonList(new PrincipalContainerVo("bob", true)));
        // The assertions below expect the expressions in the order actions, users, conditions.
        vo.setConditions(Collections.singletonList(new ConditionVo("SourceIp", ANY, "IpAddress",
                Collections.singletonList("192.0.2.1"))));
        List<Expression> expressions = PolicyUtil.convertStatement(vo).getExpressions();
        // Only three expressions come back, since the group and role lists are null and yield
        // none.
        assertEquals(3, expressions.size());
        assertTrue(expressions.get(0) instanceof ExactActionExpr);
        assertTrue(expressions.get(1) instanceof ExactUserExpr);
        assertTrue(expressions.get(2) instanceof SourceIpExpr);
        // "write" was dropped: only the positive action is kept
        assertFalse(expressions.get(0).evaluate(context("Action", Collections.singletonList("write"))));
        // every user is negated, so the expression is NotUserName
        assertFalse(expressions.get(1).evaluate(context("UserName", Collections.singletonList("bob"))));
        assertTrue(expressions.get(1).evaluate(context("UserName", Collections.singletonList("amy"))));
    }

    @Test
    public void checkStatementsPrecedence() {
        // amy is in group dev, so the ops group statement does not match her.
        UserVo amy = new UserVo("amy");
        amy.setGroups(Collections.singletonList("dev"));
        // Four statements, one per outcome for amy reading: allow matches, deny names amy,
        // denyDepends is an ALLOW limited to group ops, and notApply is a DENY on another action.
        StatementExpression allow = statement("ALLOW", new ExactActionExpr("Action", Collections.singletonList("read")));
        StatementExpression deny = statement("DENY", new ExactUserExpr("UserName", Collections.singletonList("amy")));
        StatementExpression denyDepends = statement("ALLOW", new ExactGroupExpr("GroupName", Collections.singletonList("ops")));
        StatementExpression notApply = statement("DENY", new ExactActionExpr("Action", Collections.singletonList("drop")));

        // With no statements, the result is NOT_APPLY.
        assertEquals(PolicyResult.NOT_APPLY, PolicyUtil.checkStatements(amy, "read", null, Collections.emptyList()));
        // A matching DENY wins over a matching ALLOW.
        assertEquals(PolicyResult.DENY, PolicyUtil.checkStatements(amy, "read", null, Arrays.asList(allow, deny)));
        // A matching ALLOW wins over an ALLOW whose principal missed, so DENY_DEPENDS alone does
        // not deny.
        assertEquals(PolicyResult.ALLOW, PolicyUtil.checkStatements(amy, "read", null, Arrays.asList(allow, denyDepends)));
        // With no ALLOW, a DENY_DEPENDS becomes DENY, while a DENY that does not apply adds
        // nothing.
        assertEquals(PolicyResult.DENY, PolicyUtil.checkStatements(amy, "read", null, Arrays.asList(denyDepends, notApply)));
        // A lone statement that does not apply leaves the result at NOT_APPLY.
        assertEquals(PolicyResult.NOT_APPLY, PolicyUtil.checkStatements(amy, "read", null, Collections.singletonList(notApply)));
    }

    @Test
    public void statementExpressionActionMismatchNeverDenies() {
        EnvContextVo context = context("Action", Collections.singletonList("read"));
        context.put("UserName", Collections.singletonList("amy"));
        Expression otherAction = new ExactActionExpr("Action", Collections.singletonList("write"));
        Expression otherUser = new ExactUserExpr("UserName", Collections.singletonList("bob"));
        Expression sameUser = new ExactUserExpr("UserName", Collections.singletonList("amy"));
        // An action mismatch makes the statement not apply, even for an ALLOW whose user matches.
        assertEquals(PolicyResult.NOT_APPLY, statement("ALLOW", otherAction, sameUser).evaluate(context));
        // With no action expression, a user mismatch makes an ALLOW give DENY_DEPENDS but a DENY
        // give NOT_APPLY.
        assertEquals(PolicyResult.DENY_DEPENDS, statement("ALLOW", otherUser).evaluate(context));
        assertEquals(PolicyResult.NOT_APPLY, statement("DENY", otherUser).evaluate(context));
        // A DENY whose every expression matches gives DENY.
        assertEquals(PolicyResult.DENY, statement("DENY", sameUser).evaluate(context));
        // A statement with no expressions gives NOT_APPLY, not ALLOW.
        assertEquals(PolicyResult.NOT_APPLY, statement("ALLOW").evaluate(context));
    }

    @Test
    public void exactPropertyExpressions() {
        List<String> values = Arrays.asList("Europe", "China");
        ExactGroupExpr is = new ExactGroupExpr("GroupName", values);
        // The NotGroupName key turns the same class into the negated form.
        ExactGroupExpr not = new ExactGroupExpr("NotGroupName", values);
        EnvContextVo none = new EnvContextVo();
        EnvContextVo empty = context("GroupName", Collections.emptyList());
        EnvContextVo overlap = context("GroupName", Arrays.asList("Usa", "China"));
        EnvContextVo disjoint = context("GroupName", Collections.singletonList("Usa"));
        // A missing key and an empty list both count as no overlap: the positive form is false and
        // the negated form true.
        assertFalse(is.evaluate(none));
        assertTrue(not.evaluate(none));
        assertFalse(is.evaluate(empty));
        assertTrue(not.evaluate(empty));
        // One shared name, China, is enough for the positive form.
        assertTrue(is.evaluate(overlap));
        assertFalse(not.evaluate(overlap));
        assertFalse(is.evaluate(disjoint));
        assertTrue(not.evaluate(disjoint));
    }

    @Test
    public void stringOperatorsUnderBothQualifiers() {
        assertTrue(op("StringEquals", ANY, "a", "A", "a"));
        // Under the all qualifier a plain StringEquals fails, because A differs from a in case.
        assertFalse(op("StringEquals", ALL, "a", "A", "a"));
        assertTrue(op("StringEqualsIgnoreCase", ALL, "a", "A", "a"));
        // A null input never equals a value, so even the any form is false.
        assertFalse(op("StringEquals", ANY, null, "a"));
        assertTrue(op("StringNotEquals", ANY, "a", "A", "a"));
        assertFalse(op("StringNotEquals", ALL, "a", "A", "a"));
        // A null input differs from every value, so StringNotEquals under all is true.
        assertTrue(op("StringNotEquals", ALL, null, "a"));
        assertFalse(op("StringNotEqualsIgnoreCase", ANY, "a", "A"));
        // StringLike treats values as regular expressions matched against the whole input, so abc
        // matches ab.* but not b; one match is enough under any.
        assertTrue(op("StringLike", ANY, "abc", "ab.*", "b"));
        assertFalse(op("StringLike", ALL, "abc", "ab.*", "b"));
        assertTrue(op("StringNotLike", ALL, "abc", "x.*", "b"));
        assertFalse(op("StringNotLike", ANY, "abc", "ab.*", "abc"));
        // An unknown operator name gives an operator that evaluates to false.
        assertFalse(op("NoSuchOperator", ANY, "a", "a"));
    }

    @Test
    public void dateOperatorsUnderBothQualifiers() throws Exception {
        // The input is parsed in the same yyyy-MM-dd HH:mm:ss form as the values below.
        Object noon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-06-01 12:00:00");
        String before = "2026-06-01 11:00:00";
        String same = "2026-06-01 12:00:00";
        String after = "2026-06-01 13:00:00";
        assertTrue(op("DateGreaterThan", ALL, noon, before));
        // The comparison is strict: noon is not greater than the equal value, so the all form
        // fails.
        assertFalse(op("DateGreaterThan", ALL, noon, before, same));
        assertTrue(op("DateGreaterThanEquals", ALL, noon, before, same));
        // Noon is before 13:00 but not before 11:00, so the any form holds and the all form fails.
        assertTrue(op("DateLessThan", ANY, noon, before, after));
        assertFalse(op("DateLessThan", ALL, noon, before, after));
        assertTrue(op("DateLessThanEquals", ALL, noon, same, after));
        assertTrue(op("DateEquals", ANY, noon, same, after));
        assertFalse(op("DateNotEquals", ALL, noon, same, after));
        assertTrue(op("DateNotEquals", ANY, noon, same, after));
        // A null input makes DateEquals false.
        assertFalse(op("DateEquals", ANY, null, same));
    }

    @Test
    public void ipOperatorsUnderBothQualifiers() {
        assertTrue(op("IpAddress", ANY, "192.0.2.7", "192.0.2.0/24", "198.51.100.1"));
        assertFalse(op("IpAddress", ALL, "192.0.2.7", "192.0.2.0/24", "198.51.100.1"));
        // a CIDR range holds its network and broadcast addresses; /32 is one host, /0 every one
        assertTrue(op("IpAddress", ALL, "192.0.2.255", "192.0.2.0/24", "192.0.2.255/32", "0.0.0.0/0"));
        // A bare address with no prefix matches only itself.
        assertTrue(op("IpAddress", ALL, "198.51.100.1", "198.51.100.1"));
        assertTrue(op("NotIpAddress", ANY, "192.0.2.7", "192.0.2.0/24", "198.51.100.1"));
        assertFalse(op("NotIpAddress", ALL, "192.0.2.7", "192.0.2.0/24", "198.51.100.1"));
        // A null input counts as outside every range, so NotIpAddress holds.
        assertTrue(op("NotIpAddress", ANY, null, "192.0.2.0/24"));
        // An input that is not an address matches no range.
        assertFalse(op("IpAddress", ANY, "not an address", "192.0.2.0/24"));
    }

    @Test
    public void nameExpressionsTakeTheContextListsAndTheTimeIsAlwaysThere() {
        // The copying constructor adds CurrentTime next to the copied groups.
        EnvContextVo groups = new EnvContextVo(context("GroupName", Arrays.asList("dev", "ops")));
        assertNotNull(groups.get("CurrentTime"));
        // A null source still yields a context holding a Date.
        assertTrue(new EnvContextVo((EnvContextVo) null).get("CurrentTime") instanceof java.util.Date);
        // With a list in the context, StringEquals holds when one listed name matches the value.
        assertTrue(cond("GroupName", "StringEquals", "ops").evaluate(groups));
        // StringNotEquals fails when the list holds the value and holds when it does not, as qa
        // shows.
        assertFalse(cond("GroupName", "StringNotEquals", "ops").evaluate(groups));
        assertTrue(cond("GroupName", "StringNotEquals", "qa").evaluate(groups));
        // The CurrentTime set at construction is later than the given date, so DateGreaterThan
        // holds.
        assertTrue(cond("CurrentTime", "DateGreaterThan", "2000-01-01 00:00:00").evaluate(groups));
    }

    /**
     * Builds a condition expression from a key, the any qualifier, an operator and one value, the
     * same four parts a ConditionVo carries.
     */
    static Expression cond(String key, String operator, String value) {
        return io.zennenex.guardian.abac.core.expr.ExpressionFactory.getExpression(key, ANY, operator,
                Collections.singletonList(value));
    }
}
