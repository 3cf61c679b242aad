package io.zennenex.guardian.stub;

import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;

import java.nio.file.Files;

/**
 * Starts the server stand-in on a free port and builds client configurations for it.
 */
final class StubSupport {

    private StubSupport() {
    }

    static GuardianServerStub start(boolean kerberos) throws Exception {
        GuardianServerStub stub = new GuardianServerStub(0, Files.createTempDirectory("stub").toFile(), kerberos);
        stub.start();
        return stub;
    }

    static GuardianConfiguration conf(String addresses, String component) {
        GuardianConfiguration conf = new GuardianConfiguration();
        conf.set(GuardianVars.GUARDIAN_SERVER_ADDRESS.varname, addresses);
        conf.set(GuardianVars.GUARDIAN_CLIENT_COMPONENT.varname, component);
        return conf;
    }
}
