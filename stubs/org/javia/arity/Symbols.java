/*
 * Replacement for the arity expression library, which no registry here serves. It compiles
 * expressions in x and y: numbers, the constants pi, e and i, + - * / and ^ (right-associative,
 * above unary minus), parentheses, implicit multiplication (2x, 2pi, 2sin(x), (x+1)(y-1)) and the
 * functions sqrt, floor, ceil, abs, sin, cos, tan, sinh, cosh, tanh, log (base 10), ln, re and im.
 * Complex arithmetic is handed on to commons-numbers-complex.
 */
package org.javia.arity;

import java.util.Arrays;
import java.util.List;

public class Symbols {
    /**
     * A name outside these fourteen, and any other than x, y, pi, e and i, gets a SyntaxException
     * in this stub, while the arity library also knows further built-ins such as exp and asin.
     */
    private static final List<String> FUNCTIONS = Arrays.asList("sqrt", "floor", "ceil", "abs",
            "sin", "cos", "tan", "sinh", "cosh", "tanh", "log", "ln", "re", "im");

    public FunctionAndName compileWithName(String source) throws SyntaxException {
        Parser parser = new Parser(source);
        Function function = parser.sum();
        if (!parser.atEnd()) {
            throw parser.error();
        }
        return new FunctionAndName(function);
    }

    private static final class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        boolean atEnd() {
            peek();
            return pos == text.length();
        }

