/*
 * Tests for archive.Get, which queues retrieval tasks for a study held in the archive. The helpers
 * reset shared state before each case: config rewrites archive.cfg and self.rec, and study creates
 * the study directory under ARCHIVE_DIR/v01, maps the uid to volume v01 in ARCHIVE and deletes its
 * old STORESTATE, STUDYREF and TASK rows. Get then runs either in-process through parseArguments
 * and runCommand, or as a child JVM under IMNetScript. Each case checks the exit code and the rows
 * left in TASK, STUDYREF and STORESTATE, so a case must call config and study before it runs Get.
 */
package archive;

import mellevex.imsession.IMEnv;
import mellevex.taskd.IMScriptContext;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import static org.junit.Assert.*;

/** Runs with ARCHIVE_DIR, ARCHIVE_VAR, ARCHIVE_HOME and CONF set by the pom. */
public class GetTest {
    static final String HOME = System.getenv("ARCHIVE_HOME");

    /** A study in the archive table whose directory holds the given files ("name=content"). */
    static String study(String uid, String... files) throws Exception {
        // "v01" is the same volume name that the ARCHIVE row below gives the study.
        Path dir = Paths.get(System.getenv("ARCHIVE_DIR"), "v01", uid);
        Files.createDirectories(dir);
        for (String f : files) {
            // Each spec is split at its first '=', so "empty.dcm=" writes a zero-byte file, and
            // the content may hold more '=' signs or newlines, as in ".obsolete=*\nb.dcm".
            Files.write(dir.resolve(f.substring(0, f.indexOf('='))), f.substring(f.indexOf('=') + 1).getBytes());
        }
        // In SQL, '' is an escaped quote, so concat builds "% 't.get' %". This matches a command
        // that holds the uid in single quotes between spaces, the same pattern that tasks() reads
        // back.
        for (String sql : new String[] {"replace into ARCHIVE values (?, 'v01')", "delete from STORESTATE where STYIUID=?",
                "delete from STUDYREF where STYIUID=?", "delete from TASK where COMMAND like concat('% ''', ?, ''' %')"}) {
            rows(sql, uid);
        }
        return dir.toString();
    }

    /**
     * Both files are overwritten, so the settings of a previous case do not carry over.
     */
    static void config(String archive, String sysid) throws Exception {
        Files.createDirectories(Paths.get(System.getenv("ARCHIVE_VAR")));
        Files.createDirectories(Paths.get(System.getenv("CONF")));
        Files.write(Paths.get(System.getenv("ARCHIVE_VAR"), "archive.cfg"), archive.getBytes());
        Files.write(Paths.get(System.getenv("CONF"), "self.rec"), ("SysId=" + sysid).getBytes());
    }

