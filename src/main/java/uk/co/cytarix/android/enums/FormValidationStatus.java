package uk.co.cytarix.android.enums;

/**
 * The Enum FormValidationStatus.
 */
public enum FormValidationStatus {CLEAN, WARNINGS, ERRORS}
