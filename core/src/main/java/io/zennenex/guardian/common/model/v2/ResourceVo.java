/*
 * Names a resource as a service name plus an ordered list of path nodes, such as service hdfs with
 * the single node db=sales used in the engine test.
 */
package io.zennenex.guardian.common.model.v2;

import java.util.List;

/**
 * A resource of a service as a path of nodes.
 */
public class ResourceVo {

    private String serviceName;
    private List<NodeVo> dataSource;

    public ResourceVo() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<NodeVo> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<NodeVo> dataSource) {
        this.dataSource = dataSource;
    }

    public ResourceVo(String serviceName, List<NodeVo> dataSource) {
        this.serviceName = serviceName;
        this.dataSource = dataSource;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString and NodeVo's type=value form, giving for example
        // ResourceVo{serviceName=hdfs, dataSource=[db=sales]}.
        return "ResourceVo{serviceName=" + serviceName + ", dataSource=" + dataSource + '}';
    }
}
