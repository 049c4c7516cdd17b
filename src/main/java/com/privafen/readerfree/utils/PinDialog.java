package com.privafen.readerfree.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.readerfree.R;

import java.util.Locale;
import java.util.Random;

/**
 * First-open check that a person is reading: it shows a random four-digit PIN that must be typed
 * back. The right PIN clears KEY_FIRST_LOGIN and closes the dialog; a wrong one is refused with a
 * message and a new PIN. The caller sets the content view to R.layout.verify_dialog.
 */
public class PinDialog extends Dialog {
    private final Activity activity;
    private final Random random = new Random();
    private String pin;
    private TextView pinView;
    private EditText pinInput;

    public PinDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinView = findViewById(R.id.tvPin);
        pinInput = findViewById(R.id.edPin);
        newPin();
        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(pinInput.getText().toString().trim());
            }
        });
    }

    private void newPin() {
        pin = String.format(Locale.US, "%04d", random.nextInt(10000));
        pinView.setText(pin);
        pinInput.setText("");
    }

    private void verify(String entered) {
        if (entered.equals(pin)) {
            Helper.getInstance().saveBoolean(activity, "KEY_FIRST_LOGIN", false);
            dismiss();
        } else {
            Toast.makeText(activity, activity.getString(R.string.wrong_pin), Toast.LENGTH_SHORT).show();
            newPin();
        }
    }
}
