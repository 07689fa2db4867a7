/*
 * Collects a free-text reason from the technician and hands it back to the calling screen as an
 * activity result. onCreate binds the comment field and makes this activity the OK button's
 * listener; onClick trims the text and either marks the field with an error or finishes with
 * RESULT_OK and the comment under EXTRA_COMMENT.
 */
package io.veltetia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import io.veltetia.R;

/**
 * The technician writes why a QR code can't be scanned; the comment is returned as extra "Comment".
 */
public class CantScanBarcodeActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_COMMENT = "Comment";

    private EditText mCommentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cant_scan_barcode);
        mCommentView = findViewById(R.id.editText_cant_scan_comment);
        findViewById(R.id.button_cant_scan_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String comment = mCommentView.getText().toString().trim();
        // The check runs on the trimmed text, so "  ab  " counts as two characters and is refused,
        // while "abc" passes.
        if (comment.length() < 3) {
            mCommentView.setError(getString(R.string.error_incorrect_comment));
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_COMMENT, comment);
        setResult(RESULT_OK, i);
        finish();
    }
}
