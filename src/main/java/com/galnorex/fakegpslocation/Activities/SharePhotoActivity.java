/*
 * Shows an image whose URI string arrives in the "MapPhoto" extra. The toolbar's map icon is
 * reused as a share button. Sharing sends the same URI as a stream, with a message, through the
 * system chooser.
 */
package com.galnorex.fakegpslocation.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galnorex.fakegpslocation.R;

public class SharePhotoActivity extends AppCompatActivity {
    ImageView imgPhoto, imgBack, imgMap;
    TextView txtToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo);

        imgPhoto = (ImageView) findViewById(R.id.imgSharePhoto);
        imgBack = (ImageView) findViewById(R.id.imgBackToolbar);
        imgMap = (ImageView) findViewById(R.id.imgMapToolbar);
        // The toolbar layout's map button is repurposed as the share action.
        imgMap.setImageResource(R.drawable.share);

        txtToolbar = (TextView) findViewById(R.id.txtMapToolbar);
        txtToolbar.setText(getString(R.string.share));
        // Uri.parse throws on null, so callers must put this extra in the intent.
        final String image = getIntent().getStringExtra("MapPhoto");
        imgPhoto.setImageURI(Uri.parse(image));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SharePhotoActivity.this.onBackPressed();
            }
        });

        imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.view_doenload_this_image_share_message));
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
                // A wildcard image type lets any app that accepts images handle the share.
                intent.setType("image/*");
                // The chooser makes the app picker appear every time, even when one app is set as
                // default.
                startActivity(Intent.createChooser(intent, getString(R.string.share_via)));

            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
