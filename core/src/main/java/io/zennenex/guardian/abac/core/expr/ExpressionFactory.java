/*
 * Maps a statement's condition key to an Expression. The four Exact keys build set-membership
 * expressions, and the remaining keys build operator-based ones that also take the qualifier.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

public class ExpressionFactory {

    public static Expression getExpression(String conditionKey, String qualifier, String operator, List<String> values) {
        // A null condition key throws NullPointerException from the string switch.
        switch (conditionKey) {
            // In the Exact cases the operator string is passed as the condition key, so
            // IS_PROPERTY results only when it equals the class's positive key, for example
            // Action.
            case "ExactActions"               : return new ExactActionExpr(operator, values);
            case "ExactUsers"                 : return new ExactUserExpr(operator, values);
            case "ExactGroups"                : return new ExactGroupExpr(operator, values);
            case "ExactRoles"                 : return new ExactRoleExpr(operator, values);
            case SourceIpExpr.CONTEXT_KEY     : return new SourceIpExpr(operator, values, qualifier);
            case UserNameExpr.CONTEXT_KEY     : return new UserNameExpr(operator, values, qualifier);
            case GroupNameExpr.CONTEXT_KEY    : return new GroupNameExpr(operator, values, qualifier);
            case RoleNameExpr.CONTEXT_KEY     : return new RoleNameExpr(operator, values, qualifier);
            case CurrentTimeExpr.CONTEXT_KEY  : return new CurrentTimeExpr(operator, values, qualifier);
            case ResourceExpr.CONTEXT_KEY     : return new ResourceExpr(operator, values, qualifier);
            // An unrecognised key yields null instead of throwing.
            default : return null;
        }
    }
}
