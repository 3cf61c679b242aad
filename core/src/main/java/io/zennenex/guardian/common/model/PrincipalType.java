/*
 * Lists the three kinds of principal that a name can refer to.
 */
package io.zennenex.guardian.common.model;

public enum PrincipalType {
    USER,
    GROUP,
    ROLE
}
