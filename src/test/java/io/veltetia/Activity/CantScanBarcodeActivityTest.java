/*
 * Robolectric tests that drive CantScanBarcodeActivity through its real layout. The submit helper
 * builds a fresh activity, types a comment and clicks OK. The tests then check whether it
 * finished, the result code, the returned extra and the error shown on the field.
 */
package io.veltetia.Activity;

import android.app.Activity;
import android.widget.EditText;

import io.veltetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CantScanBarcodeActivityTest {

    @Test
    public void commentIsReturned() {
        CantScanBarcodeActivity cantScan = submit("Label torn off");

        assertTrue(cantScan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cantScan).getResultCode());
        // The stored comment must match the typed text exactly, and it is read back under the
        // activity's own EXTRA_COMMENT key.
        assertEquals("Label torn off",
                shadowOf(cantScan).getResultIntent().getStringExtra(CantScanBarcodeActivity.EXTRA_COMMENT));
    }

    @Test
    public void emptyOrShortCommentIsRefused() {
        // Both values fall under the three-character minimum, and each is tried on a new activity
        // so one failure cannot affect the other.
        for (String comment : new String[]{"", "ab"}) {
            CantScanBarcodeActivity cantScan = submit(comment);

            EditText field = cantScan.findViewById(R.id.editText_cant_scan_comment);
            // getError returns a CharSequence, so it is converted before comparing with the
            // resource string.
            assertEquals(cantScan.getString(R.string.error_incorrect_comment), String.valueOf(field.getError()));
            assertFalse(cantScan.isFinishing());
        }
    }

    private static CantScanBarcodeActivity submit(String comment) {
        // setup runs the activity through create, start and resume, so the layout and the click
        // listener exist before the text is typed.
        CantScanBarcodeActivity cantScan = Robolectric.buildActivity(CantScanBarcodeActivity.class).setup().get();
        ((EditText) cantScan.findViewById(R.id.editText_cant_scan_comment)).setText(comment);
        cantScan.findViewById(R.id.button_cant_scan_ok).performClick();
        return cantScan;
    }
}
