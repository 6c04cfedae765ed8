/*
 * Replacement for the arity expression library, which no registry here serves: a complex
 * number as Symbols' functions take and give it.
 */
package org.javia.arity;

public class Complex {
    public double re;
    public double im;

    public Complex() {
    }

    Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }
}
