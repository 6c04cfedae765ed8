/*
 * Robolectric tests that run MainActivity on the JVM and drive it only through its views, keys,
 * touch events and renderer. They check the outcome in shared preferences, view visibility, the
 * latest alert dialog, and the static arrays and fields of Function, MainActivity and GLRenderer.
 * Each test begins with start(), which saves preferences and resets two statics before the
 * activity is built, so what the activity shows comes from the saved state and not from what an
 * earlier test left behind. Plotted surfaces are checked by assertHeights, which recomputes sample
 * vertices with a plain Java lambda, and finish() tears the activity down after every test.
 */
package com.bradetec.functionsploter3d;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.function.DoubleBinaryOperator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start() and used by finish(); tests that destroy the activity themselves set it to
     * null so finish() does not run the teardown a second time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText fxy;

    /** Launches MainActivity as a user would, with the given preferences saved beforehand. */
    private void start(String funcion, float tam, boolean complejo) {
        SharedPreferences.Editor saved = prefs().edit();
        // With a null function nothing is put, so the activity starts with no saved function,
        // which parsingRulesShowInThePlottedHeights relies on; commit() writes synchronously, so
        // the values are stored before the activity is built.
        if (funcion != null) {
            saved.putString("funcion", funcion).putFloat("tam", tam).putBoolean("complejo", complejo);
        }
        saved.commit();
        // Building a new activity does not reset static fields, so they are put back to 10 and
        // false here; otherwise a value left by an earlier test could pass for the saved one.
        Function.tam = 10;
        MainActivity.complejo = false;
        // setup() runs create, start, postCreate, resume and visible, and the window-focus call
        // that follows completes what a real launch delivers.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        fxy = activity.findViewById(R.id.fxy);
    }

    @After
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The preference file the activity saves to, as the asserts on the "funcion", "tam" and
     * "complejo" keys show; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, such as a dialog being shown, before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void plot(String function) {
        fxy.setText(function);
        tap(R.id.calcular);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Each checked height is f at that grid point, evaluated and drawn on the tam/10 scale. */
    private static void assertHeights(String what, DoubleBinaryOperator f) {
        // The grid is drawn on a tam/10 scale. With tam 20, s is 2, so a vertex stored with
        // p[3k+2]=3 and p[3k]=1 stands for x=6, y=2, and for x*y its stored height p[3k+1] must be
        // 12/2=6.
        double s = Function.tam / 10.0;
        // Sample vertices are spread through the mesh; the last index, 10199, requires
        // Function.points to hold at least 10200 vertices.
        for (int k : new int[]{0, 777, 3333, 5151, 8000, 10199}) {
            float[] p = Function.points;
            double expected = f.applyAsDouble(p[3 * k + 2] * s, p[3 * k] * s) / s;
            // The tolerance is relative, 1e-4 of the expected value, but never below 1e-4
            // absolute, since the heights are stored as floats.
            assertEquals(what + " at vertex " + k, expected, p[3 * k + 1], 1e-4 * Math.max(1, Math.abs(expected)));
        }
    }

    private static boolean errorShown() {
        // The result is null when no alert dialog has been built, and that counts as no error, as
        // does a dialog that was dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void startShowsTheSavedState() {
        // A saved tam of 20 checks both the axis field text and the s=2 scaling in assertHeights.
        start("x*y", 20, false);
        assertEquals("x*y", fxy.getText().toString());
        assertTrue(fxy.isShown());
        assertEquals(View.GONE, visibility(R.id.teclado));
        assertEquals(View.GONE, visibility(R.id.menu));
        // The radio group is reached through the parent of the real button; real is checked
        // because complejo was saved as false.
        RadioGroup radios = (RadioGroup) ((RadioButton) activity.findViewById(R.id.real)).getParent();
        assertEquals(2, radios.getChildCount());
        assertEquals(R.id.real, radios.getCheckedRadioButtonId());
        assertEquals("20.0", ((EditText) activity.findViewById(R.id.ejeTam)).getText().toString());
        assertHeights("x*y", (x, y) -> x * y);
        assertFalse(errorShown());
    }

    @Test
    public void lifecycleIsHandedOn() {
        start("x", 10, false);
        // A second pause/resume round and the full teardown must run without throwing; controller
        // is then cleared so finish() does not tear down twice.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(activity.isDestroyed());
        controller = null;
    }

    @Test
    public void calcularPlotsTheTypedFunction() {
        start("x", 20, false);
        // The flag is cleared first, so a later true can only come from the Calcular click.
        GLRenderer.cambiarBuffer = false;
        plot("x^2-y");
        assertHeights("x^2-y", (x, y) -> x * x - y);
        assertEquals("x^2-y", prefs().getString("funcion", null));
        assertTrue(GLRenderer.cambiarBuffer);
        assertFalse(errorShown());
    }

    @Test
    public void badInputShowsTheErrorAndKeepsTheLastGoodFunction() {
        // Each bad input covers one rejection: a trailing operator, an unbalanced parenthesis on
        // either side, an unknown function, a function name with no call, empty parentheses, a
        // malformed number and an unknown variable.
        for (String bad : new String[]{"x+y*", "(x+1", "x+1)", "foo(x)", "sin", "()", "2..5", "x+z"}) {
            // Each input gets a fresh activity, since each rejection leaves red text and an open
            // dialog behind.
            start("x+y", 10, false);
            plot(bad);
            assertTrue(bad, errorShown());
            assertEquals(bad, Color.RED, fxy.getCurrentTextColor());
            // The rejected text is never saved, and the plot still shows x+y.
            assertEquals(bad, "x+y", prefs().getString("funcion", null));
            assertHeights(bad, (x, y) -> x + y);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            // Tears down this iteration's activity; after the loop, controller is set to null
            // because the last activity is already destroyed.
            finish();
        }
        controller = null;
    }

    @Test
    public void complexModeDrawsTheImaginaryPart() {
        start("sqrt(x)", 10, false);
        float[] p = Function.points;
        int negative = 0, positive = 0;
        // Keeps the last vertex with a negative function x and the last with a positive x;
        // vertices with x exactly 0 are skipped, and if no vertex is negative the index stays 0.
        for (int k = 0; k < Function.im.length; k++) {
            if (p[3 * k + 2] < 0) {
                negative = k;
            } else if (p[3 * k + 2] > 0) {
                positive = k;
            }
        }
        // In real mode sqrt(x) has no real value at the negative-x vertex, and Function.im holds 1
        // there and 0 at the positive one.
        assertEquals(1, Function.im[negative], 0);
        assertEquals(0, Function.im[positive], 0);

        // Switching to complex mode is saved and replots the same text. points2 then holds
        // sqrt(-x) at the negative vertex (for example 2 at x=-4 on the tam 10 scale) and 0 where
        // x is positive, and Function.im drops to 0 there.
        tap(R.id.complejo);
        assertTrue(MainActivity.complejo);
        assertTrue(prefs().getBoolean("complejo", false));
        assertEquals("sqrt(x)", fxy.getText().toString());
        assertEquals(Math.sqrt(-p[3 * negative + 2]), Function.points2[3 * negative + 1], 1e-5);
        assertEquals(0, Function.points2[3 * positive + 1], 0);
        assertEquals(0, Function.im[negative], 0);

        // Going back to real mode saves false and restores 1 at the negative vertex.
        tap(R.id.real);
        assertFalse(prefs().getBoolean("complejo", true));
        assertEquals(1, Function.im[negative], 0);

        // log takes the real path, where a negative x has no value: it is hidden, not NaN.
        plot("log(x)");
        assertEquals(1, Function.im[negative], 0);
        assertEquals(0, Function.im[positive], 0);
        // NaN from log of a negative x must reach neither the vertex array nor the normal at the
        // positive-x vertex.
        for (float v : Function.points) assertFalse(Float.isNaN(v));
        assertFalse(Float.isNaN(Function.normal[3 * positive + 1]));
    }

    @Test
    public void parsingRulesShowInThePlottedHeights() {
        // Started with nothing saved, the empty function gives no error and a flat surface at
        // height 0.
        start(null, 10, false);
        assertFalse(errorShown());
        assertHeights("empty", (x, y) -> 0);
        // Each case shows one parsing rule in its lambda. 2^3^2/x is 2^9/x=512/x, so ^ groups from
        // the right, and -x^2 is -(x^2). x^-2 takes a sign after ^. 2xy, 2pi, 2sin(x), (x+1)(y-1)
        // and abs(x).5 multiply implicitly. log(100)+ln(e)+sqrt(4)=2+1+2=5 shows that log is base
        // 10, and re(i^2)+im(ln(-1)) is -1+pi.
        Object[][] cases = {
            {"2+3*x^2", (DoubleBinaryOperator) (x, y) -> 2 + 3 * x * x},
            {"2^3^2/x", (DoubleBinaryOperator) (x, y) -> 512 / x},
            {"-x^2+y", (DoubleBinaryOperator) (x, y) -> -x * x + y},
            {"+x-y-1", (DoubleBinaryOperator) (x, y) -> x - y - 1},
            {"2xy", (DoubleBinaryOperator) (x, y) -> 2 * x * y},
            {"2pi+2sin(x)", (DoubleBinaryOperator) (x, y) -> 2 * Math.PI + 2 * Math.sin(x)},
            {"(x+1)(y-1)", (DoubleBinaryOperator) (x, y) -> (x + 1) * (y - 1)},
            {"x^-2", (DoubleBinaryOperator) (x, y) -> 1 / (x * x)},
            {"floor(x)+ceil(y)+abs(x).5", (DoubleBinaryOperator) (x, y) -> Math.floor(x) + Math.ceil(y) + Math.abs(x) * .5},
            {"cos(x)tan(y/8)+sinh(x/4)+cosh(y/4)+tanh(x)", (DoubleBinaryOperator) (x, y) -> Math.cos(x) * Math.tan(y / 8) + Math.sinh(x / 4) + Math.cosh(y / 4) + Math.tanh(x)},
            {"log(100)+ln(e)+sqrt(4)", (DoubleBinaryOperator) (x, y) -> 5},
            {"re(x+i y)+im(x+i y)", (DoubleBinaryOperator) (x, y) -> x + y},
            {"re(i^2)+im(ln(-1))", (DoubleBinaryOperator) (x, y) -> Math.PI - 1},
        };
        // All cases run in one activity, and each Calcular press replaces the previous plot.
        for (Object[] c : cases) {
            plot((String) c[0]);
            assertFalse((String) c[0], errorShown());
            assertHeights((String) c[0], (DoubleBinaryOperator) c[1]);
        }
    }

    @Test
    public void keypadTypesIntoFxy() {
        start("x", 10, false);
        // With fxy focused, a tap on it shows the keypad.
        fxy.requestFocus();
        tap(R.id.fxy);
        assertEquals(View.VISIBLE, visibility(R.id.teclado));
        fxy.getText().clear();
        // The seventeen taps must build exactly the string checked below; del removes the
        // character before the cursor, as the later check at selection 1 also shows.
        for (int id : new int[]{R.id.x, R.id.s, R.id.n2, R.id.sin, R.id.y, R.id.pr, R.id.pow2, R.id.r, R.id.pi, R.id.m,
                R.id.n1, R.id.dot, R.id.n5, R.id.d, R.id.e, R.id.del, R.id.n7}) {
            tap(id);
        }
        assertEquals("x+2sin(y)^2-pi*1.5/7", fxy.getText().toString());
        // With the cursor after x, pow inserts ^ there rather than at the end. del then removes
        // that ^ again, so the plotted function is the original string.
        fxy.setSelection(1);
        tap(R.id.pow);
        assertEquals("x^+2sin(y)^2-pi*1.5/7", fxy.getText().toString());
        tap(R.id.del);
        tap(R.id.calcular);
        // Calcular also hides the keypad.
        assertEquals(View.GONE, visibility(R.id.teclado));
        assertHeights("typed", (x, y) -> x + 2 * Math.pow(Math.sin(y), 2) - Math.PI * 1.5 / 7);
        tap(R.id.C);
        assertEquals("", fxy.getText().toString());
    }

    private void back() {
        // Back is dispatched as a full press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void settingsButtonAndBackHideThePanels() {
        start("x", 10, false);
        // The keypad is opened first to check that the settings button hides it.
        tap(R.id.fxy);
        tap(R.id.ajustes);
        assertEquals(View.VISIBLE, visibility(R.id.menu));
        assertEquals(View.GONE, visibility(R.id.teclado));
        tap(R.id.ajustes);
        assertEquals(View.GONE, visibility(R.id.menu));

        tap(R.id.ajustes);
        // Back closes an open panel first; only when no panel is open does it finish the activity.
        back();
        assertEquals(View.GONE, visibility(R.id.menu));
        tap(R.id.fxy);
        back();
        assertEquals(View.GONE, visibility(R.id.teclado));
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void axisSizeIsClampedSavedAndReplotted() {
        start("x*y", 10, false);
        EditText ejeTam = activity.findViewById(R.id.ejeTam);
        // Each pair is the typed text and the field text expected after Enter. Values above 100
        // clamp to 100 and values below 1 clamp to 1, while text that does not parse, or is NaN,
        // gives 10.0; each result is also saved as tam.
        String[][] cases = {{"250", "100.0"}, {"0.5", "1.0"}, {"abc", "10.0"}, {"NaN", "10.0"}, {"35", "35.0"}};
        for (String[] c : cases) {
            ejeTam.setText(c[0]);
            ejeTam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(c[0], c[1], ejeTam.getText().toString());
            assertEquals(c[0], Float.parseFloat(c[1]), prefs().getFloat("tam", 0), 0);
        }
        // The plot follows the last value: with tam 35, assertHeights scales by s=3.5, and the
        // function text is left untouched.
        assertHeights("x*y on tam 35", (x, y) -> x * y);
        assertEquals("x*y", fxy.getText().toString());

        ejeTam.setText("123");
        // Other keys still edit normally: DEL with the cursor at 2 removes the '2', leaving 13.
        ejeTam.setSelection(2);
        ejeTam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("13", ejeTam.getText().toString());
    }

    /**
     * Builds a touch with one pointer per x,y pair, with pointer ids 0, 1 and so on. The trailing
     * arguments are meta and button state 0, x and y precision 1, and device id, edge flags,
     * source and flags 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchTurnsAndZoomsTheView() {
        start("x", 10, false);
        View gl = MainActivity.glsv;
        tap(R.id.fxy);
        float width = MainActivity.display.widthPixels;
        MainActivity.X = MainActivity.Y = 0;
        // A touch on the surface hides the keypad.
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(View.GONE, visibility(R.id.teclado));
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 130));
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 130));
        // A drag of 50 px right and 30 px down turns angleY by 50*100/width and angleX by
        // 30*100/width; on a 320 px wide display that is 15.625 and 9.375.
        assertEquals(50 * 100 / width, MainActivity.angleY, 1e-3);
        assertEquals(30 * 100 / width, MainActivity.angleX, 1e-3);

        tap(R.id.ajustes);
        float z = MainActivity.z;
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A second pointer goes down at index 1, 100 px from the first, and the settings menu
        // closes.
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        assertEquals(View.GONE, visibility(R.id.menu));
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 400, 100));
        // Spreading the pointers from 100 to 300 px apart raises z by 20.
        assertEquals(z + 20, MainActivity.z, 1e-3);
        gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100));
        // Back to one pointer that has not moved, angleY keeps the value from the first drag.
        assertEquals(50 * 100 / width, MainActivity.angleY, 1e-3);
    }

    @Test
    public void renderingTakesNewBuffersAndFollowsTheCamera() {
        start("x", 10, false);
        GLRenderer renderer = MainActivity.glr;
        // With a 200 by 100 surface, projection[5] is 1/tan(30 degrees) = 1.7320508, and
        // projection[0] is that divided by the aspect 200/100, hence the ratio 2.
        renderer.onSurfaceChanged(null, 200, 100);
        assertEquals(1.7320508f, renderer.projection[5], 1e-5);
        assertEquals(2, renderer.projection[5] / renderer.projection[0], 1e-5);

        plot("y");
        MainActivity.angleX = 90;
        MainActivity.angleY = 90;
        MainActivity.z = -30;
        // A null GL object is passed; drawing the frame takes the new buffer and clears
        // cambiarBuffer.
        renderer.onDrawFrame(null);
        assertFalse(GLRenderer.cambiarBuffer);
        float[] p = new float[4];
        // With both angles at 90 and z at -30, view sends (1,0,0) to (0,1,-30), while viewGiro
        // gives (0,1,0): the same turn without the -30 shift.
        Matrix.multiplyMV(p, 0, renderer.view, 0, new float[]{1, 0, 0, 1}, 0);
        assertArrayEquals(new float[]{0, 1, -30, 1}, p, 1e-5f);
        Matrix.multiplyMV(p, 0, renderer.viewGiro, 0, new float[]{1, 0, 0, 1}, 0);
        assertArrayEquals(new float[]{0, 1, 0, 1}, p, 1e-5f);
    }
}
