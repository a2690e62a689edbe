/*
 * Shows an HSV colour picker in an AlertDialog and hands the chosen colour to a listener. The
 * constructor converts the starting colour into the shared hsv array, attaches two touch listeners
 * that each rewrite part of that array, and builds the dialog. Every change then goes through
 * showColor, which repaints the square and the preview and moves both markers. When OK is pressed,
 * getColor turns hsv back into an opaque colour, so any alpha in the starting colour is not
 * carried into the result. Call show to display the dialog.
 */
package lorsalor.budgetcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The app's colour picker. The hue strip sets the hue from the touch height, and the square sets
 * the saturation across and the value down. The new colour shows beside the starting one.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private final View viewSatBri;
	private final View viewNewColor;
	private final ImageView viewCursor;
	private final ImageView viewTarget;
	/**
	 * Pixel sizes of the saturation/value square, read from dimension resources; both touch
	 * mappings and both marker positions scale by them.
	 */
	private final float hsvWidth;
	private final float hsvHeight;
	/**
	 * Left margin for the hue cursor: the square's width plus the spacer.
	 */
	private final float hueLeft;
	// hue, saturation, value
	private final float[] hsv = new float[3];

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, hsv);
		hsvWidth = context.getResources().getDimension(R.dimen.ambilwarna_hsvWidth);
		hsvHeight = context.getResources().getDimension(R.dimen.ambilwarna_hsvHeight);
		hueLeft = hsvWidth + context.getResources().getDimension(R.dimen.ambilwarna_spacer);

		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		viewSatBri = view.findViewById(R.id.ambilwarna_viewSatBri);
		viewNewColor = view.findViewById(R.id.ambilwarna_warnaBaru);
		viewCursor = view.findViewById(R.id.ambilwarna_cursor);
		viewTarget = view.findViewById(R.id.ambilwarna_target);
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);

		view.findViewById(R.id.ambilwarna_viewHue).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// the top of the strip is 360 degrees, the bottom 0
				hsv[0] = 360f * (1f - within(event.getY(), hsvHeight) / hsvHeight);
				showColor();
				return true;
			}
		});
		viewSatBri.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are clamped first, so dragging outside gives 0 or 1 and never a value
				// past the ends; x = hsvWidth gives saturation 1, and y = 0 gives value 1.
				hsv[1] = within(event.getX(), hsvWidth) / hsvWidth;
				hsv[2] = 1f - within(event.getY(), hsvHeight) / hsvHeight;
				showColor();
				return true;
			}
		});

		dialog = new AlertDialog.Builder(context)
				.setView(view)
				.setPositiveButton(android.R.string.ok, (d, which) -> listener.onOk(AmbilWarnaDialog.this, getColor()))
				.setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel(AmbilWarnaDialog.this))
				// back
				.setOnCancelListener(d -> listener.onCancel(AmbilWarnaDialog.this))
				.create();
		// Runs once so the markers and colours match the starting colour before any touch.
		showColor();
	}

	private static float within(float position, float size) {
		return Math.max(0f, Math.min(position, size));
	}

	private int getColor() {
		return Color.HSVToColor(hsv);
	}

	private void showColor() {
		// The square's background is the pure hue at full saturation and value; hue 180 gives
		// 0xFF00FFFF.
		viewSatBri.setBackgroundColor(Color.HSVToColor(new float[] { hsv[0], 1f, 1f }));
		viewNewColor.setBackgroundColor(getColor());

		RelativeLayout.LayoutParams cursor = (RelativeLayout.LayoutParams) viewCursor.getLayoutParams();
		cursor.leftMargin = (int) hueLeft;
		// Reverses the hue touch mapping, then subtracts half the cursor image's height so the
		// cursor's middle sits on the hue; hue 180 centres it at hsvHeight / 2.
		cursor.topMargin = (int) (hsvHeight * (1f - hsv[0] / 360f)) - viewCursor.getDrawable().getIntrinsicHeight() / 2;
		viewCursor.setLayoutParams(cursor);

		RelativeLayout.LayoutParams target = (RelativeLayout.LayoutParams) viewTarget.getLayoutParams();
		target.leftMargin = (int) (hsvWidth * hsv[1]) - viewTarget.getDrawable().getIntrinsicWidth() / 2;
		target.topMargin = (int) (hsvHeight * (1f - hsv[2])) - viewTarget.getDrawable().getIntrinsicHeight() / 2;
		viewTarget.setLayoutParams(target);
	}

	public void show() {
		dialog.show();
	}
}
