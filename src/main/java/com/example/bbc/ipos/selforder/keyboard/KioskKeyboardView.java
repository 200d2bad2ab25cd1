/*
 * A touch keyboard, built in code, that writes keystrokes straight into the Editable of a target
 * EditText. Every state change (mode, symbols page, caps) goes through rebuildKeys, which throws
 * away all key rows and regenerates them from KeySpec lists. Because of this, labels and click
 * handlers always match the current state. A key press replaces the target's current selection, or
 * inserts at the cursor. The view never hides itself; its hide button only forwards the request to
 * the OnHideListener.
 */
package com.example.bbc.ipos.selforder.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.example.bbc.ipos.R;

import java.util.ArrayList;
import java.util.List;

public class KioskKeyboardView extends LinearLayout {

    /**
     * EMAIL swaps the comma for "@" and adds a ".com" key on the letters page; the symbols page is
     * the same in both modes.
     */
    public enum Mode { DEFAULT, EMAIL }

    public interface OnHideListener {
        void onHideRequested();
    }

    /**
     * If the inflated layout lacks this container, rebuildKeys does nothing and the keyboard stays
     * empty.
     */
    private LinearLayout rowsContainer;
    private Button btToggle;
    private Button btHide;

    private Mode mode = Mode.DEFAULT;
    private OnHideListener onHideListener;

    /**
     * While null, only shift and page toggles have an effect; every key that edits text returns
     * early.
     */
    private EditText target;
    /**
     * True shows the digits and punctuation page; btToggle's label then reads "ABC", otherwise
     * "123".
     */
    private boolean symbols;
    private boolean caps;

    public KioskKeyboardView(Context context) {
        super(context);
        init();
    }

    public KioskKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KioskKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Attaching to this view makes the layout's children our own, which findViewById below
        // relies on.
        LayoutInflater.from(getContext()).inflate(R.layout.view_kiosk_keyboard, this, true);

        rowsContainer = findViewById(R.id.kioskKeyboardRows);
        btToggle = findViewById(R.id.btKeyboardToggle);
        btHide = findViewById(R.id.btKeyboardHide);

        // Each button is optional in the layout; a missing one simply has no handler.
        if (btToggle != null) {
            btToggle.setOnClickListener(v -> {
                symbols = !symbols;
                rebuildKeys();
            });
        }

        if (btHide != null) {
            btHide.setOnClickListener(v -> {
                if (onHideListener != null) {
                    onHideListener.onHideRequested();
                }
            });
        }

