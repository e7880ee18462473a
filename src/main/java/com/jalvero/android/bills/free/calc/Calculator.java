package com.jalvero.android.bills.free.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvero.android.bills.free.R;
import com.jalvero.android.bills.free.db.Event;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A pocket calculator for the amount fields. It starts from the Event.AMOUNT extra, works left to
 * right, and on OK finishes a pending operation as "=" does, then answers result code 1889 with the
 * shown value ("." as separator) in "value". After a division by zero OK hands back nothing.
 */
public class Calculator extends Activity implements OnClickListener {

	TextView display;
	/** The number on the display, as typed or computed. */
	String shown = "0";
	BigDecimal left;
	/** The pending operator's caption, or null. */
	String op;
	/** True when the next digit starts a new number. */
	boolean fresh = true;
	boolean error;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		display = (TextView) findViewById(R.id.display);
		try {
			shown = new BigDecimal(getIntent().getStringExtra(Event.AMOUNT)).stripTrailingZeros().toPlainString();
		} catch (Exception e) {
		}
		display.setText(shown);

		// Every button's caption is its key.
		ViewGroup keypad = (ViewGroup) findViewById(R.id.keypad);
		for (int i = 0; i < keypad.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) keypad.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
				row.getChildAt(j).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		String key = ((Button) v).getText().toString();
		if (key.equals("OK")) {
			if (op != null && !error)
				calculate();
			if (!error) {
				Intent data = new Intent();
				data.putExtra("value", shown);
				setResult(1889, data);
			}
			finish();
			return;
		}
		if (error || key.equals("C")) {
			shown = "0";
			op = null;
			fresh = true;
			error = false;
		}
		if (key.equals("=")) {
			if (op != null)
				calculate();
			op = null;
			fresh = true;
		} else if ("+−×÷".contains(key)) {
			// An operator right after another one only replaces it.
			if (op != null && !fresh)
				calculate();
			left = new BigDecimal(shown);
			op = key;
			fresh = true;
		} else if (!key.equals("C")) {
			if (fresh)
				shown = "0";
			fresh = false;
			if (!key.equals(".") && shown.equals("0"))
				shown = key;
			else if (!key.equals(".") || !shown.contains("."))
				shown += key;
		}
		display.setText(error ? getString(R.string.calc_error) : shown);
	}

	/**
	 * Applies the pending operator to left and the shown number, and shows the result.
	 */
	void calculate() {
		BigDecimal right = new BigDecimal(shown);
		MathContext mc = MathContext.DECIMAL64;
		if (op.equals("÷") && right.signum() == 0) {
			error = true;
			return;
		}
		BigDecimal result = op.equals("+") ? left.add(right, mc) : op.equals("−") ? left.subtract(right, mc)
				: op.equals("×") ? left.multiply(right, mc) : left.divide(right, mc);
		shown = result.stripTrailingZeros().toPlainString();
	}
}
