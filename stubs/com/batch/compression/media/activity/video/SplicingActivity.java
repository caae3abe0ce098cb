// Plain stand-in for the splicing screen of the larger program: it shows the extras it was handed, as CropActivity does.
package com.batch.compression.media.activity.video;

public class SplicingActivity extends CropActivity {
}
