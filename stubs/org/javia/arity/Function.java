/*
 * Replacement for the arity expression library, which no registry here serves: a compiled
 * function of x and y, evaluated in real or in complex numbers.
 */
package org.javia.arity;

public abstract class Function {
    /** The value in real numbers; NaN where it is not real. */
    public abstract double eval(double x, double y);

    /** The value in complex numbers; where the arguments and the value are real, im is 0. */
    public abstract Complex eval(Complex x, Complex y);
}
