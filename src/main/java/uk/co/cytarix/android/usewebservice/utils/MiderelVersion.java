/*
 * Parses the installed package's versionName into four integers and keeps the result in a lazily
 * created singleton. getInstance is synchronized, so concurrent first calls build a single
 * instance. toString rebuilds a normalised dotted form, and equals and hashCode both rest on that
 * form.
 */
package uk.co.cytarix.android.usewebservice.utils;

import android.content.pm.PackageManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;

/**
 * The running client version, read once from the package versionName, which has the form
 * major.minor.build.revision. Missing or non-numeric parts read as 0.
 */
public class MiderelVersion {

	private static MiderelVersion instance;

	public final int major;
	public final int minor;
	public final int build;
	public final int revision;

	private MiderelVersion(final String versionName) {
		// defaultString turns a null versionName into empty text, which split returns as an empty
		// array, so every part reads 0.
		String[] parts = StringUtils.split(StringUtils.defaultString(versionName), '.');
		major = part(parts, 0);
		minor = part(parts, 1);
		build = part(parts, 2);
		revision = part(parts, 3);
	}

	private static int part(final String[] parts, final int index) {
		return index < parts.length ? NumberUtils.toInt(parts[index].trim(), 0) : 0;
	}

	public static synchronized MiderelVersion getInstance() {
		if (instance == null) {
			ApplicationContext ctx = ApplicationContext.getContext();
			try {
				instance = new MiderelVersion(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				// The running package always exists
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + build + "." + revision;
	}

	/**
	 * A version equals another version, or a string, with the same text form.
	 */
	@Override
	public boolean equals(final Object other) {
		return (other instanceof MiderelVersion || other instanceof String) && toString().equals(other.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
