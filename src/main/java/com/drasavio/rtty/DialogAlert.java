/*
 * Builds and shows a message dialog: a white, scrolling TextView holding the message sits above
 * one button that dismisses it. The dialog's window is sized as a percentage of the width and
 * height given to the constructor, and every call reuses that size.
 */
package com.drasavio.rtty;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A message dialog with one closing button, sized in percent of the screen size it was made with.
 */
public class DialogAlert {
	Context context;
	int width;
	int height;
	Dialog dialog;

	public DialogAlert(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	public void dialog(int widthPercent, int heightPercent, int textSize, int color, String title, CharSequence message, String button) {
		dialog = new Dialog(context);
		dialog.setTitle(title);
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextSize(textSize);
		text.setTextColor(color);
		text.setBackgroundColor(Color.WHITE);
		// Lets links inside a Spanned message respond to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		ScrollView scroll = new ScrollView(context);
		scroll.addView(text);
		Button ok = new Button(context);
		ok.setText(button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// Height 0 with weight 1 gives the scroll view whatever height the button leaves, so a
		// long message scrolls while the button stays on screen.
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(ok);
		dialog.setContentView(layout);
		dialog.show();
		// Integer percent of the stored size: for example, a width of 1080 at 80 % gives 864
		// pixels.
		dialog.getWindow().setLayout(width * widthPercent / 100, height * heightPercent / 100);
	}
}
