package com.mojang.minecraftpe;

import android.content.Context;
import android.widget.EditText;

/**
 * The floating edit box CocosUIKeyboard places at the caller's coordinates.
 */
public class CocosUIKeyboardBox extends EditText {
    public CocosUIKeyboardBox(Context context) {
        super(context);
    }
}
