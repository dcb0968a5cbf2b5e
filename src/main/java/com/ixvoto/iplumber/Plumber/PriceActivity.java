/*
 * Lets the user pick a call rate on a seek bar that shows the current value as a dollar amount.
 * Save returns the seek bar progress as an int extra under EXTRA_TEXT with RESULT_OK; back leaves
 * without setting a result.
 */
package com.ixvoto.iplumber.Plumber;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvoto.iplumber.R;

public class PriceActivity extends AppCompatActivity implements View.OnClickListener {

    SeekBar seekBar;
    TextView price;
    View save,imgBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);

        seekBar = findViewById(R.id.seekBar);
        price = findViewById(R.id.price);
        save = findViewById(R.id.tvContinue);
        save.setOnClickListener(this);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);

        // This runs before the listener is attached, so setting the starting value of 10 does not
        // update the price label.
        seekBar.setProgress(10);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                price.setText("$"+seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                price.setText("$"+seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                price.setText("$"+seekBar.getProgress());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==imgBack){
            onBackPressed();
        }else if(v==save){
            Intent intent = new Intent();
            // Stored as an int, which the caller reads back with getIntExtra under the same key.
            intent.putExtra(Intent.EXTRA_TEXT,seekBar.getProgress());
            setResult(RESULT_OK,intent);
            finish();
        }

    }
}