        /** The next character after spaces, or 0 at the end. */
        char peek() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            return pos < text.length() ? text.charAt(pos) : 0;
        }

        SyntaxException error() {
            return new SyntaxException(atEnd() ? "Unexpected end of expression"
                    : "Unexpected '" + text.charAt(pos) + "' at position " + pos);
        }

        void expect(char c) throws SyntaxException {
            if (peek() != c) {
                throw error();
            }
            pos++;
        }

        Function sum() throws SyntaxException {
            Function f = product();
            for (char c = peek(); c == '+' || c == '-'; c = peek()) {
                pos++;
                f = new Op(String.valueOf(c), f, product());
            }
            return f;
        }

        /** Operands written side by side, as in 2x or (x+1)(y-1), are multiplied. */
        Function product() throws SyntaxException {
            Function f = signed();
            while (true) {
                char c = peek();
                if (c == '*' || c == '/') {
                    pos++;
                    f = new Op(String.valueOf(c), f, signed());
                } else if (c == '(' || c == '.' || Character.isLetterOrDigit(c)) {
                    f = new Op("*", f, power());
                } else {
                    return f;
                }
            }
        }

        Function signed() throws SyntaxException {
            char c = peek();
            if (c == '-' || c == '+') {
                pos++;
                Function f = signed();
                return c == '-' ? new Op("neg", f) : f;
            }
            return power();
        }

        Function power() throws SyntaxException {
            Function f = primary();
            if (peek() == '^') {
                pos++;
                f = new Op("^", f, signed());
            }
            return f;
        }

        Function primary() throws SyntaxException {
            char c = peek();
            int start = pos;
            if (c == '(') {
                pos++;
                Function f = sum();
                expect(')');
                return f;
            }
            if (Character.isDigit(c) || c == '.') {
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                try {
                    return new Num(Double.parseDouble(text.substring(start, pos)), 0);
                } catch (NumberFormatException e) {
                    throw new SyntaxException("Bad number '" + text.substring(start, pos) + "'");
                }
            }
            while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
                pos++;
            }
            String name = text.substring(start, pos);
            switch (name) {
                case "x": return new Var(true);
                case "y": return new Var(false);
                case "pi": return new Num(Math.PI, 0);
                case "e": return new Num(Math.E, 0);
                case "i": return new Num(0, 1);
            }
            if (!FUNCTIONS.contains(name)) {
                pos = start;
                throw name.isEmpty() ? error() : new SyntaxException("Unknown name '" + name + "'");
            }
            expect('(');
            Function f = new Op(name, sum());
            expect(')');
            return f;
        }
    }

    private static final class Num extends Function {
        private final double re, im;

        Num(double re, double im) {
            this.re = re;
            this.im = im;
        }

        public double eval(double x, double y) {
            return im == 0 ? re : Double.NaN;
        }

        public Complex eval(Complex x, Complex y) {
            return new Complex(re, im);
        }
    }

    private static final class Var extends Function {
        private final boolean isX;

        Var(boolean isX) {
            this.isX = isX;
        }

        public double eval(double x, double y) {
            return isX ? x : y;
        }

        public Complex eval(Complex x, Complex y) {
            Complex v = isX ? x : y;
            return new Complex(v.re, v.im);
        }
    }

    /** An operator ("neg" for unary minus) or a function applied to one or two operands. */
    private static final class Op extends Function {
        private final String name;
        private final Function[] args;

        Op(String name, Function... args) {
            this.name = name;
            this.args = args;
        }

        public double eval(double x, double y) {
            return real(args[0].eval(x, y), args.length > 1 ? args[1].eval(x, y) : 0);
        }

        /** Real operands whose value is real give it with im 0; all others go through complex. */
        public Complex eval(Complex x, Complex y) {
            Complex a = args[0].eval(x, y);
            Complex b = args.length > 1 ? args[1].eval(x, y) : new Complex();
            if (a.im == 0 && b.im == 0) {
                double value = real(a.re, b.re);
                if (!Double.isNaN(value)) {
                    return new Complex(value, 0);
                }
            }
            org.apache.commons.numbers.complex.Complex value = complex(of(a.re, a.im), of(b.re, b.im));
            return new Complex(value.real(), value.imag());
        }

        private double real(double a, double b) {
            switch (name) {
                case "+": return a + b;
                case "-": return a - b;
                case "*": return a * b;
                case "/": return a / b;
                case "^": return Math.pow(a, b);
                case "neg": return -a;
                case "sqrt": return Math.sqrt(a);
                case "floor": return Math.floor(a);
                case "ceil": return Math.ceil(a);
                case "abs": return Math.abs(a);
                case "sin": return Math.sin(a);
                case "cos": return Math.cos(a);
                case "tan": return Math.tan(a);
                case "sinh": return Math.sinh(a);
                case "cosh": return Math.cosh(a);
                case "tanh": return Math.tanh(a);
                case "log": return Math.log10(a);
                case "ln": return Math.log(a);
                case "re": return a;
                default: return 0; // im
            }
        }

        private org.apache.commons.numbers.complex.Complex complex(
                org.apache.commons.numbers.complex.Complex a, org.apache.commons.numbers.complex.Complex b) {
            switch (name) {
                case "+": return a.add(b);
                case "-": return a.subtract(b);
                case "*": return a.multiply(b);
                case "/": return a.divide(b);
                case "^": return pow(a, b);
                case "neg": return a.negate();
                case "sqrt": return a.sqrt();
                case "floor": return of(Math.floor(a.real()), Math.floor(a.imag()));
                case "ceil": return of(Math.ceil(a.real()), Math.ceil(a.imag()));
                case "abs": return of(a.abs(), 0);
                case "sin": return a.sin();
                case "cos": return a.cos();
                case "tan": return a.tan();
                case "sinh": return a.sinh();
                case "cosh": return a.cosh();
                case "tanh": return a.tanh();
                case "log": return a.log10();
                case "ln": return a.log();
                case "re": return of(a.real(), 0);
                default: return of(a.imag(), 0); // im
            }
        }

        private static org.apache.commons.numbers.complex.Complex of(double re, double im) {
            return org.apache.commons.numbers.complex.Complex.ofCartesian(re, im);
        }

        /** Whole exponents multiply, so that i^2 is exactly -1; others take the principal value. */
        private static org.apache.commons.numbers.complex.Complex pow(
                org.apache.commons.numbers.complex.Complex a, org.apache.commons.numbers.complex.Complex b) {
            double n = b.real();
            if (b.imag() != 0 || n != Math.rint(n) || Math.abs(n) > Integer.MAX_VALUE) {
                return a.pow(b);
            }
            org.apache.commons.numbers.complex.Complex result = org.apache.commons.numbers.complex.Complex.ONE;
            for (long k = (long) Math.abs(n); k > 0; k >>= 1, a = a.multiply(a)) {
                if ((k & 1) == 1) {
                    result = result.multiply(a);
                }
            }
            return n < 0 ? org.apache.commons.numbers.complex.Complex.ONE.divide(result) : result;
        }
    }
}
