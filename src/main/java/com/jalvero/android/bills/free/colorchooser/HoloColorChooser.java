/*
 * An alert dialog for choosing a color with a Holo color wheel linked to a saturation/value bar
 * and an opacity bar. It starts at the color passed in and stores every color the wheel reports in
 * a field, so callers read the final choice through getColor once the user is done. Each change is
 * also passed on to mListener when that field has been set.
 */
package com.jalvero.android.bills.free.colorchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.jalvero.android.bills.free.R;

public class HoloColorChooser extends AlertDialog implements ColorPicker.OnColorChangedListener {
	private ColorPicker picker;
	private OpacityBar opacityBar;
	private SVBar svBar;
	/**
	 * Package-visible and never assigned in this class; while it stays null, a change only updates
	 * color.
	 */
	ColorPicker.OnColorChangedListener mListener;
	int color;


	public HoloColorChooser(Context context, int color, String title) {
		super(context);
		init(color, title);
	}

	private void init(int color, String title) {
		// A 32-bit RGBA window format lets the dialog show the picker's colors and alpha at full
		// depth.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setUp(color, title);
	}

	private void setUp(int color, String title) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_holo_color_picker, null);
		setView(layout);
		setTitle(title);

		picker = (ColorPicker) layout.findViewById(R.id.picker);
		svBar = (SVBar) layout.findViewById(R.id.svbar);
		opacityBar = (OpacityBar) layout.findViewById(R.id.opacitybar);

		// The bars are linked before setColor, so the starting color reaches them as well as the
		// wheel.
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);
		picker.setOnColorChangedListener(this);
		picker.setColor(color);
		// The old center color is set to the starting color but hidden, so the wheel center shows
		// only the current pick.
		picker.setOldCenterColor(color);
		picker.setShowOldCenterColor(false);
		// Assigned directly, so getColor returns the starting color even if the user never moves
		// the wheel.
		this.color = color;

	}

	public int getColor(){
		return this.color;
	}

	@Override
    public void onColorChanged(int color) {
		this.color = color;
		if (mListener != null)
			mListener.onColorChanged(color);
    }
	
}
