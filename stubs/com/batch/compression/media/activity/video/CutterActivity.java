// Plain stand-in for the cutter screen of the larger program: it shows the extras it was handed, as CropActivity does.
package com.batch.compression.media.activity.video;

public class CutterActivity extends CropActivity {
}
