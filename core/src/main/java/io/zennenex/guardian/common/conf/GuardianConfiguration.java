/*
 * Extends Hadoop's Configuration so Guardian settings load alongside Hadoop's defaults, and
 * defines equality by the loaded properties.
 */
package io.zennenex.guardian.common.conf;

import org.apache.hadoop.conf.Configuration;

/**
 * Guardian settings, read like any Hadoop configuration (guardian-site.xml is added to its
 * resources). Two configurations holding the same settings are equal, so the factories can key
 * their instances by them.
 */
public class GuardianConfiguration extends Configuration {

    static {
        // Runs once when the class loads and registers the file as a default resource for every
        // Hadoop Configuration in the JVM, not only for this subclass.
        Configuration.addDefaultResource("guardian-site.xml");
    }

    public GuardianConfiguration() {
        super();
    }

    public GuardianConfiguration(GuardianConfiguration other) {
        super(other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GuardianConfiguration && getProps().equals(((GuardianConfiguration) o).getProps());
    }

    @Override
    public int hashCode() {
        return getProps().hashCode();
    }
}
