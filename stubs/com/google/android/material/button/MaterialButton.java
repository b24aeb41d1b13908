// Stand-in for Material's MaterialButton: a platform Button.
package com.google.android.material.button;

import android.content.Context;
import android.widget.Button;

public class MaterialButton extends Button {
    public MaterialButton(Context context) {
        super(context);
    }

    /** Refreshes the button's drawable state. */
    public static void refreshState(MaterialButton button) {
        button.refreshDrawableState();
    }
}
