package mellevex.archive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * What is obsolete in a study directory: its hidden file .obsolete names one obsolete file a
 * line, or "*" for the whole study; without it nothing is obsolete.
 */
public class ObsInfo {
    /**
     * Lines are kept exactly as read, so a name matches only when its spelling and spacing are the
     * same.
     */
    private Set<String> m_obsolete = new HashSet<String>();

    public ObsInfo(String studydir) throws IOException {
        // With no .obsolete file the set stays empty; an error while reading throws IOException.
        if (Files.exists(Paths.get(studydir, ".obsolete"))) {
            m_obsolete.addAll(Files.readAllLines(Paths.get(studydir, ".obsolete")));
        }
    }

    public boolean isStudyObsolete() {
        return m_obsolete.contains("*");
    }

    public boolean isFileObsolete(String name) {
        return m_obsolete.contains(name);
    }
}
