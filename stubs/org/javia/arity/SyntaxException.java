/*
 * Replacement for the arity expression library, which no registry here serves: thrown by
 * Symbols for text that is not an expression it can compile.
 */
package org.javia.arity;

public class SyntaxException extends Exception {
    public SyntaxException(String message) {
        super(message);
    }
}
