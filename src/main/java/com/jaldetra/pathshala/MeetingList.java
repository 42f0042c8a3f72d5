/*
 * Fills the meetings tab from the backend's ListMeeting service, one row per meeting with its
 * title, date and time. onCreateView binds the adapter to the shared meetings list and starts
 * AsyncTaskRunner. The task shows a progress dialog, then downloads and parses the JSON array on a
 * background thread into its own rows list. Back on the main thread, it appends those rows to
 * meetings and notifies the adapter. The adapter reads meetings directly, so that list may change
 * only on the main thread, and each change must be followed by a notify call.
 */
package com.jaldetra.pathshala;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The meetings tab: lists each meeting's title, date and time.
 */
public class MeetingList extends Fragment {

    MeetingAdapter meetingAdapter;
    /**
     * Owned by the fragment and shared by reference with MeetingAdapter; it starts empty, so the
     * list shows no rows until the download ends.
     */
    public ArrayList<meeting> meetings = new ArrayList<meeting>();
    Dialog dialog;
    RecyclerView recyclerViewList;

    public MeetingList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_list, container, false);
        recyclerViewList = view.findViewById(R.id.recyclerView);
        recyclerViewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        meetingAdapter = new MeetingAdapter(getActivity(), meetings);
        recyclerViewList.setAdapter(meetingAdapter);
        new AsyncTaskRunner(getActivity()).execute();
        return view;
    }

    public class meeting {
        private String meetingtitle;
        private String meetingdate;
        private String meetingtime;
    }

    public class MeetingAdapter extends RecyclerView.Adapter<MeetingAdapter.myholder> {
        private ArrayList<meeting> mylist;
        private Activity act;

        public MeetingAdapter(Activity act, ArrayList<meeting> mylist) {
            this.act = act;
            this.mylist = mylist;
        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.categoryinf, parent, false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {
            holder.textViewTitle.setText(mylist.get(position).meetingtitle);
            holder.textViewDate.setText(mylist.get(position).meetingdate);
            holder.textViewTime.setText(mylist.get(position).meetingtime);
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder {

            TextView textViewTitle, textViewDate, textViewTime;

            public myholder(@NonNull View view) {
                super(view);
                // The categoryinf row layout's three TextViews take the title, date and time, in
                // that order.
                textViewTitle = view.findViewById(R.id.textView8);
                textViewDate = view.findViewById(R.id.textView5);
                textViewTime = view.findViewById(R.id.textView9);
            }
        }
    }

    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        Context act;
        /**
         * Filled only on the background thread and handed to meetings in onPostExecute, so the
         * shown list never changes off the main thread.
         */
        ArrayList<meeting> rows = new ArrayList<>();

        public AsyncTaskRunner(Context act) {
            this.act = act;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(global.urlprefix + "/listmeeting.asmx/ListMeeting");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String string = "";
                String data = "";
                // The loop ends once readLine returns null at end of stream; the lines are joined
                // with no separator.
                while (string != null) {
                    string = bufferedReader.readLine();
                    data += string;
                }
                JSONArray jsonArray = new JSONArray(data);
                // Each element must be an object with string fields meetingtitle, meetingdate and
                // meetingtime. A missing field throws and stops parsing, but rows already added
                // are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    meeting m = new meeting();
                    m.meetingtitle = obj.getString("meetingtitle");
                    m.meetingdate = obj.getString("meetingdate");
                    m.meetingtime = obj.getString("meetingtime");
                    rows.add(m);
                }
            } catch (Exception e) {
                // Any network or JSON failure is only printed; the list then shows whatever rows
                // were parsed, possibly none.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread, so adding the rows and notifying right afterwards
            // keeps the adapter's count in step with its list.
            meetings.addAll(rows);
            meetingAdapter.notifyDataSetChanged();
            // Closes the dialog opened in onPreExecute, which always runs before the background
            // work.
            dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            dialog = new progresdailog().progressdialogshow(getActivity());
            dialog.show();
        }
    }
}
