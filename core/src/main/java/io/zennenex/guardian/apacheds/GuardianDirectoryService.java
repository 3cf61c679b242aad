/*
 * Extends the ApacheDS default directory service with a slave flag, false by default, that
 * ForbidSlaveWriteInterceptor reads to refuse writes.
 */
package io.zennenex.guardian.apacheds;

import org.apache.directory.server.core.DefaultDirectoryService;

public class GuardianDirectoryService extends DefaultDirectoryService {


    public GuardianDirectoryService() throws Exception {
        super();
    }

    private boolean isSlave = false;

    public boolean isSlave() {
        return isSlave;
    }

    public void setIsSlave(boolean isSlave) {
        this.isSlave = isSlave;
    }
}
