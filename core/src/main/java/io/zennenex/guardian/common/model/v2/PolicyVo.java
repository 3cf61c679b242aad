/*
 * Holds a policy's id, name, service name, description and statements as a mutable bean with no
 * logic. Each StatementVo carries a policyId of its own, and nothing here keeps it in step with
 * this id.
 */
package io.zennenex.guardian.common.model.v2;

import java.util.List;

/**
 * A policy of a service (a component) with its statements.
 */
public class PolicyVo {

    /**
     * A primitive long, so a policy whose id was never set reads as 0.
     */
    private long id;
    private String name;
    private String serviceName;
    private String description;
    /**
     * Null until set, and kept by reference, so changes to the passed list show here.
     */
    private List<StatementVo> statements;

    public PolicyVo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<StatementVo> getStatements() {
        return statements;
    }

    public void setStatements(List<StatementVo> statements) {
        this.statements = statements;
    }
}
