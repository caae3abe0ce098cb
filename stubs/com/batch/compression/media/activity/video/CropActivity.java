// Plain stand-in for the crop screen of the larger program: it shows the extras it was handed.
// SplicingActivity and CutterActivity are the same stand-in under their own names.
package com.batch.compression.media.activity.video;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder handed = new StringBuilder(getClass().getSimpleName());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                handed.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        TextView text = new TextView(this);
        text.setText(handed);
        setContentView(text);
    }
}