        // The first build uses the field defaults: letters page, lowercase, DEFAULT mode.
        rebuildKeys();
    }

    public void setOnHideListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

    public void setMode(Mode mode) {
        // A null mode falls back to DEFAULT, so the EMAIL comparisons in buildLetters always see a
        // real value.
        this.mode = mode == null ? Mode.DEFAULT : mode;
        rebuildKeys();
    }

    /**
     * Setting a target does not rebuild the keys, since onKeyPressed reads the target only at
     * press time.
     */
    public void setTarget(EditText editText) {
        this.target = editText;
    }

    public void setSymbols(boolean symbols) {
        this.symbols = symbols;
        rebuildKeys();
    }

    public void setCaps(boolean caps) {
        this.caps = caps;
        rebuildKeys();
    }

    private void rebuildKeys() {
        if (rowsContainer == null) return;
        // Without clearing first, each rebuild would stack new rows under the old ones.
        rowsContainer.removeAllViews();

        if (btToggle != null) {
            btToggle.setText(symbols ? "ABC" : "123");
        }

        if (symbols) {
            buildSymbols();
        } else {
            buildLetters();
        }
    }

    private void buildLetters() {
        addRow(keysOf("q", "w", "e", "r", "t", "y", "u", "i", "o", "p"));
        addRow(keysOf("a", "s", "d", "f", "g", "h", "j", "k", "l"));

        List<KeySpec> third = new ArrayList<>();
        third.add(KeySpec.shift());
        third.addAll(keysOf("z", "x", "c", "v", "b", "n", "m"));
        third.add(KeySpec.backspace());
        addRow(third);

        List<KeySpec> fourth = new ArrayList<>();
        // In DEFAULT the fourth row is ", . space enter"; in EMAIL it is "@ . space .com enter".
        if (mode == Mode.EMAIL) {
            fourth.add(KeySpec.text("@"));
            fourth.add(KeySpec.text("."));
        } else {
            fourth.add(KeySpec.text(","));
            fourth.add(KeySpec.text("."));
        }
        fourth.add(KeySpec.space());
        if (mode == Mode.EMAIL) {
            fourth.add(KeySpec.text(".com"));
        }
        fourth.add(KeySpec.enter());
        addRow(fourth);
    }

    private void buildSymbols() {
        addRow(keysOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"));
        addRow(keysOf("-", "/", ":", ";", "(", ")", "€", "&", "@", "\""));

        List<KeySpec> third = new ArrayList<>();
        third.add(KeySpec.shift());
        third.addAll(keysOf(".", ",", "?", "!", "'", "_", "#"));
        third.add(KeySpec.backspace());
        addRow(third);

        List<KeySpec> fourth = new ArrayList<>();
        // toggleToLetters true makes onKeyPressed set symbols to false, returning to the letters
        // page.
        fourth.add(KeySpec.toggle("ABC", true));
        fourth.add(KeySpec.space());
        fourth.add(KeySpec.enter());
        addRow(fourth);
    }

    private List<KeySpec> keysOf(String... labels) {
        List<KeySpec> out = new ArrayList<>();
        if (labels == null) return out;
        for (String s : labels) {
            out.add(KeySpec.charKey(s));
        }
        return out;
    }

    private void addRow(List<KeySpec> keys) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (KeySpec k : keys) {
            View keyView = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_kiosk_keyboard_key, row, false);
            bindKey((Button) keyView, k);
            row.addView(keyView);
        }

        rowsContainer.addView(row);
    }

    private void bindKey(Button keyView, KeySpec key) {
        if (keyView == null || key == null) return;

        String label = key.label;
        // Only one-character labels are upper-cased, so "q" shows as "Q" while ".com" is left
        // unchanged.
        if (key.type == KeySpec.Type.CHAR && caps && label.length() == 1) {
            label = label.toUpperCase();
        }

        keyView.setText(label);

        // Weights are shares of the row width. For example, the letters page's third row totals
        // 1.6 + 7 × 1 + 1.8 = 10.4 units, so each letter gets about a tenth of the row.
        LayoutParams lp = (LayoutParams) keyView.getLayoutParams();
        if (lp != null) {
            lp.weight = key.weight;
            keyView.setLayoutParams(lp);
        }

        // Normalize labels per key type
        if (key.type == KeySpec.Type.SPACE) {
            keyView.setText(getResources().getString(R.string.SelfOrderKeyboardSpace));
        } else if (key.type == KeySpec.Type.ENTER) {
            keyView.setText(getResources().getString(R.string.SelfOrderKeyboardEnter));
        } else if (key.type == KeySpec.Type.BACKSPACE) {
            keyView.setText("⌫");
        } else if (key.type == KeySpec.Type.SHIFT) {
            keyView.setText(caps ? "SHIFT" : "shift");
        }

        // Apply background and text color depending on key type
        if (key.type == KeySpec.Type.ENTER) {
            keyView.setBackgroundResource(R.drawable.kiosk_btn_primary);
            keyView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else if (key.type == KeySpec.Type.SHIFT || key.type == KeySpec.Type.BACKSPACE || key.type == KeySpec.Type.TOGGLE) {
            keyView.setBackgroundResource(R.drawable.kiosk_btn_surface);
        }

        keyView.setOnClickListener(v -> onKeyPressed(key));
    }

    private void onKeyPressed(KeySpec key) {
        if (key == null) return;

        if (key.type == KeySpec.Type.TOGGLE) {
            symbols = !key.toggleToLetters;
            rebuildKeys();
            return;
        }

        if (key.type == KeySpec.Type.SHIFT) {
            caps = !caps;
            rebuildKeys();
            return;
        }

        if (target == null) return;

        Editable text = target.getText();
        if (text == null) return;

        // getSelectionStart returns -1 when the field has no selection, so clamping makes the edit
        // land at offset 0.
        int start = Math.max(0, target.getSelectionStart());
        int end = Math.max(0, target.getSelectionEnd());
        // The selection anchor can sit after the cursor, so the bounds are swapped to keep start ≤
        // end for delete and replace.
        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }

        if (key.type == KeySpec.Type.BACKSPACE) {
            // With "abc" and "bc" selected (1..3), backspace leaves "a"; with the cursor at 2 and
            // nothing selected, it deletes "b".
            if (start != end) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
            return;
        }

        if (key.type == KeySpec.Type.ENTER) {
            int imeOptions = target.getImeOptions();
            // A field counts as single-line whenever its input type lacks the multi-line flag.
            boolean singleLine = (target.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;

            // Single-line fields, or fields whose IME options share a bit with IME_ACTION_DONE, get the "Done" action
            if (singleLine || (imeOptions & EditorInfo.IME_ACTION_DONE) != 0) {
                // The action goes to the field's editor-action listener, and the text is left
                // unchanged.
                target.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else {
                text.replace(start, end, "\n");
            }
            return;
        }

        if (key.type == KeySpec.Type.SPACE) {
            text.replace(start, end, " ");
            return;
        }

        // A null label inserts nothing but still replaces (i.e. deletes) the selection.
        String toInsert = key.label == null ? "" : key.label;

        if (key.type == KeySpec.Type.CHAR && caps && toInsert.length() == 1) {
            toInsert = toInsert.toUpperCase();
        }

        text.replace(start, end, toInsert);

        // Shift acts once. With caps on, pressing "a" inserts "A", then caps turns off and the
        // keys are redrawn lowercase. A multi-character key such as ".com" keeps caps on.
        if (key.type == KeySpec.Type.CHAR && caps && toInsert.length() == 1) {
            caps = false;
            rebuildKeys();
        }
    }

    /**
     * Describes one key. type decides how a press is handled, label is what a CHAR key inserts,
     * and weight is its share of the row width.
     */
    private static final class KeySpec {

        enum Type { CHAR, SPACE, ENTER, BACKSPACE, SHIFT, TOGGLE }

        final Type type;
        final String label;
        float weight = 1f;
        /**
         * Read only for TOGGLE keys.
         */
        boolean toggleToLetters;

        private KeySpec(Type type, String label) {
            this.type = type;
            this.label = label;
        }

        static KeySpec charKey(String s) { return new KeySpec(Type.CHAR, s); }

        /**
         * The same as charKey, so text keys follow the caps rule: "@" is unaffected and ".com" is
         * never upper-cased.
         */
        static KeySpec text(String s) { return new KeySpec(Type.CHAR, s); }

        static KeySpec space() {
            // The " " label is not used on a press; onKeyPressed handles SPACE by type and inserts
            // its own space.
            KeySpec k = new KeySpec(Type.SPACE, " ");
            k.weight = 5f;
            return k;
        }

        static KeySpec enter() {
            KeySpec k = new KeySpec(Type.ENTER, "\n");
            k.weight = 2.2f;
            return k;
        }

        static KeySpec backspace() {
            KeySpec k = new KeySpec(Type.BACKSPACE, "⌫");
            k.weight = 1.8f;
            return k;
        }

        static KeySpec shift() {
            KeySpec k = new KeySpec(Type.SHIFT, "shift");
            k.weight = 1.6f;
            return k;
        }

        static KeySpec toggle(String label, boolean toggleToLetters) {
            KeySpec k = new KeySpec(Type.TOGGLE, label);
            k.weight = 1.2f;
            k.toggleToLetters = toggleToLetters;
            return k;
        }
    }
}
