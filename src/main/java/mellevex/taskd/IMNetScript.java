/*
 * main loads the script class named by the first argument through its no-argument constructor and
 * passes the remaining arguments to parseArguments, which fills the parameters. A refused command
 * line is logged and ends the process with status 2. Otherwise a summary is printed and
 * runCommand's result becomes the exit status.
 */
package mellevex.taskd;

import mellevex.util.Helper;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Base of task scripts. Start: IMNetScript &lt;script class&gt; [its arguments...].
 */
public abstract class IMNetScript {
    protected abstract String getPeer(Properties p);

    protected abstract boolean parseArguments(String argv[], Properties parameter);

    protected abstract int runCommand(Properties parameter, int source, IMScriptContext context);

    protected abstract String getDisplayName(Properties parameter);

    protected abstract List<String> getResources(Properties parameter);

    protected abstract String toPrintString(Properties parameter);

    /**
     * Default reads the key straight from the parameters; subclasses may override it.
     */
    protected String getProperty(String key, Properties parameter) {
        return parameter.getProperty(key);
    }

    public static void main(String[] argv) throws Exception {
        // A class that is not an IMNetScript fails here with a ClassCastException.
        IMNetScript script = (IMNetScript) Class.forName(argv[0]).getDeclaredConstructor().newInstance();
        Properties parameter = new Properties();
        // Drops the class name so the script sees only its own arguments.
        if (!script.parseArguments(Arrays.copyOfRange(argv, 1, argv.length), parameter)) {
            Helper.ERRORLOG("taskd", "Command line refused: " + String.join(" ", argv));
            System.exit(2);
        }
        // Calls four describing methods before the run, so each must cope with the parsed
        // parameters.
        System.out.println(script.getDisplayName(parameter) + ": " + script.toPrintString(parameter)
            + " [1PST " + script.getProperty("1PST", parameter) + "] peer " + script.getPeer(parameter)
            + " resources " + script.getResources(parameter));
        // Starts with source 0 and a fresh context.
        System.exit(script.runCommand(parameter, 0, new IMScriptContext()));
    }
}
