/*
 * Three mode constants mirroring ActivationMode, with MODE_GETLICENSE in place of
 * MODE_GETACTIVATIONCODE.
 */
package app.license;

enum LicenseMode {
	MODE_INVALID, MODE_GETLICENSE, MODE_FINDPRODUCT
}
