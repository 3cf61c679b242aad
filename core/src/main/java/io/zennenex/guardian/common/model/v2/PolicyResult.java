/*
 * Enumerates the four results that statement evaluation and checkStatements return.
 */
package io.zennenex.guardian.common.model.v2;

/**
 * Outcome of a statement or of a whole check. DENY_DEPENDS is a statement's own result only: an
 * ALLOW statement whose principals or conditions did not match.
 */
public enum PolicyResult {
    ALLOW,
    DENY,
    DENY_DEPENDS,
    NOT_APPLY
}
