/*
 * Collects a new user's registration form, checks it field by field, and posts it with a
 * square-cropped profile photo to the server. Tapping the image starts a gallery pick.
 * onActivityResult hands the picked image to UCrop and, when the crop returns, stores the JPEG as
 * Base64 in imageu, which the register button requires to be non-empty. A valid form starts
 * AsyncTaskRunner, which shows a progress dialog, posts the form and reads groupid from the reply.
 * A groupid of "0" marks the phone field; any other value shows a mail dialog unless TYPE was
 * "FB".
 */
package com.jaldetra.pathshala;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    EditText editTextName;
    EditText editTextEmail;
    EditText editTextPwd;
    EditText editTextPhone;
    EditText editTextAddr;
    EditText editTextF_H_name;
    EditText editTextAge;
    EditText editTextCity;
    Spinner spinnerMaleFemale;
    Spinner spinnerReligiousFaith;
    Spinner spinnerrelation;
    Spinner spinnerState;
    Button buttonRegister;
    Button buttonCancel;
    ImageView imageView;
    String mailerror;
    /**
     * Written by AsyncTaskRunner from the server reply and read in its onPostExecute, where "0"
     * means the phone number is already registered.
     */
    String groupid;
    /**
     * Progress dialog created in onPreExecute and dismissed in onPostExecute of the same task.
     */
    Dialog dialog;
    Dialog maildialog;
    /**
     * The TYPE extra from the launching intent; "FB" sends verified=Y and skips the mail dialog
     * after a successful registration.
     */
    String typeintent;
    ImageView imageViewSelectImage;
    /**
     * Request code for the gallery pick; onActivityResult does not test it and treats every
     * successful result that is not a crop as a pick.
     */
    public static int RESULT_LOAD_IMG = 87;
    /**
     * Base64 of the cropped JPEG; it stays empty until a crop succeeds, and the register button
     * will not submit while it is empty.
     */
    String imageu = "";
    String email;
    String name;


    SharedPreferences _sharedPreferences;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mcallbackmin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Window window = this.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        // The activity must be started with extras holding a TYPE string, because getExtras() is
        // null when there are no extras and typeintent is later compared with equals.
        typeintent = getIntent().getExtras().getString("TYPE");
        // Runs after setContentView so findViewById can find the form views, and before the
        // listener below, which needs buttonRegister to be set.
        intializecomp();

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Drawable dr;
                // Fields are checked in a fixed order, and only the first empty one gets an error
                // per click; for example, with the name filled in and both email and password
                // empty, only the email field is marked.
                if(editTextName.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    // setError only draws an icon whose bounds are already set, so each branch
                    // sets them to the drawable's intrinsic size.
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextName.setError("PLEASE ENTER NAME",dr);
                }
                else if(editTextEmail.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextEmail.setError("PLEASE ENTER EMAIL",dr);
                }
                else if(editTextF_H_name.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextF_H_name.setError("PLEASE ENTER FATHER OR HUSBAND NAME",dr);
                }
                else if(editTextPwd.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextPwd.setError("PLEASE ENTER PASSWORD",dr);
                }
                else if(editTextPhone.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextPhone.setError("PLEASE ENTER PHONE",dr);
                }
                else if(editTextAge.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextAge.setError("PLEASE ENTER AGE",dr);
                }
                else if(editTextCity.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextCity.setError("PLEASE ENTER CITY",dr);
                }
                else if(editTextAddr.getText().length()==0)
                {
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextAddr.setError("PLEASE ENTER ADDRESS",dr);
                }

                else if(imageu.equals(""))
                {
                    Toast.makeText(Register.this,"PLEASE SELECT IMAGE",Toast.LENGTH_SHORT).show();
                }
                else
                {

                    // Each valid click starts its own task and its own request.
                    new AsyncTaskRunner(Register.this).execute();


                }
            }
        });
    }


    public void mcallback()
    {
        mcallbackmin=new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            }
            @Override
            public void onVerificationFailed(FirebaseException e) {
            }
        };
    }

    private void intializecomp()
    {
        editTextCity=findViewById(R.id.editText8);
        imageViewSelectImage=findViewById(R.id.imageView2);
        // imageViewSelectImage and imageView both refer to the view imageView2, so the picture
        // that opens the picker also shows the cropped result.
        imageViewSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Intent  galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

            }
        });
        spinnerState=findViewById(R.id.spinnerState);
        // Starts the state spinner at position 19 of its entries.
        spinnerState.setSelection(19);
        buttonCancel=findViewById(R.id.button4);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        imageView=findViewById(R.id.imageView2);
        editTextName=findViewById(R.id.editText2);
        editTextEmail=findViewById(R.id.editText3);
        buttonRegister =findViewById(R.id.button5);
        editTextPwd=findViewById(R.id.editText4);
        editTextPhone=findViewById(R.id.editText5);
        editTextAddr=findViewById(R.id.editText6);
        editTextF_H_name=findViewById(R.id.editText7);
        editTextAge=findViewById(R.id.editText9);
        spinnerMaleFemale=findViewById(R.id.spinner2);
        spinnerReligiousFaith=findViewById(R.id.spinner2RF);


        spinnerrelation=findViewById(R.id.spinner2R);


    }
    public void showmaildialog()
    {

        // Not cancelable, so the button is the only way out, and it also finishes this activity.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // The setView overload that takes a layout id exists from API 21, hence the version
            // check.
            dialogBuilder.setView(R.layout.maildialog);

        }
        maildialog = dialogBuilder.create();

        maildialog.show();
        // The button is looked up after show() because the dialog's content view is only inflated
        // when it is shown.
        Button buttondismiss=maildialog.findViewById(R.id.button6);
        buttondismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maildialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        // A cancelled pick or crop goes to the else branch below and shows a toast, and imageu
        // keeps its previous value.
        if (resultCode == RESULT_OK) {
            // Two passes come through here: the gallery result, which is not REQUEST_CROP, starts
            // UCrop, and UCrop's own result then returns with REQUEST_CROP.
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);
                Bitmap bitmap = null;
                try {
                    InputStream stream = getContentResolver().openInputStream(resultUri);
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    imageViewSelectImage.setImageBitmap(bitmap);
                    // The bitmap is read back from the ImageView and compressed to JPEG at quality
                    // 50 before Base64 encoding. Base64.DEFAULT inserts line breaks, which
                    // encodeParam later percent-encodes along with +, / and =.
                    imageu = Base64.encodeToString(
                            getBytesFromBitmap(((BitmapDrawable) imageViewSelectImage.getDrawable()).getBitmap()),
                            Base64.DEFAULT);


                } catch (IOException e) {
                    // On a read failure the preview and imageu keep their earlier values.
                    e.printStackTrace();
                }
            }
            else {
                // crop the picked image to a square before using it
                UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), "SampleCropImage")))
                        .withAspectRatio(1, 1)
                        .start(this);
            }


        } else {
            Toast.makeText(this, "You haven't picked Image", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Compresses the whole bitmap to JPEG at quality 50 into an in-memory stream and returns its
     * bytes.
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        return stream.toByteArray();
    }

    /**
     * Runs the registration request off the UI thread. vailduser records whether the request and
     * parsing got to the end, and onPostExecute picks the message from it and from groupid.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String vailduser = "0";
        String YN;
        Context act;

        public AsyncTaskRunner(Context act) {
            this.act = act;
        }

        /**
         * Percent-encodes a value as UTF-8 for the form body, so characters such as & or = inside
         * a field cannot split it into extra parameters.
         */
        private String encodeParam(String value) throws UnsupportedEncodingException {
            return URLEncoder.encode(value, "UTF-8");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // verified is Y only for TYPE "FB" and N for every other TYPE.
                if(typeintent.equals("FB"))
                {
                    YN="Y";
                }
                else
                {
                    YN="N";
                }
                // Body in application/x-www-form-urlencoded format; every value taken from the
                // form passes through encodeParam, and only the fixed YN value does not.
                String postdata="name="+encodeParam(editTextName.getText().toString())+
                        "&gotra="+encodeParam(editTextEmail.getText().toString())+
                        "&pwd="+encodeParam(editTextPwd.getText().toString())+
                        "&mob="+encodeParam(editTextPhone.getText().toString())+
                        "&Addr="+encodeParam(editTextAddr.getText().toString())+
                        "&verified="+YN+
                        "&f_h_name="+encodeParam(editTextF_H_name.getText().toString())+
                        "&m_f="+encodeParam(spinnerMaleFemale.getSelectedItem().toString())+
                        "&religiousfaith="+encodeParam(spinnerReligiousFaith.getSelectedItem().toString())+
                        "&relationx="+encodeParam(spinnerrelation.getSelectedItem().toString())+
                        "&age="+encodeParam(editTextAge.getText().toString())+
                        "&statename="+encodeParam(spinnerState.getSelectedItem().toString())+
                        "&userimage="+encodeParam(imageu)+
                        "&city="+encodeParam(editTextCity.getText().toString());


                OkHttpClient client = new OkHttpClient();
                MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
                RequestBody body = RequestBody.create(mediaType, postdata);
                Request request = new Request.Builder()
                        .url(global.urlprefix+"/insertuserV2.asmx/InsUser")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("accept-encoding", "gzip")
                        .addHeader("cache-control", "no-cache")
                        .addHeader("postman-token", "e3e5d0b3-f8ea-cf88-86aa-0240ae770da2")
                        .build();

                // A blocking call, which is allowed here because doInBackground runs on a worker
                // thread.
                Response response = client.newCall(request).execute();
                String resust=response.body().string();


                // The reply must be a JSON array whose first object holds groupid; a network
                // error, a body that is not such an array, or a missing key throws and is caught
                // below.
                JSONArray jsonArrayrt=new JSONArray(resust);
                JSONObject jsonObjectsv=(JSONObject) jsonArrayrt.get(0);
                groupid=jsonObjectsv.getString("groupid");
                // Set only after groupid was read, so vailduser "1" means groupid is non-null in
                // onPostExecute.
                vailduser = "1";
            } catch (Exception e) {
                e.printStackTrace();
                vailduser = "0";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; the dialog from onPreExecute is dismissed before any outcome
            // is shown.
            dialog.dismiss();
            if (vailduser.equals("0")) {
                Toast.makeText(act, "AN ERROR OCCURED.PLEASE TRY AGAIN AFTER SOME TIME", Toast.LENGTH_SHORT).show();
            } else {
                if(!groupid.equals("0"))
                {
                    // For TYPE "FB" a successful registration shows nothing here and the activity
                    // stays open.
                    if(!typeintent.equals("FB"))
                    showmaildialog();
                }
                else
                {
                    Drawable dr;
                    dr=getResources().getDrawable(R.drawable.ic_error);
                    dr.setBounds(0,0,dr.getIntrinsicWidth(),dr.getIntrinsicHeight());
                    editTextPhone.setError("MOBILE ALREADY REGISTERED",dr);
                }


            }

        }

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog before the request starts and keeps it in the outer field
            // dialog for onPostExecute.
            dialog=new progresdailog().progressdialogshow(Register.this);
            dialog.show();



        }
    }
}
