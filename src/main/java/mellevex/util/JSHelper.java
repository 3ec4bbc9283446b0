/*
 * Writes an HTML script element loading the JavaScript at src.
 */
package mellevex.util;

import java.io.PrintWriter;

public class JSHelper {
    public static void printJsInclude(PrintWriter out, String src) {
        out.println("<SCRIPT LANGUAGE=\"JavaScript\" SRC=\"" + src + "\"></SCRIPT>");
    }
}