    /** The rows of sql, each as its columns joined by '|'. */
    static List<String> rows(String sql, String uid) throws Exception {
        PreparedStatement st = IMEnv.getDB().prepareStatement(sql);
        st.setString(1, uid);
        List<String> ret = new Vector<String>();
        // execute returns true only when the statement yields a result set, so replace, delete and
        // insert statements give an empty list.
        if (st.execute()) {
            ResultSet rs = st.getResultSet();
            while (rs.next()) {
                StringBuilder row = new StringBuilder(rs.getString(1));
                // JDBC columns are 1-based and column 1 already started the row, so the loop
                // starts at 2; a null column after the first is appended as "null".
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append('|').append(rs.getString(i));
                }
                ret.add(row.toString());
            }
        }
        return ret;
    }

    /**
     * Ordering by TASKID keeps the tasks in the order Get queued them.
     */
    static List<String> tasks(String uid) throws Exception {
        return rows("select OPERATION, COMMAND, SHELL from TASK where COMMAND like concat('% ''', ?, ''' %') order by TASKID", uid);
    }

    /**
     * A failed parse fails the test here, so the return value is always runCommand's exit code;
     * the cases expect 0, 1 or -1.
     */
    static int run(String... argv) {
        Get get = new Get();
        Properties p = new Properties();
        assertTrue(get.parseArguments(argv, p));
        return get.runCommand(p, 0, new IMScriptContext());
    }

    @Test
    public void startQueuesOneGetTaskPerRetrievableFile() throws Exception {
        config("Archive=readwrite", "sys1");
        // Only a.dcm and it's.dcm are expected to become tasks: empty.dcm has no bytes, .hidden is
        // a dot file, and old.dcm is named in .obsolete.
        String dir = study("t.get", "a.dcm=1", "it's.dcm=2", "empty.dcm=", ".hidden=3", "old.dcm=4", ".obsolete=old.dcm");
        // The child JVM reuses the test classpath, and stderr is merged into stdout so the log
        // line asserted below is found wherever it is written.
        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
            "mellevex.taskd.IMNetScript", "archive.Get", "-s", "t.get").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("Retrieve study from EP archive: Get study t.get from EP archive [1PST t.get]"
            + " peer @Archive @Archive-GET resources [System.NET.@Archive.GET]"));
        assertEquals(List.of(
            "GET_OBJECT|" + HOME + "/getobject.sh 't.get' 'a.dcm' '" + dir + "'|sh",
            "GET_OBJECT|" + HOME + "/getobject.sh 't.get' 'it'\\''s.dcm' '" + dir + "'|sh"), tasks("t.get"));
        // Both the archive and the source state are "@Archive-" followed by the SysId from
        // self.rec.
        assertEquals(List.of("archive|@Archive-sys1", "source|@Archive-sys1"),
            rows("select NAME, VALUE from STORESTATE where STYIUID=? order by NAME", "t.get"));
    }

    @Test
    public void mergeModeRunsMergeScriptAndHoldsReferences() throws Exception {
        // A read-only archive with DoMerge makes -m valid; the same flag is refused later under
        // readwrite.
        config("Archive=readonly\nDoMerge=true", "sys2");
        study("t.merge", "a.dcm=1", "b.dcm=2");
        assertEquals(0, run("-m", "-s", "t.merge"));
        List<String> tasks = tasks("t.merge");
        assertEquals(2, tasks.size());
        assertTrue(tasks.get(0), tasks.get(0).startsWith("MERGE_ARCHIVE_OBJS|" + HOME + "/mergeobject.sh 't.merge' 'a.dcm'"));
        assertEquals(List.of("ARCHIVEMERGE|a.dcm", "ARCHIVEMERGE|b.dcm"),
            rows("select TYPE, NAME from STUDYREF where STYIUID=? order by NAME", "t.merge"));
        // A merge also records owner=yes and processmode=Process, which a plain get does not set.
        assertEquals(List.of("archive|@Archive-sys2", "owner|yes", "processmode|Process", "source|@Archive-sys2"),
            rows("select NAME, VALUE from STORESTATE where STYIUID=? order by NAME", "t.merge"));

        // study() with no file specs clears the rows but leaves a.dcm and b.dcm on disk, because
        // createDirectories keeps existing content.
        study("t.merge");
        assertEquals(0, run("-s", "t.merge"));
        // Without -m but still under DoMerge, the task uses the GET_OBJECT operation and runs
        // mergeobject.sh.
        assertTrue(tasks("t.merge").get(0).startsWith("GET_OBJECT|" + HOME + "/mergeobject.sh"));

        config("Archive=readwrite", "sys2");
        study("t.merge");
        // Under readwrite, -m returns 1 and queues nothing.
        assertEquals(1, run("-m", "-s", "t.merge"));
        assertEquals(List.of(), tasks("t.merge"));
    }

    @Test
    public void refusedStudies() throws Exception {
        config("Archive=readwrite", "sys1");
        // -f parses without -s, but running with no study returns -1.
        assertEquals(-1, run("-f"));
        rows("delete from ARCHIVE where STYIUID=?", "t.unknown");
        assertEquals(-1, run("-s", "t.unknown"));
        // The volume 'nowhere' has no directory created by the test, and Get returns 1 rather than
        // -1.
        rows("replace into ARCHIVE values (?, 'nowhere')", "t.unmounted");
        assertEquals(1, run("-s", "t.unmounted"));

        // With "*" in .obsolete, Get refuses the study unless -f is given. Under -f, b.dcm, which
        // is listed, is still skipped, so only a.dcm is queued.
        study("t.obsolete", "a.dcm=1", "b.dcm=2", ".obsolete=*\nb.dcm");
        assertEquals(-1, run("-s", "t.obsolete"));
        assertEquals(List.of(), tasks("t.obsolete"));
        assertEquals(0, run("-f", "-s", "t.obsolete"));
        assertEquals(1, tasks("t.obsolete").size());
        assertTrue(tasks("t.obsolete").get(0).contains("'a.dcm'"));
    }

    @Test
    public void noRetrievableFileRemovesStudyDirReference() throws Exception {
        config("Archive=readwrite", "sys1");
        study("t.none", "empty.dcm=", ".hidden=1");
        // A STUDYDIR reference named archive_@ plus the SysId plus _get is expected to be deleted
        // when no file can be retrieved.
        rows("insert into STUDYREF (TYPE, STYIUID, NAME) values ('STUDYDIR', ?, 'archive_@sys1_get')", "t.none");
        assertEquals(0, run("-s", "t.none"));
        assertEquals(List.of(), tasks("t.none"));
        assertEquals(List.of(), rows("select NAME from STUDYREF where STYIUID=?", "t.none"));
    }

    @Test
    public void commandLineRules() {
        Properties p = new Properties();
        // Flags may be bundled, and -s takes the rest of its argument ("1.2"). "--" ends option
        // parsing, so the "-x" after it is not rejected.
        assertTrue(new Get().parseArguments(new String[] {"-fms1.2", "--", "-x"}, p));
        assertEquals("1.2", p.getProperty("study"));
        assertEquals("true", p.getProperty("forced"));
        assertEquals("true", p.getProperty("merge"));
        // An unknown option, -s with no value and a null argv each make parseArguments return
        // false.
        assertFalse(new Get().parseArguments(new String[] {"-x", "-s", "1.2"}, new Properties()));
        assertFalse(new Get().parseArguments(new String[] {"-f", "-s"}, new Properties()));
        assertFalse(new Get().parseArguments(null, new Properties()));
    }
}
