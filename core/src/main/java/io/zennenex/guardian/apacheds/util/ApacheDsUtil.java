/*
 * Command-line tool that resets the userPassword attribute of one directory entry through an
 * ApacheDsServer. main picks the subcommand from the first argument and builds an instance whose
 * constructor initializes the server and whose close shuts it down. It then hands all arguments to
 * processRpwCmd, which parses the rpw options, turns a bare user name into a DN, writes the new
 * password and prints it when it was generated.
 */
package io.zennenex.guardian.apacheds.util;

import io.zennenex.guardian.apacheds.ApacheDsServer;

import java.io.Closeable;
import java.io.IOException;
import java.security.SecureRandom;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.directory.api.ldap.model.name.Dn;

/**
 * The Util commands to manage ApacheDs
 */
public class ApacheDsUtil implements Closeable {

    /**
     * Option set for rpw, filled once by the static block and shared by the parsing in
     * processRpwCmd and the help text in usage.
     */
    private static Options rpwOpts;

    /**
     * Initialized in the constructor and shut down in close, so each instance owns this server
     * from start to end.
     */
    private ApacheDsServer apacheDsServer = new ApacheDsServer();

    static {
        rpwOpts = new Options();
        rpwOpts.addOption(Option.builder("q").desc("Do not complain about operation failure, just print error message").build());
        rpwOpts.addOption(Option.builder("u").hasArg().required().desc("Specify the user name/DN").build());
        rpwOpts.addOption(Option.builder("p").hasArg().desc("Specify new password, random password if omitted").build());
    }

    private static void usage() {
        HelpFormatter formatter = new HelpFormatter();
        System.out.println("apachedsutil:");
        System.out.println();

        System.out.println("Reset password");
        formatter.printHelp("reset_password/rpw", rpwOpts);
    }

    public static void main(String[] args) throws Exception {
        if (args == null || (args.length == 0)) {
            System.out.println("The sub query must be specified");
            System.out.println("Supported commands are reset_password(rpw)");
            usage();
        } else if (args[0].equalsIgnoreCase("reset_password") || args[0].equalsIgnoreCase("rpw")) {
            // try-with-resources calls close, and so shutdownDirectoryService, even when the
            // command throws.
            try (ApacheDsUtil apacheDsUtil = new ApacheDsUtil()) {
                apacheDsUtil.processRpwCmd(args);
            }
        } else {
            System.out.println("The sub query is wrong");
            System.out.println("Supported commands are reset_password(rpw)");
        }
    }

    private ApacheDsUtil() throws Exception {
        apacheDsServer.initialize(false);
    }

    private void processRpwCmd(String[] subCmd) throws Exception {
        CommandLineParser parser = new DefaultParser();
        boolean quiet = false;
        try {
            // subCmd still holds the subcommand word; DefaultParser keeps it as a leftover
            // argument, which nothing reads.
            CommandLine cmd = parser.parse(rpwOpts, subCmd);
            quiet = cmd.hasOption('q');
            // The random default is built even when -p is given: 20 ASCII letters and digits drawn
            // with SecureRandom.
            String pw = cmd.getOptionValue('p', RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom()));
            String user = cmd.getOptionValue('u');
            // A value that parses as a DN is used as is; anything else is taken as a uid, so jdoe
            // becomes uid=jdoe,ou=People, followed by the server suffix.
            String dn = Dn.isValid(user) ? user : String.format("uid=%s,ou=People,%s", user, apacheDsServer.getSuffix());
            resetPassword(dn, pw);
            // A random password is known only from this line.
            if (!cmd.hasOption('p')) {
                System.out.println(String.format("New password of %s: %s", dn, pw));
            }
        } catch (ParseException e) {
            System.out.println("Invalid argument for rpw cmd");
            usage();
        } catch (Exception e) {
            // Without -q the exception propagates out of main; with it only the message is
            // printed.
            if (!quiet) {
                throw e;
            }
            System.out.println(String.format("Operation failed: %s", e.getMessage()));
        }
    }

    private void resetPassword(String dn, String password) throws Exception {
        apacheDsServer.replaceAttribute(dn, "userPassword", password);
    }

    @Override
    public void close() throws IOException {
        // Wraps any shutdown failure in IOException to fit the Closeable signature.
        try {
            apacheDsServer.shutdownDirectoryService();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
