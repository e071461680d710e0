/*
 * Selects what the activation file parser looks for while reading entries.
 */
package app.license;

enum ActivationMode {
	MODE_INVALID, MODE_GETACTIVATIONCODE, MODE_FINDPRODUCT
}
