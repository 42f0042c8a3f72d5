/*
 * Shows the message thread for the member id in global.m_id and lets the user post new messages to
 * it. AsyncTaskRunner downloads the whole thread and appends it to chatcontents, the list the
 * ChatAdapter reads. SendMessage posts the typed text and, when it finishes, clears the list and
 * starts AsyncTaskRunner again to reload. Pull-to-refresh also clears the list and reloads it.
 * Each row is laid out on the left or the right depending on its response_id.
 */
package com.jaldetra.pathshala;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    ImageView imageViewBack, imageViewSend;
    EditText editTextMessage;
    RecyclerView recyclerViewChat;
    SwipeRefreshLayout swipeRefreshLayout;
    ChatAdapter chatAdapter;


    Dialog dialog;

    /**
     * Shared with the adapter and changed only on the main thread. Every reload first clears it,
     * because AsyncTaskRunner appends the full thread and a second load would otherwise duplicate
     * it.
     */
    ArrayList<chatcontent> chatcontents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        setContentView(R.layout.activity_chat);
        initializecomp();
        setuprecyclerview();
        // Must follow setuprecyclerview, since onPostExecute notifies chatAdapter and scrolls
        // recyclerViewChat.
        new AsyncTaskRunner(this).execute();

    }


    /**
     * Hiding the keyboard needs a window token. When nothing has focus, a new View created here is
     * used so the call still has a view to take a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    private void initializecomp() {

        imageViewBack = findViewById(R.id.imageView5);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        editTextMessage = findViewById(R.id.editTextMessage);
        imageViewSend = findViewById(R.id.imageView10);
        imageViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(ChatActivity.this);
                // Empty text sends nothing. execute() runs onPreExecute on this thread before it
                // returns, so SendMessage captures the text before the field is cleared on the
                // next line.
                if (!(editTextMessage.getText().toString().length() == 0)) {
                    new SendMessage(ChatActivity.this).execute();
                }
                editTextMessage.setText("");

            }
        });
        recyclerViewChat = findViewById(R.id.recyclerViewChat);
        swipeRefreshLayout = findViewById(R.id.swiperefereshlayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the list and notifies the adapter before reloading, so the newly appended
                // thread replaces the old one instead of following it.
                chatcontents.clear();
                chatAdapter.notifyDataSetChanged();
                new AsyncTaskRunner(ChatActivity.this).execute();
            }
        });


    }

    private void setuprecyclerview() {


        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewChat.setLayoutManager(linearLayoutManager);
        chatAdapter = new ChatAdapter(this, chatcontents);
        recyclerViewChat.setAdapter(chatAdapter);
    }

    public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.myholder> {

        private Activity act;
        private ArrayList<chatcontent> mylist;


        public ChatAdapter(Activity act, ArrayList<chatcontent> mylist) {
            this.act = act;
            this.mylist = mylist;

        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Incoming messages on the left, own messages on the right
            int layoutid = 0;
            // The viewType comes from getItemViewType: 0 inflates the left layout and 1 the right
            // layout.
            switch (viewType) {
                case 0:
                    layoutid = R.layout.chatinfleft;
                    break;
                case 1:
                    layoutid = R.layout.chatinright;
                    break;
            }


            @SuppressLint("InflateParams") final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layoutid, parent, false);

            return new myholder(itemView);



        }
        @Override
        public int getItemViewType(int position) {
            // A response_id of "0" gives type 0, the left layout; any other value gives 1, the
            // right layout.
            if (mylist.get(position).response_id.equals("0")) {
                return 0;
            }
            return 1;

        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {

            // Both row layouts must contain the ids textView25 and textView28, because myholder
            // looks up the same ids for either view type.
            holder.textViewTime.setText(mylist.get(position).messdate);
            holder.textViewTitle.setText(mylist.get(position).mess);






        }



        @Override
        public int getItemCount() {
            return mylist.size();
        }




        class myholder extends RecyclerView.ViewHolder{

            TextView textViewTitle,textViewTime;
            LinearLayout linearLayoutMain;

            public myholder(@NonNull View itemView) {
                super(itemView);


                textViewTitle=itemView.findViewById(R.id.textView25);

                textViewTime=itemView.findViewById(R.id.textView28);

            }
        }
    }

    public class SendMessage extends AsyncTask<String, String, String> {


        String vailduser = "0";
        String message;
        Context act;


        public SendMessage(Context a) {
            act = a;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The message is URL-encoded in UTF-8, while m_id is appended as it stands.
                URL url = new URL(global.urlprefix + "/insertchat.asmx/messinsert?mid=" + global.m_id + "&mess=" + URLEncoder.encode(message, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = "", result = "";
                while (line != null) {
                    line = reader.readLine();
                    result += line;
                }

                // The result is discarded. Parsing only checks that the reply is a JSON array.
                new JSONArray(result);
                // Reached only when the request succeeds and the reply parses; any exception
                // leaves vailduser at "0".
                vailduser = "1";


            } catch (Exception e) {

                e.printStackTrace();
                vailduser = "0";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {



            // The list is cleared whether the send succeeded or failed, and the reload started
            // below refills it.
            chatcontents.clear();
            chatAdapter.notifyDataSetChanged();
            // A failed send gives the typed message back to the field.
            if (vailduser.equals("0")) {
                editTextMessage.setText(message);
            }
            dialog.dismiss();
            // The reload shows its own progress dialog and assigns it to the shared dialog field
            // after this one has been dismissed.
            new AsyncTaskRunner(ChatActivity.this).execute();


        }

        @Override
        protected void onPreExecute() {
            // Read the text on the UI thread before the input field is cleared
            message = editTextMessage.getText().toString();
            dialog = new progresdailog().progressdialogshow(ChatActivity.this);
            dialog.show();

        }

    }


    /**
     * Fetches the full thread for global.m_id off the main thread; onPostExecute appends its
     * messages to chatcontents.
     */
    public class AsyncTaskRunner extends AsyncTask<String, String, String> {


        String vailduser = "0";
        Context act;
        ArrayList<chatcontent> rows = new ArrayList<>();


        public AsyncTaskRunner(Context a) {
            act = a;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // There is no paging: each call fetches the whole thread for this member.
                URL url = new URL(global.urlprefix + "/chatlist.asmx/chat?mid=" + global.m_id);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = "", result = "";
                while (line != null) {
                    line = reader.readLine();
                    result += line;
                }

                // Each element must have mess, messdate and response_id. A missing key ends
                // parsing, and only the rows read before it are kept.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    chatcontent chatcontent = new chatcontent();
                    chatcontent.mess = jsonObject.getString("mess");
                    chatcontent.messdate = jsonObject.getString("messdate");
                    chatcontent.response_id=jsonObject.getString("response_id");

                    rows.add(chatcontent);


                }


            } catch (Exception e) {

                e.printStackTrace();
                vailduser = "0";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            chatcontents.addAll(rows);
            // An empty result skips the notify. Callers have already notified the adapter when
            // they cleared the list.
            if (chatcontents.size()>0) {
                chatAdapter.notifyDataSetChanged();
            }
            // Stops the swipe spinner whether a pull-to-refresh or another caller started this
            // load.
            swipeRefreshLayout.setRefreshing(false);

            // Scrolls to the last message in the server's order.
            recyclerViewChat.scrollToPosition(chatcontents.size()-1);

            dialog.dismiss();


        }

        @Override
        protected void onPreExecute() {
            dialog = new progresdailog().progressdialogshow(ChatActivity.this);
            dialog.show();
        }

    }

    /**
     * Holds one message: its text, its date as sent by the server, and the response_id that
     * selects the row layout.
     */
    class chatcontent {
        String mess;
        String messdate;
        String response_id;


    }
}
