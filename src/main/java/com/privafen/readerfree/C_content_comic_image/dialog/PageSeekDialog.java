/*
 * Shows a seek bar with a number beside it and reports the chosen value to a PageSelectListener
 * when the OK text is tapped. The starting position is the shared Constants.autoScrollLevel unless
 * that equals 8, in which case the total given to the constructor is used. Every move of the bar
 * updates the label and lastProgress, so moving the bar alone reports nothing and the listener
 * later receives the last position reached.
 */
package com.privafen.readerfree.C_content_comic_image.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privafen.readerfree.R;
import com.privafen.readerfree.utils.Constants;

/**
 * Dialog that lets the user pick the auto-scroll level with a seek bar and reports the chosen
 * value only when OK is tapped.
 */
public class PageSeekDialog extends Dialog {
    TextView tvOk,tvProcess;
    SeekBar sbProcess;
    PageSelectListener listener;
    /**
     * Holds the constructor's total until the bar moves, then the bar's latest progress; this is
     * the value handed to the listener.
     */
    int lastProgress;

    public PageSeekDialog(@NonNull Context context,int total,PageSelectListener listener) {
        super(context);
        this.listener =listener;
        Activity activity = (Activity) context;
        lastProgress = total;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvProcess = findViewById(R.id.tvProcess);
        tvOk = findViewById(R.id.tvOk);
        sbProcess = findViewById(R.id.seekBar);
        // A Constants.autoScrollLevel value other than 8 takes precedence over the total passed to
        // the constructor as the starting position.
        if(Constants.autoScrollLevel !=8){
            tvProcess.setText(""+Constants.autoScrollLevel);
            sbProcess.setProgress(Constants.autoScrollLevel);
        }
        else{
            tvProcess.setText(""+lastProgress);
            sbProcess.setProgress(lastProgress);
        }

        sbProcess.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvProcess.setText(""+progress);
                lastProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is not dismissed here, so each tap on OK reports the current value
                // again.
                listener.onLevelSelected(lastProgress);
            }
        });
    }

    /**
     * Receiver of the chosen level, called once per tap on OK.
     */
    public interface PageSelectListener{
        public void onLevelSelected(int level);
    }
}
