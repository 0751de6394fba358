/*
 * Fixes Callback's type parameters to Result and Exception.
 */
package cern.nxcals.api.ingestion;

interface DefaultCallback extends Callback<Result, Exception> {
}
