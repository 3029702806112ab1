/*
 * Opens the input view through the activity's CocosUIKeyboard and types or sets text. It checks
 * the order of engine callbacks, how selection is clamped by the length filter, and that an open
 * floating box blocks a second input until it finishes.
 */
package com.mojang.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CocosUIKeyboardTest {
    private CocosUIKeyboard keyboard;

    @Before
    public void start() {
        // Uses the keyboard the activity built, so its layout listener is attached.
        keyboard = Robolectric.buildActivity(MainActivity.class).setup().get().mKeyboard;
        NativeEngine.clear();
    }

    private static void idle() {
        // Runs the work the keyboard posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullWidthInputReportsTextAndFinish() {
        assertTrue(keyboard.showInputView("hi", "hint", 2, 0, 10, 4, 0, 0, 0, 0, 0, 0));
        idle();
        EditText edit = ReflectionHelpers.getField(keyboard, "editText");
        edit.append("!");
        // Sending DONE ends the input.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        List<String> calls = NativeEngine.calls();
        assertTrue(calls.toString(), calls.containsAll(List.of("OnTextChanged:hi", "OnTextChanged:hi!",
                "OnHeightChanged:0.0,false", "OnInputFinish:hi!,true", "OnHeightChanged:0.0,true")));
        // Finish is reported before the height returns to 0.
        assertTrue(calls.indexOf("OnInputFinish:hi!,true") < calls.indexOf("OnHeightChanged:0.0,true"));
        // the stored height is 0 again, so there is nothing left to close
        assertFalse(keyboard.closeInputView());
    }

    @Test
    public void selectionStaysInsideTheLengthFilter() {
        assertTrue(keyboard.showInputView("", "", 1, 1, 4, 4, 0, 0, 0, 0, 0, 0));
        idle();
        // Six characters under a four-character filter leave "abcd", and selection end 5 is
        // clamped to 4.
        keyboard.setEditTextString("abcdef", "", 0, 5);
        idle();
        EditText edit = ReflectionHelpers.getField(keyboard, "editText");
        assertEquals("abcd", edit.getText().toString());
        assertEquals(4, edit.getSelectionEnd());
    }

    @Test
    public void floatingBoxBlocksASecondInput() {
        // Non-zero coordinates open the floating box, CocosUIKeyboardBox, instead of the
        // full-width editor.
        assertTrue(keyboard.showInputView("abc", "", 1, 1, 0, 4, 10, 500, 300, 60, 0, 0xFF0000FF));
        idle();
        // Refused while the box is open.
        assertFalse(keyboard.showInputView("x", "", 1, 1, 0, 4, 0, 0, 0, 0, 0, 0));
        assertTrue(NativeEngine.calls().contains("OnTextChanged:abc"));
        // A selection of -1 to 10 over six characters is clamped to 0 to 6.
        keyboard.setEditTextString("abcdef", "", -1, 10);
        idle();
        CocosUIKeyboardBox box = ReflectionHelpers.getField(keyboard, "mEditText");
        assertEquals(0, box.getSelectionStart());
        assertEquals(6, box.getSelectionEnd());
        // SEND finishes input like DONE.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertTrue(NativeEngine.calls().contains("OnInputFinish:abcdef,true"));
        // After finishing, a new input is accepted again.
        assertTrue(keyboard.showInputView("x", "", 1, 1, 0, 4, 0, 0, 0, 0, 0, 0));
    }
}
