/*
 * Shows a four-digit PIN keypad over the app background and closes itself once the entered digits
 * match the stored "pass" preference. Each digit button appends its digit to the pin field and an
 * asterisk to the visible EditText, keeping both the same length. Setting the EditText's text
 * fires the TextWatcher, which compares pin with the preference once four asterisks are shown.
 * Backspace and clear edit both values together, and the back key is swallowed so the screen can
 * only be left by a correct PIN.
 */
package com.evrorex.ubuntu.lock.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PIN extends Activity{

	/**
	 * The real digits typed so far; the EditText only ever shows one asterisk per digit, so the
	 * two must be changed together.
	 */
	String pin = "";
	/**
	 * Milliseconds passed to every key-press vibrate call; set to 0 in onCreate when haptic
	 * feedback is turned off.
	 */
	int vibration = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_password);

		getWindow().setBackgroundDrawableResource(R.drawable.background);
		
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.pin_password_layout);
		layout.setVisibility(View.VISIBLE);

		LinearLayout emergency = (LinearLayout) findViewById(R.id.emergecy_call_layout);
		emergency.setVisibility(View.GONE);





		final EditText pinET = (EditText) findViewById(R.id.pin_editText1);
		
		final Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// The preference defaults to true, so key presses vibrate unless the user has turned the
		// option off.
		if (utils.getCheckBoxPref(getApplicationContext(), "pin_security_haptic_feedback", true))
		{
			vibration = 25;
		}
		else
		{
			vibration = 0;
		}
		
		final Button uno 		= (Button) findViewById(R.id.uno);
		
		final Button dos 		= (Button) findViewById(R.id.dos);

		final Button tres 		= (Button) findViewById(R.id.tres);

		final Button cuatro 	= (Button) findViewById(R.id.cuatro);
		
		final Button cinco 		= (Button) findViewById(R.id.cinco);

		final Button seis 		= (Button) findViewById(R.id.seis);
		
		final Button siete 		= (Button) findViewById(R.id.siete);

		final Button ocho 		= (Button) findViewById(R.id.ocho);
		
		final Button nueve 		= (Button) findViewById(R.id.nueve);

		final Button cero 		= (Button) findViewById(R.id.cero);

		final Button atras		= (Button) findViewById(R.id.atras);
		
		final Button borrar		= (Button) findViewById(R.id.borrar);
		
		
		// Every digit listener below is the same except for the digit appended; only the first is
		// annotated.
		uno.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				// Input stops at four characters: after "****" further digit presses still vibrate
				// but change nothing until atras or borrar shortens the entry.
				if(getText.length() < 4) {
					getPass = getPass + "1";
					getText = getText + "*";
					// pin is updated before setText because setText runs afterTextChanged at once,
					// and that check must already see the new digit when the fourth asterisk
					// arrives.
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		dos.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "2";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		tres.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "3";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		cuatro.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "4";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		cinco.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "5";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		seis.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "6";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		siete.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "7";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		ocho.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "8";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		nueve.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "9";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		cero.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				
				if(getPass.equals(null)) getPass = "";
				
				if(getText.equals(null)) getText = "";

				if(getText.length() < 4) {
					getPass = getPass + "0";
					getText = getText + "*";
					pin = getPass;
					pinET.setText(getText);
				}					
			}

		});
		
		// Clears both the digits and the asterisks; the resulting empty text also fires the
		// watcher, which does nothing below four characters.
		borrar.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				pin = "";
				pinET.setText("");
			}

		});
		
		atras.setOnClickListener(new OnClickListener (){

			@Override
			public void onClick(View v) {
				vib.vibrate(vibration);
				String getText = pinET.getText().toString();
				String getPass = pin;

				// Only trims when something is shown, so pressing atras on an empty field leaves
				// both values unchanged; pin loses its last digit in step with the asterisks.
				if(getText.length() > 0){
					getText = getText.substring(0, getText.length() - 1);
					getPass = getPass.substring(0, getPass.length() - 1);
				}
				
				pin = getPass;
				pinET.setText(getText);
			}

		});
		
		// Runs after every setText from the buttons above, so this is the single place where a
		// full entry is judged.
		pinET.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

				String getText = pinET.getText().toString();
				// The stored PIN is read again on every change, with "" as the default when none
				// has been saved.
				final String password = utils.getStringPref(getApplicationContext(), "pass", "");

				// Example: stored "1234" and digits 1,2,3,4 give "****" and pin "1234", so the
				// activity finishes; digits 1,2,3,5 give the same "****" but pin "1235", so the
				// else branch runs.
				if( (getText.length() == 4) && (pin.equals(password)) ){
					finish();	
				}else if(getText.length() == 4) {
					// A wrong PIN shakes the layout and vibrates for 100 ms whatever the haptic
					// setting; the entry is not cleared, so the user has to delete digits before
					// trying again.
					Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
					RelativeLayout pas = (RelativeLayout) findViewById(R.id.pin_password_layout);
					pas.startAnimation(shake);
					vib.vibrate(100);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});		
	}

	/**
	 * Back is consumed and returns true so it cannot dismiss the screen; all other keys keep their
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// do nothing!
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}	


}
