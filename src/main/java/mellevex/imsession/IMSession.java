package mellevex.imsession;

import java.io.PrintWriter;

/** A user's page session: what it writes goes to out. */
public class IMSession {
    /**
     * Public, so callers write page output to it directly.
     */
    public PrintWriter out;

    public IMSession(PrintWriter out) {
        this.out = out;
    }
}
