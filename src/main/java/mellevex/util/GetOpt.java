package mellevex.util;

/**
 * Command line options by getopt rules: "s:" means -s takes an argument, as the next word or as
 * the rest of "-sVALUE"; options end at "--" or at the first word that is not an option.
 */
public class GetOpt {
    private String[] m_argv;
    private String m_optstring;
    private int m_index = 0;	// word being read
    private int m_pos = 0;		// letter being read in that word, 0 before its '-'
    private String m_argument = null;
    /**
     * Stays 1 once set; later calls never reset it.
     */
    private int m_error = 0;

    public GetOpt(String[] argv, String optstring) {
        m_argv = argv;
        m_optstring = optstring;
    }

    /** The next option letter, "?" for an unknown letter or a missing argument, null at the end. */
    public String getNextOption() {
        m_argument = null;
        if (m_pos == 0) {
            // A lone "-" or a word without a leading "-" ends the options and stays unread at
            // m_index.
            if (m_index >= m_argv.length || !m_argv[m_index].startsWith("-") || m_argv[m_index].length() == 1) {
                return null;
            }
            if ("--".equals(m_argv[m_index])) {
                // "--" is used up, so the caller reads on from the word after it.
                m_index++;
                return null;
            }
            m_pos = 1;
        }
        String word = m_argv[m_index];
        char c = word.charAt(m_pos++);
        int i = m_optstring.indexOf(c);
        String ret = String.valueOf(c);
        // ':' only marks an argument in optstring and is never an option letter.
        if (c == ':' || i < 0) {
            m_error = 1;
            ret = "?";
        } else if (i + 1 < m_optstring.length() && m_optstring.charAt(i + 1) == ':') {
            // With "s:", "-sfoo" gives the argument "foo" and "-s foo" takes the next word.
            if (m_pos < word.length()) {
                m_argument = word.substring(m_pos);
            } else if (m_index + 1 < m_argv.length) {
                m_argument = m_argv[++m_index];
            } else {
                m_error = 1;
                ret = "?";
            }
            // The argument uses up the rest of the word, so no letter after it is read as an
            // option.
            m_pos = word.length();
        }
        // Grouped letters: "-ab" gives a, then b, then moves to the next word.
        if (m_pos >= word.length()) {
            m_index++;
            m_pos = 0;
        }
        return ret;
    }

    public String getArgument() {
        return m_argument;
    }

    /** 0 while no error happened. */
    public int getError() {
        return m_error;
    }
}
