/*
 * Preference whose widget area holds a TextView from preference_widget_text. setText stores the
 * string, and notifyChanged makes the list rebind the row, so onBindView writes the stored text
 * into the view.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;

public class TextWidgetPreference extends Preference {

    private TextView widgetText;
    private String   text;

    public TextWidgetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout must contain a TextView with id text_pref_widget, or onBindView fails.
        setWidgetLayoutResource(R.layout.preference_widget_text);

    }

    /** The text the widget area shows; the bound view is redrawn with it. */
    public void setText(String text) {
        this.text = text;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        widgetText = (TextView) view.findViewById(R.id.text_pref_widget);
        // A null text, the value before any setText call, just shows an empty view.
        widgetText.setText(text);
        super.onBindView(view);
    }

}
