/*
 * Login screen that posts the entered mobile and password to the server and, when the reply's
 * group id is anything but "0", opens the main navigation screen. The three AsyncTask inner
 * classes share the activity's groupid, dialog and input fields: each task shows the progress
 * dialog before its request, writes groupid on the background thread, and reads it in
 * onPostExecute on the UI thread. Forgot-password runs CheckMail first and starts SendPassword
 * only when the account check passes. Saved credentials live in default SharedPreferences under
 * loginphone and loginpassword, and they prefill the inputs when the screen opens.
 */
package com.jaldetra.pathshala;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class loginact extends AppCompatActivity {

    TextView textViewSignUP,textViewForgotPwd;
    Button buttonlogin;
    /**
     * Group id from the last response: "0" means no login, null marks a failed request in the
     * forgot-password tasks, and after a successful login the value is copied into global.m_id.
     */
    String groupid;
    EditText editTextUsername,editTextPwd;
    /**
     * Progress dialog shared by all three tasks; each onPreExecute replaces it and the matching
     * onPostExecute dismisses it, so the field only holds the most recent one.
     */
    Dialog dialog;
    CheckBox checkBox;

    SharedPreferences _sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginact);
        Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from API 21, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(this.getResources().getColor(R.color.colorAccent));
        }


        // Must run before the listeners below, since it assigns textViewSignUP and buttonlogin;
        // calling setOnClickListener on them first would throw NullPointerException.
        initializecomp();

        textViewSignUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(loginact.this, Register.class);
                i.putExtra("TYPE","EMAIL");
                startActivity(i);

            }
        });

        buttonlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset before each attempt so that a request that throws leaves groupid at "0",
                // and onPostExecute shows the invalid-credentials toast instead of reusing an
                // earlier id.
                groupid= "0";

                new AsyncTaskRunner(loginact.this).execute();
            }
        });



    }

    /**
     * Binds the views, fills the username and password fields from saved preferences (empty
     * strings when nothing is stored) and wires the forgot-password link.
     */
    private void initializecomp() {

        textViewForgotPwd=findViewById(R.id.textView26);
        textViewForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener reads editTextUsername at click time, after it is assigned below.
                // Only a length of exactly 10 passes: "12345" gets the error icon, and so does an
                // 11-character entry.
                if(editTextUsername.getText().toString().length() == 10){

                    new CheckMail(loginact.this).execute();



                }
                else{
                    Drawable myIcon = loginact.this.getResources().getDrawable( R.drawable.ic_error );
                    // setError draws a drawable only if bounds are already set on it, so they are
                    // set to its intrinsic size first.
                    myIcon.setBounds(0, 0, myIcon.getIntrinsicWidth(), myIcon.getIntrinsicHeight() );
                    editTextUsername.setError("PLEASE ENTER VALID MOBILE NUMBER",myIcon);
                }


            }
        });

        checkBox=findViewById(R.id.checkBox);
        checkBox.setTypeface(ResourcesCompat.getFont(loginact.this, R.font.raleway));

                _sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(loginact.this);


        editTextUsername=findViewById(R.id.editText);
        editTextPwd=findViewById(R.id.edittextPWD);
        // Values saved by a login with the checkbox ticked; profile's logout overwrites them with
        // empty strings.
        editTextUsername.setText(_sharedPreferences.getString("loginphone", ""));
        editTextPwd.setText(_sharedPreferences.getString("loginpassword", ""));
        buttonlogin=findViewById(R.id.button3);
        textViewSignUP=findViewById(R.id.textView7);

        }


    /**
     * Checks whether the entered mobile belongs to a verified account before a password reset is
     * requested.
     */
    private class CheckMail extends AsyncTask<String, String, String> {
        String vailduser="0";

        Context act;
        public CheckMail(Context activity) {
            act=activity;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The mobile number is sent in a query parameter named emailid; Uri.Builder
                // percent-encodes it.
                Uri builtUri = Uri.parse(global.urlprefix + "/existemail.asmx/ChkEmail?").buildUpon()
                        .appendQueryParameter("emailid",editTextUsername.getText().toString() )
                        .build();

                URL url = new URL(builtUri.toString());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));


                String line="";
                String text = "";
                // Reads line by line until readLine returns null, joining the lines without
                // newlines.
                while (line!=null){
                    line = reader.readLine();
                    text = text + line;
                }



                // Only the first element of the top-level array is used; an empty array throws and
                // lands in the catch block.
                JSONArray obj = new JSONArray(text);
                JSONObject object=(JSONObject) obj.get(0);

                groupid="";
                groupid=object.getString("groupid");


                Log.e(groupid,"MSG");


            } catch (Exception e) {
                e.printStackTrace();
                vailduser="0";
                // null tells onPostExecute that the request or the parse failed, which keeps it
                // apart from the server's "0" and "-1" codes.
                groupid=null;

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();

            // Outcomes by groupid: null gives the error toast, "0" means not verified, "-1" means
            // not registered, and any other value, e.g. "12", starts SendPassword, which shows its
            // own progress dialog.
            if (groupid == null){
                Toast.makeText(act, "AN ERROR OCCURED.PLEASE TRY AGAIN AFTER SOME TIME", Toast.LENGTH_SHORT).show();
            }
            else if (groupid.equals("0")){


                        Toast.makeText(act, "ACCOUNT NOT VERIFIED BY ADMIN." , Toast.LENGTH_SHORT).show();


            }
            else if (groupid.equals("-1")){
                Toast.makeText(act, "MOBILE NOT REGISTERED." , Toast.LENGTH_SHORT).show();

            }
            else{

                new SendPassword(loginact.this).execute();

            }


        }

        @Override
        protected void onPreExecute() {

                // Created in onPreExecute on the UI thread, so the dialog is up before
                // doInBackground starts.
                dialog=new progresdailog().progressdialogshow(loginact.this);
                dialog.show();

        }

    }

    /**
     * Asks the server to send the password to the entered mobile; it is started only from
     * CheckMail after the number is accepted.
     */
    private class SendPassword extends AsyncTask<String, String, String> {
        String vailduser="0";

        Context act;
        public SendPassword(Context activity) {
            act=activity;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                Uri builtUri = Uri.parse(global.urlprefix + "/forgetpassword.asmx/sendpasskey?").buildUpon()
                        .appendQueryParameter("mobile",editTextUsername.getText().toString() )
                        .build();

                URL url = new URL(builtUri.toString());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));


                String line="";
                String text = "";
                while (line!=null){
                    line = reader.readLine();
                    text = text + line;
                }



                JSONArray obj = new JSONArray(text);
                JSONObject object=(JSONObject) obj.get(0);

                // Here an empty string, not "0", is the failure code: onPostExecute maps "" to
                // invalid mobile and any other non-null value to success.
                groupid=object.getString("groupid");


                Log.e(groupid,"MSG");


            } catch (Exception e) {
                e.printStackTrace();
                vailduser="0";
                groupid=null;

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();


            if (groupid == null){
                Toast.makeText(loginact.this, "AN ERROR OCCURED.PLEASE TRY AGAIN AFTER SOME TIME" , Toast.LENGTH_SHORT).show();
            }
            else if (groupid.equals("")){


                Toast.makeText(loginact.this, "INVALID MOBILE NUMBER" , Toast.LENGTH_SHORT).show();

            }
            else{
                Toast.makeText(loginact.this, "PASSWORD HAS BEEN SENT TO YOUR MOBILE NUMBER" , Toast.LENGTH_SHORT).show();

            }


        }

        @Override
        protected void onPreExecute() {

            dialog=new progresdailog().progressdialogshow(loginact.this);
            dialog.show();

        }

    }

    /**
     * Performs the login itself and, on success, stores the id globally and moves to
     * BottomNavigation.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String vailduser="0";

        Context act;
        public AsyncTaskRunner(Context activity) {
            act=activity;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The builder only form-encodes the pair, e.g. mobile "123" and password "a&b"
                // give the body email=123&pwd=a%26b.
                Uri builtUri = Uri.parse(global.urlprefix + "/loginuser.asmx/InsUser?").buildUpon()
                                    .appendQueryParameter("email",editTextUsername.getText().toString() )
                                    .appendQueryParameter("pwd",editTextPwd.getText().toString() )
                                    .build();

                // The mobile and password go in the POST body, not the URL.
                URL url = new URL(global.urlprefix + "/loginuser.asmx/InsUser");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput turns the request into a POST so the body below is sent;
                // getInputStream then completes the request and waits for the reply.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.getOutputStream().write(builtUri.getEncodedQuery().getBytes("UTF-8"));
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));


                String line="";
                String text = "";
                while (line!=null){
                    line = reader.readLine();
                    text = text + line;
                }



                JSONArray obj = new JSONArray(text);
                JSONObject object=(JSONObject) obj.get(0);

                groupid="0";
                groupid=object.getString("groupid");


                Log.e(groupid,"MSG");


            } catch (Exception e) {
                // groupid is not reset here, so a failure keeps the "0" set by the button handler.
                e.printStackTrace();
                vailduser="0";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();



           // Any value other than "0" counts as success, including "-1" or an empty string.
           if(!groupid.equals("0")){


               // Credentials are saved only when the box is ticked; if it is not, whatever was
               // saved earlier stays.
               if (checkBox.isChecked()){

                   SharedPreferences.Editor sp=_sharedPreferences.edit();
                   sp.putString("loginphone",editTextUsername.getText().toString() );
                   sp.putString("loginpassword",editTextPwd.getText().toString() );
                   // commit writes synchronously, so the values are stored before finish() runs.
                   sp.commit();

               }



                startActivity(new Intent(loginact.this,BottomNavigation.class));

                // Joins the "abc" messaging topic; profile's logout leaves the same topic.
                FirebaseMessaging.getInstance().subscribeToTopic("abc");

               // Other screens read global.m_id as the logged-in member id; profile, for instance,
               // builds its detail and picture URLs from it.
               global.m_id=groupid;
               // Finishing removes the login screen, so Back from BottomNavigation does not return
               // here.
               finish();

               }
               else{

               Toast.makeText(loginact.this, "INVALID CREDENTIALS OR EMAIL NOT VERIFIED" , Toast.LENGTH_SHORT).show();
               }


        }

        @Override
        protected void onPreExecute() {

            dialog=new progresdailog().progressdialogshow(loginact.this);
            dialog.show();

        }

    }
}
