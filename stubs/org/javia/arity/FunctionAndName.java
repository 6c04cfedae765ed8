/*
 * Replacement for the arity expression library, which no registry here serves: what
 * Symbols.compileWithName gives back.
 */
package org.javia.arity;

public class FunctionAndName {
    public final Function function;

    FunctionAndName(Function function) {
        this.function = function;
    }
}
