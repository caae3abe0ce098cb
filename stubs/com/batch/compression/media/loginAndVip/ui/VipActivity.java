// Plain stand-in for the VIP purchase screen (billing is not rebuilt here): it only shows that VIP is not bought.
package com.batch.compression.media.loginAndVip.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class VipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("未开通VIP");
        setContentView(text);
    }
}
