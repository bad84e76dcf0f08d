/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.privofen.ncg.zip;

/**
 * Raised when the zip core refuses a call: a context that cannot be created or initialised, or an
 * entry lookup that fails.
 */
public class NcgZipException extends Exception {

    public NcgZipException(String message) {
        super(message);
    }
}
