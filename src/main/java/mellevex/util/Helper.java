/*
 * Logs through one java.util.logging logger named "mellevex" at severe, info and fine levels. It
 * also turns a stack trace into text, replaces text regardless of case and escapes text for HTML.
 */
package mellevex.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {
    private static final Logger LOG = Logger.getLogger("mellevex");

    /**
     * Logged as "tag: msg".
     */
    public static void ERRORLOG(String tag, String msg) {
        LOG.severe(tag + ": " + msg);
    }

    public static void ERRORLOG(String msg) {
        LOG.severe(msg);
    }

    public static void INFOLOG(String msg) {
        LOG.info(msg);
    }

    public static void DEBUG(String msg) {
        // Fine messages are hidden under the default logging level INFO.
        LOG.fine(msg);
    }

    public static String throwable2String(Throwable th) {
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /** Replaces every literal match of from, in any case, by to. */
    public static String replaceCaseInsensitively(String s, String from, String to) {
        // Quoting makes from literal, so "a.b" matches only "a.b"; quoteReplacement keeps $ and \
        // in to literal.
        return Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE).matcher(s)
            .replaceAll(Matcher.quoteReplacement(to));
    }

    /** Escapes & < > " ; bSpacesToNbsp turns spaces into &nbsp;, bLineBreaksToBr line breaks into <br>. */
    public static String htmlEncode(String value, boolean bSpacesToNbsp, boolean bLineBreaksToBr) {
        // & goes first, so "<" becomes "&lt;" and not "&amp;lt;".
        String s = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        if (bSpacesToNbsp) {
            s = s.replace(" ", "&nbsp;");
        }
        if (bLineBreaksToBr) {
            // "\r\n" is replaced first, so a CRLF break gives one <br> and leaves no stray \r.
            s = s.replace("\r\n", "<br>").replace("\n", "<br>");
        }
        return s;
    }
}
