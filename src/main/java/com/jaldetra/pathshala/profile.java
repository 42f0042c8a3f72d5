/*
 * Profile tab that fetches the logged-in member's details by global.m_id and shows them with the
 * profile picture. It also offers password change, logout, a social page link, chat and picture
 * update. It shares state with the login screen through the global statics (m_id, the mid_*
 * fields, msg_count) and through the loginphone, loginpassword and logintype preferences. Details
 * are fetched when the view is created and again each time the fragment is unhidden, and the
 * picture is reloaded on every resume; a password change that succeeds logs the user out.
 */
package com.jaldetra.pathshala;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class profile extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

CardView cardViewFb,cardViewChangePwd,cardViewOrder;
    /**
     * Progress dialog shown while ChangePwd runs and dismissed in its onPostExecute.
     */
    Dialog dialog;
    ImageView imageViewProfile;
    TextView textViewName, textViewMob, textViewEmail, textViewAddress;
    View viewWait;

    /**
     * Bound from the password dialog each time it opens; ChangePwd reads the new password from it.
     */
    EditText editTextPwdChange;
    Dialog pwdChangeDialog;


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    SharedPreferences _sharedPreferences;

    CardView cardViewLogout;

    /**
     * Shows the non-cancelable password dialog and wires its button to ChangePwd; the dialog
     * closes only when that task finishes.
     */
    public void changepwddialog(){

        AlertDialog.Builder builder =new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        // The layout-resource overload of setView exists only from API 21, hence the check.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
            builder.setView(R.layout.changepwd);
        }
        pwdChangeDialog=builder.create();
        pwdChangeDialog.show();
        // Looked up after show(), because the dialog installs its layout when it is first shown.
        editTextPwdChange=pwdChangeDialog.findViewById(R.id.editTextTextPersonName2);
        Button pwdChange =pwdChangeDialog.findViewById(R.id.button7);
        pwdChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new ChangePwd task.
                new ChangePwd(getActivity()).execute();
            }
        });



    }

    /**
     * Posts the member id and new password; on success the user is logged out, so they sign in
     * again with the new password.
     */
    private class ChangePwd extends AsyncTask<String, String, String> {
        String vailduser = "0";
        Context act;

        public ChangePwd(Context activity) {
            act = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Form-encodes the two pairs, e.g. mid "7" and password "a&b" give the body
                // mid=7&newpwd=a%26b.
                Uri builtUri = Uri.parse(global.urlprefix + "/ChangePassword.asmx/sendpasskey?").buildUpon()
                        .appendQueryParameter("mid",global.m_id)
                        .appendQueryParameter("newpwd", editTextPwdChange.getText().toString())
                        .build();

                // The new password goes in the POST body, not the URL.
                URL url = new URL(global.urlprefix + "/ChangePassword.asmx/sendpasskey");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput makes this a POST that carries the encoded pairs as its body.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.getOutputStream().write(builtUri.getEncodedQuery().getBytes("UTF-8"));
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));


                String line = "";
                String text = "";
                while (line != null) {
                    line = reader.readLine();
                    text = text + line;
                }


                JSONArray obj = new JSONArray(text);
                JSONObject object = (JSONObject) obj.get(0);

                // Success here means only that the reply parsed as a JSON array with a first
                // element, whose fields are not read. Any exception, such as an empty array or a
                // network error, leaves "0".
                vailduser="1";


            } catch (Exception e) {
                e.printStackTrace();
                vailduser = "0";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            dialog.dismiss();


            // Either way the password dialog closes; only success triggers logout.
            if (vailduser.equals("0")){
                pwdChangeDialog.dismiss();

                Toast.makeText(getContext(), "An Error Occured.", Toast.LENGTH_SHORT).show();

            }
            else{
                pwdChangeDialog.dismiss();
                performlogout();
                Toast.makeText(getContext(), "Login Again with new paswword.", Toast.LENGTH_SHORT).show();


            }


        }

        @Override
        protected void onPreExecute() {

            dialog = new progresdailog().progressdialogshow(getActivity());
            dialog.show();

        }

    }

    public profile() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment profile.
     */
    public static profile newInstance(String param1, String param2) {
        profile fragment = new profile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
      initalizecomp(view);
        new AsyncTaskRunner(getActivity()).execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both caches are off, so every resume fetches the picture again. After UpdateImage
        // (opened by tapping the picture) uploads a new one, the new file shows on return.
        Glide.with(getActivity()).load(global.urlprefix + "/profileimages/" + global.m_id + ".jpg").circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageViewProfile);

    }

    /**
     * Binds the views and sets the card listeners; it runs before AsyncTaskRunner starts, because
     * that task writes into these text views.
     */
    private void initalizecomp(View view) {
        cardViewChangePwd=view.findViewById(R.id.cardViewChangePwd);
        cardViewChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changepwddialog();
            }
        });
        cardViewFb = view.findViewById(R.id.cardViewFB);
        cardViewFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://www.facebook.com/example.page");
                try {
                    // getApplicationInfo throws NameNotFoundException when that package is absent,
                    // which leaves the web URL; when the package is present and enabled, the link
                    // opens through its own scheme instead.
                    if (getContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                        uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/example.page");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }

                    startActivity(new Intent(Intent.ACTION_VIEW, uri));


            }
        });
        imageViewProfile = view.findViewById(R.id.imageView22);
        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UpdateImage.class));
            }
        });

        _sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());


        cardViewLogout = view.findViewById(R.id.cardViewLogOut);
        cardViewLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only "Yes" logs out; "No" closes the dialog and does nothing else.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                performlogout();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };


                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Log Out");
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();


            }
        });
        textViewName = view.findViewById(R.id.textView60);
        textViewEmail = view.findViewById(R.id.textView61);
        textViewMob = view.findViewById(R.id.textView62);
        textViewAddress = view.findViewById(R.id.textView64);
        viewWait = view.findViewById(R.id.view13);

       cardViewOrder=view.findViewById(R.id.cardViewOrder);
       cardViewOrder.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent=new Intent(getActivity(),ChatActivity.class);
               startActivity(intent);

           }
       });

    }

    /**
     * Sets the saved credentials and login type to empty strings, so the login screen opens with
     * blank fields. It then resets the member globals, with m_id back to "0", starts the login
     * screen, finishes the host activity and leaves the "abc" topic joined at login.
     */
    private void performlogout() {

        SharedPreferences.Editor sp = _sharedPreferences.edit();
        sp.putString("loginphone", "");
        sp.putString("loginpassword", "");
        sp.putString("logintype", "");
        sp.commit();

        global.m_id = "0";
        global.mid_name = "";
       global.mid_address="";
        global.mid_mob = "";
        global.mid_email = "";

        Intent intent = new Intent(getActivity(), loginact.class);
        startActivity(intent);
        getActivity().finish();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("abc");
    }



    /**
     * Runs when the tab is shown or hidden. On show, the badge count is set to "0" before the
     * refetch, so if the request fails the badge is updated with "0".
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {

            global.msg_count="0";
            new AsyncTaskRunner(getActivity()).execute();

        }


    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Loads the member's details for global.m_id into the global fields and shows them, and
     * updates the navigation badge from msgstatus.
     */
    public class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String vailduser = "0";

        Context act;

        public AsyncTaskRunner(Context activity) {
            act = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // A plain GET with the member id in the query string; with m_id "5" the path ends
                // in ListUser?mid=5.
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(global.urlprefix + "/UserDeailbyMID.asmx/ListUser?mid=" + global.m_id)
                        .openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));


                String line = "";
                String text = "";
                while (line != null) {
                    line = reader.readLine();
                    text = text + line;
                }


                JSONArray obj = new JSONArray(text);

                // Each element overwrites the same globals, so the last one wins; an empty array
                // leaves the previous values in place.
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject object = (JSONObject) obj.get(i);

                    global.mid_name = object.getString("name");
                    global.mid_address = object.getString("p_address");
                    global.mid_email = object.getString("email");
                    global.mid_mob = object.getString("mobile");
                    // msgstatus becomes the badge count passed to BottomNavigation in
                    // onPostExecute.
                    global.msg_count=object.getString("msgstatus");
                }


            } catch (Exception e) {
                e.printStackTrace();
                vailduser = "0";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The fragment may have left its activity while the request ran.
            if (getActivity() == null) {
                return;
            }
                Glide.with(getActivity()).load(global.urlprefix + "/profileimages/" + global.m_id + ".jpg").circleCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).into(imageViewProfile);
               // The text views show whatever the globals hold, so after a failed request they
               // keep the previous values, or the empty strings left by logout.
               textViewAddress.setText(global.mid_address);
                textViewEmail.setText(global.mid_email);
                textViewName.setText(global.mid_name);
                // After the fields are filled, the host is cast to BottomNavigation to update its
                // badge; any other host activity would throw ClassCastException.
                textViewMob.setText(global.mid_mob);

            ((BottomNavigation)getActivity()).setupbadgecount(global.msg_count);


        }

        @Override
        protected void onPreExecute() {



        }


    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
