/*
 * Renders a krb5.conf from a FreeMarker template on the classpath, filling it with directory
 * settings read from an optional properties resource. Each setting missing from that resource
 * takes its default. main writes the rendered text to the single path given, or prints usage.
 */
package io.zennenex.guardian.apacheds.util;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import io.zennenex.guardian.apacheds.DsVars;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

public class Krb5ConfGenerator {

    private static final String KRB5_CONF_TEMPLATE = "/config/krb5.conf";
    private static final String USAGE = "Usage:\n"
            + "java -cp CLASSPATH io.zennenex.guardian.apacheds.util.Krb5ConfGenerator <krb5.conf.path>";

    public String generateKrb5Conf() throws IOException, TemplateException {
        Properties properties = new Properties();
        URL propsUrl = getClass().getClassLoader().getResource(DsVars.PROPERTY_FILE.varname);
        // A missing properties resource is not an error; every variable then takes its default.
        if (propsUrl != null) {
            try (InputStream in = propsUrl.openStream()) {
                properties.load(in);
            }
        }

        Configuration cfg = new Configuration();
        cfg.setDefaultEncoding("UTF-8");
        // Numbers the template formats print as bare digits, 1234 rather than 1,234.
        cfg.setNumberFormat("#");
        cfg.setClassForTemplateLoading(this.getClass(), "/");
        Template t = cfg.getTemplate(KRB5_CONF_TEMPLATE);

        HashMap<String, String> props = new HashMap<>();
        for (DsVars key : DsVars.values()) {
            // Dots become underscores because FreeMarker reads a.b as member b of a; a key a.b.c
            // is exposed to the template as a_b_c.
            props.put(key.varname.replace('.', '_'), properties.getProperty(key.varname, key.defaultVal));
        }

        StringWriter writer = new StringWriter();
        // The model holds only strings, one per DsVars constant.
        t.process(props, writer);
        writer.flush();
        return writer.getBuffer().toString();
    }

    public static void main(String[] args) throws Exception {
        // Exactly one argument, the output path; an existing file there is overwritten once the
        // configuration is rendered, so a failed rendering leaves it as it was.
        if (args != null && args.length == 1) {
            File confFile = new File(args[0]);
            Krb5ConfGenerator krb5ConfGenerator = new Krb5ConfGenerator();
            String krb5Conf = krb5ConfGenerator.generateKrb5Conf();
            try (FileWriter fileWriter = new FileWriter(confFile)) {
                fileWriter.write(krb5Conf);
            }
        } else {
            System.out.println(USAGE);
        }
    }
}
