package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.utils.VersionCheckResult;

/**
 * Check version web method.
 * 
 */
public class CheckVersion extends MiderelWebMethod {

	public static final String	SERVICE_NAME					= CheckVersion.class.getName();

	public static final String	VERSION_MAJOR					= "VersionMajor";
	public static final String	VERSION_MINOR					= "VersionMinor";
	public static final String	VERSION_BUILD					= "VersionBuild";
	public static final String	VERSION_REVISION				= "VersionRevision";

	public static final String	CHECK_VERSION_RESULT			= "CheckVersionResult";

	public static final String	UPDATE_CLIENT_AVAILABLE			= "UpdatedClientAvailable";

	private static final String	METHOD_NAME						= "CheckVersion";
	private static final String	SOAP_ACTION						= "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/CheckVersion";

	/**
	 * Constructor for check version web method.
	 * 
	 * @param pVersionMajor
	 *            int
	 * @param pVersionMinor
	 *            int
	 * @param pVersionBuild
	 *            int
	 * @param pVersionRevision
	 *            int
	 * @param updatedClientAvailable
	 *            boolean, not used
	 */
	public CheckVersion(int pVersionMajor, int pVersionMinor, int pVersionBuild, int pVersionRevision, boolean updatedClientAvailable) {
		// Unlike the other web methods here, this uses the two-argument parent constructor.
		super(METHOD_NAME, SOAP_ACTION);
		addProperty(VERSION_MAJOR, pVersionMajor);
		addProperty(VERSION_MINOR, pVersionMinor);
		addProperty(VERSION_BUILD, pVersionBuild);
		addProperty(VERSION_REVISION, pVersionRevision);
		// Both output properties are declared with boolean defaults, but getVersionStatus reads
		// them back as strings.
		addProperty(CHECK_VERSION_RESULT, true);
		addProperty(UPDATE_CLIENT_AVAILABLE, false);
	}

	/**
	 * Check the status of the running version of the app
	 * 
	 * @param pVersionMajor
	 *            int
	 * @param pVersionMinor
	 *            int
	 * @param pVersionBuild
	 *            int
	 * @param pVersionRevision
	 *            int
	 * @return {@link VersionCheckResult}
	 */
	public static VersionCheckResult getVersionStatus(int pVersionMajor, int pVersionMinor, int pVersionBuild, int pVersionRevision)
			throws MiderelRemoteDataException {

		MiderelWebResponse wsResponse = getRemoteProperties(SERVICE_NAME, new Object[] { pVersionMajor, pVersionMinor, pVersionBuild, pVersionRevision, false },
				CHECK_VERSION_RESULT, UPDATE_CLIENT_AVAILABLE);

		if (wsResponse.serverStatus.isServerClean()) {
			// Both values are passed to VersionCheckResult as strings, unparsed.
			return new VersionCheckResult(wsResponse.getStringProperty(CHECK_VERSION_RESULT), wsResponse.getStringProperty(UPDATE_CLIENT_AVAILABLE));
		}
		// An unclean server status yields a default VersionCheckResult instead of an exception.
		return new VersionCheckResult();

	}
}
