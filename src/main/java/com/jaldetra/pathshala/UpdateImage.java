/*
 * Replaces the member's profile photo. A tap on the image opens the gallery, the picked image goes
 * to uCrop for a 1:1 crop, and the cropped result is shown and kept as Base64 text in imageu. The
 * update button posts that text with global.m_id to the UpdateImage service in a background task.
 * On success the screen closes; otherwise an error toast appears. imageu links these steps: it
 * stays empty until a crop succeeds, and the button refuses to upload while it is empty.
 */
package com.jaldetra.pathshala;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replaces the member's profile photo: pick, crop square, upload.
 */
public class UpdateImage extends AppCompatActivity {
    ImageView imageViewSelectImage;
    Button buttonUpdate;
    Dialog dialog;
    /**
     * Request code for the gallery pick; any OK result whose code is not uCrop's is treated as the
     * pick.
     */
    public static int RESULT_LOAD_IMG = 87;
    /**
     * Empty means no cropped photo yet.
     */
    String imageu = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_image);
        imageViewSelectImage = findViewById(R.id.imageViewUpdate);
        imageViewSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
            }
        });
        buttonUpdate = findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageu.equals("")) {
                    Toast.makeText(UpdateImage.this, "PLEASE SELECT IMAGE", Toast.LENGTH_SHORT).show();
                } else {
                    new AsyncTaskRunner(UpdateImage.this).execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in Register: the gallery result starts uCrop, and the crop result sets the photo.
        if (resultCode == RESULT_OK) {
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                try {
                    InputStream stream = getContentResolver().openInputStream(resultUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    imageViewSelectImage.setImageBitmap(bitmap);
                    // The bitmap is read back from the ImageView's drawable that setImageBitmap
                    // has just set. Base64.DEFAULT breaks the text into lines, and URLEncoder
                    // later escapes those line breaks along with the other special characters.
                    imageu = Base64.encodeToString(
                            Register.getBytesFromBitmap(((BitmapDrawable) imageViewSelectImage.getDrawable()).getBitmap()),
                            Base64.DEFAULT);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The crop is written to one fixed file in the cache directory, so each new crop
                // overwrites the previous one.
                UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "SampleCropImage")))
                        .withAspectRatio(1, 1)
                        .start(this);
            }
        } else {
            Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
        }
    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        /**
         * "1" after a successful upload and "0" otherwise; onPostExecute reads it on the main
         * thread.
         */
        String vailduser = "0";
        Context act;

        public AsyncTaskRunner(Context act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Form body of two fields, each URL-encoded.
                String postdata = "mid=" + URLEncoder.encode(global.m_id, "UTF-8") +
                        "&userimage=" + URLEncoder.encode(imageu, "UTF-8");
                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody body = RequestBody.create(mediaType, postdata);
                Request request = new Request.Builder()
                        .url(global.urlprefix + "/updateimage.asmx/UpdateImage")
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                JSONArray jsonArrayrt = new JSONArray(response.body().string());
                JSONObject jsonObjectsv = (JSONObject) jsonArrayrt.get(0);
                // Success means the reply parses as a JSON array whose first object holds a
                // "groupid" string. Anything else throws, and vailduser is left at "0".
                jsonObjectsv.getString("groupid");
                vailduser = "1";
            } catch (Exception e) {
                e.printStackTrace();
                vailduser = "0";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog field is set in onPreExecute, which always runs first.
            dialog.dismiss();
            if (vailduser.equals("0")) {
                Toast.makeText(act, "AN ERROR OCCURED.PLEASE TRY AGAIN AFTER SOME TIME", Toast.LENGTH_SHORT).show();
            } else {
                // Finishing returns to the screen that opened this one.
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = new progresdailog().progressdialogshow(UpdateImage.this);
            dialog.show();
        }
    }
}
