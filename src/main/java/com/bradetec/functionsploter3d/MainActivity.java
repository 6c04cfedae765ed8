/*
 * Runs a 3D function plotter: the user types f(x,y) on an on-screen keypad, and fxy compiles it
 * with the arity library, evaluates it over the grid stored in Function, fills Function's static
 * buffers, sets GLRenderer.cambiarBuffer and asks for a new frame. One-finger drags set the
 * rotation angles and two-finger pinches set the z distance, all through static fields, and each
 * change ends with requestRender because the surface renders only on demand. Axis size, real or
 * complex mode and the last accepted formula are stored in SharedPreferences and reloaded in
 * onCreate, which must run first because it creates or looks up every view, the editor and the
 * input manager that the other methods use.
 */
package com.bradetec.functionsploter3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.nio.Buffer;

import org.javia.arity.Complex;
import org.javia.arity.FunctionAndName;
import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

/**
 * Single activity that is its own click listener for every button and its own touch listener for
 * the GL view.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnClickListener,OnTouchListener {
	private static LinearLayout menu;  
	private static TableLayout teclado;
	private static AdView adView;
	/**
	 * Last formula that compiled, which is also the one saved under "funcion"; the mode switches
	 * and the axis-size field redraw this text, not whatever is currently typed.
	 */
	private static String funcAct;
	/**
	 * X and Y hold the committed drag offset in pixels, X2 and Y2 the offset during a drag, z the
	 * view distance (starting at -40), z2 and dis the z and finger spacing at the start of a
	 * pinch.
	 */
	static float X,X2,Y,Y2,z=-40,z2,angleX,angleY,dis;
	static ImageButton ajustes;
	static EditText fxy,ejeTam;
	static Button calcular;
	/**
	 * doble is true once a second finger has touched, and stays true until the next single-finger
	 * ACTION_DOWN; complejo selects whether the imaginary surface is built.
	 */
	static boolean doble=false,complejo=false;
	static BaseInputConnection input;
	static InputMethodManager inputManager;
	static GLSurfaceView glsv;
	static GLRenderer glr;
	static SharedPreferences settings;
	static Editor editor;
	/**
	 * Reused for every multi-touch event so that no coordinates object is allocated per move.
	 */
	private static final MotionEvent.PointerCoords pointer1 = new MotionEvent.PointerCoords();
	private static final MotionEvent.PointerCoords pointer2 = new MotionEvent.PointerCoords();
	final static DisplayMetrics display = new DisplayMetrics();
	final static Symbols symbols = new Symbols();
	static FunctionAndName funcion;
	static Complex complex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The metrics must be filled before the ad size and the widths derived from widthPixels
		// below.
		getWindowManager().getDefaultDisplay().getMetrics(display);   
		adView= new AdView(this); 
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// A density of exactly 0.75 gets the fixed banner size; every other density gets the smart
		// banner.
		if(display.density==.75){
			adView.setAdSize(AdSize.BANNER);
		}else{
			adView.setAdSize(AdSize.SMART_BANNER);
		}
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);  
		settings = getSharedPreferences("PREFERENCES",Context.MODE_PRIVATE);
		// Each stored value falls back to the current in-memory default when the key is absent.
		Function.tam=settings.getFloat("tam", Function.tam);
		complejo=settings.getBoolean("complejo", complejo);
		funcAct=settings.getString("funcion", "");
		editor=settings.edit();
		glsv = new GLSurfaceView(this);
		glsv.setEGLContextClientVersion(2);
		// Requests 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no
		// stencil buffer.
		glsv.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glr= new  GLRenderer();
		glsv.setRenderer(glr);
		// With on-demand rendering a frame is drawn only after requestRender, so touch handling
		// and fxy must each call it after changing state.
		glsv.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setContentView(R.layout.main);
		FrameLayout layout=findViewById(R.id.main);
		LinearLayout lienzo= new LinearLayout(this);
		lienzo.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout tools= (LinearLayout) inflater.inflate(R.layout.tools, null);
		calcular = new Button(this);
		calcular.setText(getString(R.string.calcular));
		calcular.setOnClickListener(this);
		calcular.setId(R.id.calcular);
		calcular.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tools.addView(calcular);
		ajustes = new ImageButton(this);
		ajustes.setImageResource(R.mipmap.ajustes);
		ajustes.setId(R.id.ajustes);
		ajustes.setOnClickListener(this);
		tools.addView(ajustes);
		lienzo.addView(adView);
		lienzo.addView(tools);
		lienzo.addView(glsv);
		glsv.setOnTouchListener(this);
		teclado= findViewById(R.id.teclado);
		menu = findViewById(R.id.menu);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.BOTTOM;
		teclado.setLayoutParams(flp);
		FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flp1.gravity = Gravity.CENTER;
		menu.setLayoutParams(flp1);
		menu.getLayoutParams().width=display.widthPixels*2/3;
		menu.setVisibility(View.GONE);
		
		RadioGroup numerosBotones=new RadioGroup(this);
		numerosBotones.setOrientation(RadioGroup.VERTICAL);
		menu.addView(numerosBotones);
		RadioButton reales=new RadioButton(this);
		reales.setId(R.id.real);
		reales.setOnClickListener(this);
		reales.setText(R.string.real);
		numerosBotones.addView(reales);
		RadioButton complejos=new RadioButton(this);
		complejos.setId(R.id.complejo);
		complejos.setOnClickListener(this);
		complejos.setText(R.string.complejo);
		numerosBotones.addView(complejos);
		if(complejo==false){
			reales.toggle();
		}else{			
			complejos.toggle();
		}
		
		ejeTam = findViewById(R.id.ejeTam);
		ejeTam.setText(Function.tam+"");
		ejeTam.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
						// 10 is kept when the text does not parse as a float.
						float i=10;
						try{
							i=Float.parseFloat(ejeTam.getText().toString());
						}catch(Exception e){}
						// The value is clamped to 1..100, so "250" becomes 100 and "0.5" becomes
						// 1; "NaN" passes both comparisons and is then replaced by 10.
						if(i>100){
							i=100;
						}else if(i<1){
							i=1;
						}if(Float.isInfinite(i)||Float.isNaN(i)){
							i=10;
						}
						String a=i+"";
						ejeTam.setText(a);
						ejeTam.setSelection(a.length());
						Function.tam=i;
						editor.putFloat("tam", Function.tam);
						editor.commit();
						inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// Replots the last accepted formula with the new scale and puts that
						// formula back in the input field.
						fxy(funcAct);
						fxy.setText(funcAct);
						return true;
					}
					else if(keyCode == KeyEvent.KEYCODE_DEL){
						// Handles delete by hand: the character before the selection start and the
						// whole selection are removed, so with "12.5", start 2 and end 4 the text
						// becomes "1".
						int a=ejeTam.getSelectionStart();
						if(a!=0){
							int b=ejeTam.getSelectionEnd();
							StringBuffer strBuf= new StringBuffer(ejeTam.getText().toString());
							ejeTam.setText(strBuf.substring(0, a-1)+strBuf.substring(b,strBuf.length()));
							ejeTam.setSelection(a-1);
						}
						return true;
					}
				}
				return false;
			}
		});
		// Index 0 puts the plot beneath the keypad and menu, which are drawn on top when visible.
		layout.addView(lienzo,0);
		final TextView texto= findViewById(R.id.texto);
		fxy = findViewById(R.id.fxy);
		fxy.setText(funcAct);
		// The four widths add up to 100 percent of the screen width: 7, 53, 25 and 15.
		texto.getLayoutParams().width=(int) (display.widthPixels*.07f);
		calcular.getLayoutParams().width= (int) (display.widthPixels*.25f);
		fxy.getLayoutParams().width= (int) (display.widthPixels*.53f);
		ajustes.getLayoutParams().width= (int) (display.widthPixels*.15f);
		fxy.setOnClickListener(this);
		fxy.setCursorVisible(true);
		// From Honeycomb on, the field accepts text and can be selected so the cursor stays
		// usable; on older versions the input type is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			fxy.setRawInputType(InputType.TYPE_CLASS_TEXT);
			fxy.setTextIsSelectable(true);
		}else{
			fxy.setRawInputType(InputType.TYPE_NULL);
			fxy.setFocusable(true);
		}
		// Key events sent through this connection are applied to fxy at its cursor, which is how
		// every keypad button edits the formula.
		input = new BaseInputConnection(fxy, true);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findViewById(R.id.x).getBackground().setColorFilter(Color.rgb(238, 187, 187), PorterDuff.Mode.SRC_ATOP);
		findViewById(R.id.y).getBackground().setColorFilter(Color.rgb(238, 187, 187), PorterDuff.Mode.SRC_ATOP);
		findViewById(R.id.C).getBackground().setColorFilter(Color.rgb(119, 119, 119), PorterDuff.Mode.SRC_ATOP);
		findViewById(R.id.del).getBackground().setColorFilter(Color.rgb(119, 119, 119), PorterDuff.Mode.SRC_ATOP);
		teclado.setVisibility(View.GONE);
		// Plots the saved formula at start-up; an empty saved string is turned into "+0*x+0*y"
		// before compiling.
		fxy(funcAct);
		inputManager.hideSoftInputFromWindow(fxy.getWindowToken(), 0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.calcular:
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			menu.setVisibility(View.GONE);
			// Compiles and plots what is typed now; fxy saves it only if it compiles.
			fxy(fxy.getText().toString());
			teclado.setVisibility(View.GONE);
			break;
		case R.id.fxy:
			teclado.setVisibility(View.VISIBLE);
			menu.setVisibility(View.GONE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.x:
			input.sendKeyEvent(Key.X);
				break;
		case R.id.y:
			input.sendKeyEvent(Key.Y);
				break;
		case R.id.n0:
			input.sendKeyEvent(Key.n0);
				break;
		case R.id.n1:
			input.sendKeyEvent(Key.n1);
				break;
		case R.id.n2:
			input.sendKeyEvent(Key.n2);
				break;
		case R.id.n3:
			input.sendKeyEvent(Key.n3);
				break;
		case R.id.n4:
			input.sendKeyEvent(Key.n4);
				break;
		case R.id.n5:
			input.sendKeyEvent(Key.n5);
				break;
		case R.id.n6:
			input.sendKeyEvent(Key.n6);
				break;
		case R.id.n7:
			input.sendKeyEvent(Key.n7);
				break;
		case R.id.n8:
			input.sendKeyEvent(Key.n8);
				break;
		case R.id.n9:
			input.sendKeyEvent(Key.n9);
				break;
		case R.id.d:
			input.sendKeyEvent(Key.d);
				break;
		case R.id.sqrt:
			input.sendKeyEvent(Key.S);
			input.sendKeyEvent(Key.Q);
			input.sendKeyEvent(Key.R);
			input.sendKeyEvent(Key.T);
			Key.leftParen(input);
				break;
		case R.id.floor:
			input.sendKeyEvent(Key.F);
			input.sendKeyEvent(Key.L);
			input.sendKeyEvent(Key.O);
			input.sendKeyEvent(Key.O);
			input.sendKeyEvent(Key.R);
			Key.leftParen(input);
			break;
		case R.id.ceil:
			input.sendKeyEvent(Key.C);
			input.sendKeyEvent(Key.E);
			input.sendKeyEvent(Key.I);
			input.sendKeyEvent(Key.L);
			Key.leftParen(input);
				break;
		case R.id.m:
			input.sendKeyEvent(Key.m);
				break;
		case R.id.r:
			input.sendKeyEvent(Key.r);
				break;
		case R.id.s:
			input.sendKeyEvent(Key.s);
				break;
		case R.id.pl:
				Key.leftParen(input);
				break;
		case R.id.pr:
				Key.rightParen(input);
				break;
		case R.id.pi:
			input.sendKeyEvent(Key.P);
			input.sendKeyEvent(Key.I);
				break;
		case R.id.e:
			input.sendKeyEvent(Key.E);
				break;
		case R.id.i:
			input.sendKeyEvent(Key.I);
				break;
		case R.id.im:
			input.sendKeyEvent(Key.I);
			input.sendKeyEvent(Key.M);
			Key.leftParen(input);
				break;
		case R.id.re:
			input.sendKeyEvent(Key.R);
			input.sendKeyEvent(Key.E);
			Key.leftParen(input);
				break;
		case R.id.dot:
			input.sendKeyEvent(Key.dot);
				break;
		case R.id.del:
			input.sendKeyEvent(Key.DEL);
				break;
		case R.id.C:
				fxy.getText().clear();
				break;
		// Replaces the selection with "^" and moves the cursor after it, because setText resets
		// the cursor, then types 2: "x" with the cursor at the end becomes "x^2".
		case R.id.pow2:
			String a=fxy.getText().toString();
			int b=fxy.getSelectionStart();
			int c= fxy.getSelectionEnd();
			fxy.setText(a.substring(0, b)+"^"+a.substring(c,a.length()));
			fxy.setSelection(b+1);
			input.sendKeyEvent(Key.n2);
			break;
		case R.id.pow:
			String d=fxy.getText().toString();
			int e=fxy.getSelectionStart();
			int f= fxy.getSelectionEnd();
			fxy.setText(d.substring(0, e)+"^"+d.substring(f,d.length()));
			fxy.setSelection(e+1);
			break;
		case R.id.sin:
			input.sendKeyEvent(Key.S);
			input.sendKeyEvent(Key.I);
			input.sendKeyEvent(Key.N);
			Key.leftParen(input);
				break;
		case R.id.cos:
			input.sendKeyEvent(Key.C);
			input.sendKeyEvent(Key.O);
			input.sendKeyEvent(Key.S);
			Key.leftParen(input);
				break;
		case R.id.tan:
			input.sendKeyEvent(Key.T);
			input.sendKeyEvent(Key.A);
			input.sendKeyEvent(Key.N);
			Key.leftParen(input);
				break;
		case R.id.sinh:
			input.sendKeyEvent(Key.S);
			input.sendKeyEvent(Key.I);
			input.sendKeyEvent(Key.N);
			input.sendKeyEvent(Key.H);
			Key.leftParen(input);
				break;
		case R.id.cosh:
			input.sendKeyEvent(Key.C);
			input.sendKeyEvent(Key.O);
			input.sendKeyEvent(Key.S);
			input.sendKeyEvent(Key.H);
			Key.leftParen(input);
				break;
		case R.id.tanh:
			input.sendKeyEvent(Key.T);
			input.sendKeyEvent(Key.A);
			input.sendKeyEvent(Key.N);
			input.sendKeyEvent(Key.H);
			Key.leftParen(input);
				break;
		case R.id.abs:
			input.sendKeyEvent(Key.A);
			input.sendKeyEvent(Key.B);
			input.sendKeyEvent(Key.S);
			Key.leftParen(input);
				break;
		case R.id.log:
			input.sendKeyEvent(Key.L);
			input.sendKeyEvent(Key.O);
			input.sendKeyEvent(Key.G);
			Key.leftParen(input);
				break;
		case R.id.ln:
			input.sendKeyEvent(Key.L);
			input.sendKeyEvent(Key.N);
			Key.leftParen(input);
				break;
		case R.id.ajustes:
			if(menu.getVisibility()==View.VISIBLE){
				menu.setVisibility(View.GONE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}else{
				menu.setVisibility(View.VISIBLE);
				teclado.setVisibility(View.GONE);
				// Refreshes the field so that an unsaved edit is discarded each time the menu
				// opens.
				ejeTam.setText(Function.tam+"");
			}
			break;
		// Both mode buttons save the mode at once and replot the saved formula, which resets any
		// unsubmitted text in fxy.
		case R.id.real:
			complejo=false;
			editor.putBoolean("complejo", complejo);
			editor.commit();
			fxy(funcAct);
			fxy.setText(funcAct);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.complejo:
			complejo=true;
			editor.putBoolean("complejo", complejo);
			editor.commit();
			fxy(funcAct);
			fxy.setText(funcAct);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		teclado.setVisibility(View.GONE);
		menu.setVisibility(View.GONE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if(event.getPointerCount()==1){
			// On touch-down the current offset minus the touch position is stored, so that later
			// X2 equals the old offset plus the drag distance.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				doble=false;
				X-=event.getX();
				Y-=event.getY();
			}
			if(!doble){
				X2=event.getX()+X;
				Y2=event.getY()+Y;
				// Both angles are divided by the screen width, so on a 1080 px wide screen a 540
				// px horizontal drag adds 50 to angleY.
				angleY=X2*100/display.widthPixels;
				angleX=Y2*100/display.widthPixels;
				// On release the total offset is kept, so the next drag continues from this
				// rotation.
				if(event.getAction()==MotionEvent.ACTION_UP){
					X=X2;
					Y=Y2;
				}
			}else{
				// After a pinch, single-finger moves are ignored until a new touch-down, so that
				// lifting one finger does not make the view jump.
				return true;
			}
		}else{
			event.getPointerCoords(0,pointer1); 
			event.getPointerCoords(1,pointer2); 
			float a=pointer2.x-pointer1.x;
			float b=pointer2.y-pointer1.y;
			float c=(float) Math.sqrt(a*a+b*b);
			// The first two-finger event commits the rotation and records the finger distance and
			// z as the base of the pinch.
			if(doble==false){
				doble=true;
				X=X2;
				Y=Y2;
				dis=c;
				z2=z;
			}else{
				// Each pixel of change in finger spacing moves z by 0.1: spreading from 200 to 300
				// px while z2 is -40 gives z = -30.
				c=(c-dis)*0.1f;
				z=z2+c;
			}
		}
		glsv.requestRender();
		return true; 
	}
	public void fxy(String  Fxy){
		boolean c;
		// Any of these substrings selects complex evaluation; "i" also matches inside "sin", so
		// sin(x) is evaluated on the complex path too.
		if(Fxy.contains("sqrt")||Fxy.contains("^")||Fxy.contains("ln")||Fxy.contains("i")){
			c=true;
		}else{
			c=false;
		}
		String a;
		// Each variable is wrapped in parentheses, and a missing one is added as "+0*x" or "+0*y"
		// so the compiled function always has both; "y^2" becomes "(y)^2+0*x".
		if(Fxy.contains("x")){
			a=Fxy.replaceAll("x", "(x)");
		}else{
			a=Fxy+"+0*x";
		}
		String b;
		if(a.contains("y")){
			b=a.replaceAll("y", "(y)");
		}else{
			b=a+"+0*y";
		}
		// Any text containing z is rejected before compiling and the field turns red.
		if(b.contains("z")){
			fxy.setTextColor(Color.RED);
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getString(R.string.error))
			.setMessage(getString(R.string.Serror)).show();
		}else{
			try{
				funcion=symbols.compileWithName(b);
			}catch(SyntaxException e){
				fxy.setTextColor(Color.RED);
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(getString(R.string.error))
				.setMessage(getString(R.string.Serror)).show();
				// On a syntax error funcAct, the saved preference and the buffers are left
				// unchanged, so the previous plot stays.
				return;
			}
			funcAct=Fxy;
			editor.putString("funcion", Fxy);
			editor.commit();
			// These locals shadow the static z and z2 that hold the view distance.
			float z = 0,z2=0;
			Complex x= new Complex();
			Complex y= new Complex();
			// Grid coordinates are scaled by tam/10 and heights divided by it, so with tam 20 the
			// grid point 0.5 is evaluated at 1.0 and a result of 4 is stored as 2.
			double tam=Function.tam/10.0;
			// The points are stored in triples, and i/3 indexes the matching entry of im; the eval
			// arguments take x from the third value and y from the first, and the height is
			// written into the second.
			for(int i=0; i<Function.points.length; i+=3){
				if(c==false){
					z=(float) ((funcion.function.eval(Function.points[i+2]*tam, Function.points[i]*tam))/tam);
					Function.im[i/3]=0;
				}else{  
					x.re=Function.points[i+2]*tam;
					x.im=0;
					y.re=Function.points[i]*tam;
					y.im=0;
					complex=funcion.function.eval(x, y);
					z=(float) (complex.re/tam);
					z2 = (float) (complex.im/tam);  
					// In real mode, points with a nonzero imaginary part are flagged in im. In
					// complex mode they are not, because the imaginary part is drawn as its own
					// surface from points2.
					if(complejo==false){
						if(complex.im==0){
							Function.im[i/3]=0;
						}else{
							Function.im[i/3]=1;
						}
					}else{
						Function.im[i/3]=0;
					}
				}
				// Heights are clamped to ±10000 so that poles and huge values still give finite
				// vertex data. A NaN (log of a negative, 0/0) has no height: it is set to 0 and
				// the point is hidden like a non-real one.
				if(z>10000){
					z=10000;
				}else if(z<-10000){
					z=-10000;
				}else if(Float.isNaN(z)){
					z=0;
					Function.im[i/3]=1;
				}
				if(z2>10000){
					z2=10000;
				}else if(z2<-10000){
					z2=-10000;
				}else if(Float.isNaN(z2)){
					z2=0;
				}
				Function.points[i+1]=z;
				Function.points2[i+1]=z2;
			}
			// Each buffer is refilled from its array and then rewound to 0 so that reading starts
			// from the first value.
			Function.pointsBuffer.put(Function.points);
			((Buffer) Function.pointsBuffer).position(0);
			// Normals are recomputed from the new heights with the grid order in Function.order.
			Modelado.getNormal(Function.normal,Function.points,Function.order);
			Function.normalBuffer.put(Function.normal);
			((Buffer) Function.normalBuffer).position(0);
			Function.imBuffer.put(Function.im);
			((Buffer) Function.imBuffer).position(0);
			// The imaginary surface and its normals are rebuilt only in complex mode.
			if(complejo==true){  
				Function.pointsBuffer2.put(Function.points2);
				((Buffer) Function.pointsBuffer2).position(0);
				Modelado.getNormal(Function.normal2,Function.points2,Function.order);
				Function.normalBuffer2.put(Function.normal2);
				((Buffer) Function.normalBuffer2).position(0);
			}
			// Sets the renderer's static flag before asking for a frame.
			GLRenderer.cambiarBuffer=true;
			glsv.requestRender();
		}
	}
	@Override
	public void onBackPressed(){
		// Back first closes the keypad and menu, and leaves the activity only when neither is
		// visible.
		if(teclado.getVisibility()==View.VISIBLE||menu.getVisibility()==View.VISIBLE){
			teclado.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// The GL surface and ad view follow the activity lifecycle, pausing and resuming with it.
		glsv.onResume();
		adView.resume();
	}
	@Override
	public void onPause(){
		super.onPause();
		glsv.onPause();
		adView.pause();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		adView.destroy();
	}
}
