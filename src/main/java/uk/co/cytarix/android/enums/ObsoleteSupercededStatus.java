/*
 * Lists record states without codes, so each constant carries only its name and ordinal.
 */
package uk.co.cytarix.android.enums;

public enum ObsoleteSupercededStatus {
    NORMAL,
    OBSOLETE,
    OBSOLETE_SUPERCEDED_LOCAL,
    OBSOLETE_SUPERCEDED_REMOTE,
    SUPERCEDED_LOCAL,
    SUPERCEDED_REMOTE;
}
