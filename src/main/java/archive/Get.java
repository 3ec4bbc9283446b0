/*
 * Runs an archive "get" task for one study. parseArguments turns the -f, -m and -s options into
 * the properties "forced", "merge" and "study", and every later method reads only those
 * properties. runCommand looks up the study's archive directory in the database, checks the
 * directory and the study's obsolete marks, and updates the study's store state. It then creates
 * one shell child task per eligible file in that directory. Merge is allowed only when archive.cfg
 * has Archive=readonly and DoMerge=true. The display name, print string and resource list describe
 * the same task for the task framework.
 */
package archive;

import mellevex.archive.ObsInfo;
import mellevex.dotcom.DotcomConfig;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMNetScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;
import mellevex.util.StoreState;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class Get
	extends IMNetScript
{
	protected String getPeer(Properties p)
	{
		return "@Archive @Archive-GET";
	}

	/**
	 * The option string "fms:" makes -f and -m plain flags and lets -s take an argument. Null
	 * argv, an unknown option, a parser error or any Throwable gives false. A missing -s is not
	 * rejected here; runCommand rejects it.
	 */
	protected boolean parseArguments(String argv[], Properties parameter)
	{
		if( argv == null ) {
			return false;
		}

		boolean bRet = true;
		try {
			GetOpt g = new GetOpt(argv, "fms:");
			String c = null;
			while (null != (c = g.getNextOption())) {
				if ("f".equals(c)) {		// -f force get study even if the study is marked as obsolete
					parameter.setProperty("forced", "true");
				} else if ("m".equals(c)) {	// -m merge study
					parameter.setProperty("merge", "true");
				} else if ("s".equals(c)) {	// -s <study instance uid> to get from archive
					parameter.setProperty("study", g.getArgument());
				} else {
					bRet = false;	// unknown option
				}
			}
			if (0 != g.getError()) {
				bRet = false;
			}
		} catch (Throwable _th) {		// catch all kind of throwable (Exception, Error etc.)
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Returns -1 when the study uid is missing, the study is not in the archive table, or the
	 * study is obsolete and -f was not given. Returns 1 when merge is requested but not enabled,
	 * the directory cannot be listed, or an exception occurs. Otherwise it returns 0, including
	 * when no file qualifies.
	 */
	protected int runCommand(Properties parameter, 
		int source, IMScriptContext context)
	{
		String studyiuid = parameter.getProperty("study");
		boolean bForce = "true".equals(parameter.getProperty("forced"));
		boolean bMerge = "true".equals(parameter.getProperty("merge"));

		if (null == studyiuid) {
			Helper.ERRORLOG(
				"archive_get", 
				"Missing parameter: study instance uid");
			return -1;
		}

		String archiveMode = 
			IMEnv.getConfigProperty(
				new StringBuffer()
					.append(IMEnvBase.getEnv("ARCHIVE_VAR"))
					.append("/archive.cfg")
					.toString(), "Archive");
		String archiveMerge = 
			IMEnv.getConfigProperty(
				new StringBuffer()
					.append(IMEnvBase.getEnv("ARCHIVE_VAR"))
					.append("/archive.cfg")
					.toString(), "DoMerge");
		// Both settings are required: Archive=readonly with DoMerge=false leaves this false. From
		// here on bMergeEnabled, the config setting, chooses the script, the store-state options
		// and the ARCHIVEMERGE references. bMerge, the -m option, only chooses the child task's
		// operation name.
		boolean bMergeEnabled = "readonly".equals(archiveMode) && "true".equals(archiveMerge);

		if (bMerge && !bMergeEnabled) {
			Helper.ERRORLOG("archive_get", "Archive is not in merge mode");
			return 1;
		}

		// The table name comes from the ARCHIVETBL environment value, and the uid is bound as a
		// parameter. Only the first matching row is read.
		try (PreparedStatement sSQL = IMEnv.getDB().
				prepareStatement("select ARCHDIR from "+IMEnvBase.getEnv("ARCHIVETBL")+" where STYIUID=?")) {
			String sSysid = DotcomConfig.selfId();
			sSQL.setString(1, studyiuid);
			ResultSet rs = sSQL.executeQuery();

			if (!rs.next()) {
				Helper.ERRORLOG(
					"archive_get", 
					"study ("+studyiuid+") is not found in Archive database");
				rs.close();
				return -1;
			}

			String archdir = rs.getString("ARCHDIR");
			// For example, ARCHIVE_DIR=/arc, ARCHDIR=d1 and uid 1.2.3 give /arc/d1/1.2.3.
			String studydir = new StringBuffer()
				.append(IMEnvBase.getEnv("ARCHIVE_DIR"))
				.append("/")
				.append(archdir)
				.append("/")
				.append(studyiuid)
				.toString();
			rs.close();

			ObsInfo oo = new ObsInfo(studydir);

			// listFiles returns null when the path is not a directory that can be read, so this
			// check comes before any state is modified.
			File objs[] = (new File(studydir)).listFiles();
			if (objs == null) {
				Helper.ERRORLOG(
					"archive_get", 
					"Archive directory ("+studydir+") could not be listed, Archive is probably unmounted");
				return 1;
			}

			// -f only overrides the study-level mark; files marked obsolete are still skipped in
			// the loop below whether or not -f is given.
			if (oo.isStudyObsolete() && !bForce) {
				Helper.ERRORLOG(
					"archive_get", 
					"Study ("+studyiuid+") is obsolete");
				return -1;
			}

			// load the study's store state and update its source/archive settings
			StoreState ss = new StoreState(studyiuid);
			ss.load();

			// Source and archive are both set to "@Archive-" plus this system's id. With merge
			// enabled, the process mode from self.rec (default "Process") and owner=yes are added.
			// The store state is modified before any child task exists.
			Vector<String> v = new Vector<String>();
			v.add("--source");
			v.add(new StringBuffer().append("@Archive-").append(sSysid).toString());
			v.add("--archive");
			v.add(new StringBuffer().append("@Archive-").append(sSysid).toString());
			if( bMergeEnabled ) {
				String sProcessmode = IMEnv.getConfigProperty(IMEnvBase.getEnv("CONF") + "/self.rec","ProcessMode","Process");
				v.add("--processmode");
				v.add(sProcessmode);
				v.add("--owner");
				v.add("yes");
			}
			ss.modify(v);

			// bTask becomes true once at least one child task has been created.
			boolean bTask = false;
			for (int i = 0; i < objs.length; ++i) {
				if (objs[i].isDirectory() || objs[i].isHidden()) {
					// skip children directories and hidden files
					continue;
				}

				// Empty files are logged and skipped, so they neither create a task nor count
				// toward bTask.
				if (objs[i].length() == 0) {
					Helper.ERRORLOG(
						"archive_get", 
						objs[i].getPath()+" has a size of 0 bytes");
					continue;
				}

				String objname = objs[i].getName();

				if (oo.isFileObsolete(objname)) {
					// skip obsolete file
					continue;
				}

				bTask = true;
				// One ARCHIVEMERGE reference is created per object, keyed by study uid and file
				// name, before its child task is created.
				if (bMergeEnabled) {
					ReferenceCounter.createReference("ARCHIVEMERGE", studyiuid, objname);
				}

				String operation = bMerge ? "MERGE_ARCHIVE_OBJS" : "GET_OBJECT";
				StringBuffer command = new StringBuffer(256);
				command.append(IMEnvBase.getEnv("ARCHIVE_HOME"));
				if( bMergeEnabled ) {
					command.append("/mergeobject.sh");
				} else {
					command.append("/getobject.sh");
				}
				// Each argument is single-quoted so that spaces or quotes in a uid, file name or
				// path reach sh as one word.
				command.append(" ").append(shellQuote(studyiuid));
				command.append(" ").append(shellQuote(objname));
				command.append(" ").append(shellQuote(studydir));
							
				context.createChildTask(
					operation, 
					command.toString(), 
					"sh");
			}

			// With no child task created, the STUDYDIR reference is removed here; for a system id
			// X it is named "archive_@X_get".
			if( bTask == false ) {
				// Nothing to do, remove the STUDYDIR reference here
				String sRole = new StringBuffer()
					.append("@").append(sSysid).toString();
				Helper.INFOLOG(
					"No object to retrieve for study " + studyiuid
					+"; removing archive_"+sRole+"_get reference from STUDYDIR");
				ReferenceCounter.removeReference("STUDYDIR", studyiuid, "archive_"+sRole+"_get");
			}

			return 0;
		} catch (Exception _e) {
			Helper.ERRORLOG("archive_get", "Exception caught: "+Helper.throwable2String(_e));
			return 1;
		}
	}

	/**
	 * Every ' becomes '\'' (close the quote, add an escaped quote, reopen), and the whole string
	 * is wrapped in quotes; for example a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String s)
	{
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * The key "1PST" returns the study uid, or "Unknown study" when -s was not given; every other
	 * key goes to the superclass.
	 */
	protected String getProperty(String key, Properties parameter)
	{
		String ret = null;
		if ("1PST".equals(key)) {	// Primary Study Instance UID
			ret = parameter.getProperty("study", "Unknown study");
		} else {
			ret = super.getProperty(key, parameter);
		}
		return ret;
	}

	protected String getDisplayName(Properties parameter)
	{
		String ret;

		if ("true".equals(parameter.getProperty("merge"))) {
			ret = "Merge study from legacy EP archive to enterprise archive";
		} else {
			ret = "Retrieve study from EP archive";
		}

		return ret;
	}

	protected List<String> getResources(Properties parameter)
	{
		List<String> v = new Vector<String>();
		v.add("System.NET.@Archive.GET");
		return v;
	}

	/**
	 * Without -s the uid is appended as "null", because StringBuffer.append renders a null String
	 * that way.
	 */
	protected String toPrintString(Properties parameter)
	{
		String studyiuid = parameter.getProperty("study");
		boolean bForce = "true".equals(parameter.getProperty("forced"));
		boolean bMerge = "true".equals(parameter.getProperty("merge"));

		StringBuffer buf = new StringBuffer(256);

		if (bMerge) {
			buf.append("Merge study ")
				.append(studyiuid)
				.append(" from legacy EP archive to enterprise archive");
		} else {
			buf.append("Get study ")
				.append(studyiuid)
				.append(" from EP archive");
		}
		if (bForce) {
			buf.append(" [force getting obsolete study/files]");
		}

		return buf.toString();
	}
}
