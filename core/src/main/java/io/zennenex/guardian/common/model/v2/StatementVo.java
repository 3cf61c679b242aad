/*
 * Carries one statement of a policy as raw data: an effect string, actions, user, group and role
 * principals each with a negative flag, conditions and resources. PolicyUtil.convertStatement
 * turns it into a StatementExpression, and evaluating that gives ALLOW, DENY, DENY_DEPENDS or
 * NOT_APPLY.
 */
package io.zennenex.guardian.common.model.v2;

import java.util.List;

/**
 * One statement of a policy: its effect applies where its actions, principals and conditions all match.
 */
public class StatementVo {

    private long id;
    private long policyId;
    /**
     * ALLOW or DENY in the tests; an ALLOW whose principals or conditions fail gives DENY_DEPENDS,
     * while a DENY that fails gives NOT_APPLY.
     */
    private String effect;
    /**
     * When positive and negated actions are mixed, conversion keeps only the positive ones, so a
     * negated write next to read is dropped.
     */
    private List<ActionContainerVo> actions;
    /**
     * Users, groups and roles stay in separate lists; when every user is negated, conversion
     * builds a NotUserName expression instead.
     */
    private List<PrincipalContainerVo> users;
    private List<PrincipalContainerVo> groups;
    private List<PrincipalContainerVo> roles;
    /**
     * Each condition becomes an expression chosen by its key, such as SourceIpExpr for SourceIp.
     */
    private List<ConditionVo> conditions;
    private List<ResourceContainerVo> resources;

    public StatementVo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(long policyId) {
        this.policyId = policyId;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public List<ActionContainerVo> getActions() {
        return actions;
    }

    public void setActions(List<ActionContainerVo> actions) {
        this.actions = actions;
    }

    public List<PrincipalContainerVo> getUsers() {
        return users;
    }

    public void setUsers(List<PrincipalContainerVo> users) {
        this.users = users;
    }

    public List<PrincipalContainerVo> getGroups() {
        return groups;
    }

    public void setGroups(List<PrincipalContainerVo> groups) {
        this.groups = groups;
    }

    public List<PrincipalContainerVo> getRoles() {
        return roles;
    }

    public void setRoles(List<PrincipalContainerVo> roles) {
        this.roles = roles;
    }

    public List<ConditionVo> getConditions() {
        return conditions;
    }

    public void setConditions(List<ConditionVo> conditions) {
        this.conditions = conditions;
    }

    public List<ResourceContainerVo> getResources() {
        return resources;
    }

    public void setResources(List<ResourceContainerVo> resources) {
        this.resources = resources;
    }
}
