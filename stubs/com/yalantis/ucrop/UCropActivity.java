// Stand-in for uCrop's crop screen (see UCrop.java): shows the picture cut to the asked aspect ratio
// and size under an OK bar; OK writes it as a JPEG to the destination Uri and returns RESULT_OK with
// it; Back returns RESULT_CANCELED. A picture that cannot be read also ends with RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        try (InputStream in = getContentResolver().openInputStream((Uri) extras.getParcelable(UCrop.EXTRA_INPUT_URI))) {
            cropped = crop(BitmapFactory.decodeStream(in), extras);
        } catch (Exception e) {
            e.printStackTrace();
            // Failing to open or decode the picture ends with RESULT_CANCELED here, unlike uCrop,
            // which returns UCrop.RESULT_ERROR with the error attached.
            finish();
            return;
        }
        getWindow().setStatusBarColor(extras.getInt(UCrop.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(extras);
            }
        });
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(extras.getInt(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        bar.addView(ok);
        ImageView picture = new ImageView(this);
        picture.setImageBitmap(cropped);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** Centre-cut to the aspect ratio, then scaled down to fit the maximum size, when those were set. */
    private static Bitmap crop(Bitmap source, Bundle extras) {
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_X), ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_Y);
        Bitmap result = source;
        if (ratioX > 0 && ratioY > 0) {
            int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratioX / ratioY));
            int height = Math.min(source.getHeight(), Math.round(width * ratioY / ratioX));
            // The cut is a fixed centre cut; in uCrop the user moves, zooms and rotates the
            // picture first.
            result = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        }
        int maxWidth = extras.getInt(UCrop.EXTRA_MAX_WIDTH), maxHeight = extras.getInt(UCrop.EXTRA_MAX_HEIGHT);
        if (maxWidth > 0 && maxHeight > 0 && (result.getWidth() > maxWidth || result.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / result.getWidth(), (float) maxHeight / result.getHeight());
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(result.getWidth() * scale)), Math.max(1, Math.round(result.getHeight() * scale)), true);
        }
        return result;
    }

    private void save(Bundle extras) {
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, extras.getInt(UCrop.EXTRA_QUALITY, 90), out);
            // Only the output Uri is returned, unlike uCrop, which also adds the cropped size,
            // offsets and aspect ratio.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
