/*
 * Shows a list of groups fetched from a web service as a JSON array, one row per group name in a
 * RecyclerView. onCreateView finds the views, binds an adapter to the fragment's grouplists list
 * and starts AsyncTaskRunner. The task shows a progress dialog, parses the response into its own
 * list in the background, and on completion appends those rows to grouplists and refreshes the
 * adapter. Tapping a row opens the Category activity with that group's name, and the back image
 * asks the host BottomNavigation activity to switch content.
 */
package com.jaldetra.pathshala;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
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

public class sutralist extends Fragment {

    CategoryAdapter categoryAdapter;
    /**
     * The adapter receives this same list object, so the task only has to add to it and call
     * notifyDataSetChanged for rows to appear.
     */
    public ArrayList<grouplist> grouplists = new ArrayList<grouplist>();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Dialog dialog;
    private String mParam1;
    private String mParam2;
    ImageView imageViewBack;
    RecyclerView recyclerViewList;
    private OnFragmentInteractionListener mListener;

    public sutralist() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment sutralist.
     */
    public static sutralist newInstance(String param1, String param2) {
        sutralist fragment = new sutralist();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments are stored in a Bundle rather than in fields so they survive the fragment
        // being recreated; onCreate reads them back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the no-argument constructor
        // instead of newInstance, and then mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_sutralist, container, false);
        // Order matters: initalizecomp sets recyclerViewList before setuprecyclerview uses it, and
        // categoryAdapter must exist before the task's onPostExecute calls notifyDataSetChanged on
        // it.
        initalizecomp (view);
        setuprecyclerview();
        new AsyncTaskRunner(getActivity()).execute();
        return  view;
    }
    private void setuprecyclerview() {
        //adapter
        LinearLayoutManager layoutManagerItem = new LinearLayoutManager(getActivity());

        recyclerViewList.setLayoutManager(layoutManagerItem);
        categoryAdapter = new CategoryAdapter(getActivity(), grouplists);

        recyclerViewList.setAdapter(categoryAdapter);

    }

    private void initalizecomp(View view) {
        imageViewBack=view.findViewById(R.id.imageView5);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BottomNavigation) getActivity()).switchContent();
            }
        });
        recyclerViewList=view.findViewById(R.id.recyclerView);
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Plain record for one group; the enclosing fragment's code sets and reads the private fields
     * directly, which Java allows within one outer class.
     */
    public class grouplist {
        private String groupid;
        private String groupname;
    }
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.myholder> {
        private ArrayList<grouplist> mylist;
        private Activity act;

        /**
         * Remembers the adapter position given at bind time so the click can find the matching
         * group.
         */
        public class MyLovelyOnClickListener implements View.OnClickListener {
            int myLovelyVariable;

            public MyLovelyOnClickListener(int myLovelyVariable) {
                this.myLovelyVariable = myLovelyVariable;
            }

            @Override
            public void onClick(View v) {
                // Reads from the fragment's grouplists rather than mylist; both refer to the same
                // list because setuprecyclerview passes grouplists to the constructor.
                grouplist list = grouplists.get(myLovelyVariable);

                Intent intent = new Intent(act, Category.class);
                intent.putExtra("catname", list.groupname);
                // This is the fragment's startActivity, launched with the adapter's activity as
                // the intent's context.
                startActivity(intent);
            }
        }

        public CategoryAdapter(Activity act, ArrayList<grouplist> mylist) {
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
        public void onBindViewHolder(@NonNull final myholder holder, int position) {

            // The group id is written into a view that is then hidden, so only the group name is
            // visible in the row.
            holder.textViewDate.setText(mylist.get(position).groupid);
            holder.textViewDate.setVisibility(View.GONE);
            holder.textViewTitle.setText(mylist.get(position).groupname);

            // New listeners are made on every bind because a recycled holder is reused for a
            // different position.
            holder.textViewTitle.setOnClickListener(new MyLovelyOnClickListener(position));
            holder.constraintLayout.setOnClickListener(new MyLovelyOnClickListener(position));
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder {

            TextView textViewTitle, textViewDate, textViewTime;


            ConstraintLayout constraintLayout;

            public myholder(@NonNull View view) {
                super(view);
                textViewTitle = view.findViewById(R.id.textView8);
                textViewDate = view.findViewById(R.id.textView5);
                textViewTime = view.findViewById(R.id.textView9);

                constraintLayout = view.findViewById(R.id.constraintLayout);
            }



        }

    }
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String vailduser="0";
        Context act;
        /**
         * Rows are gathered here in the background and only merged into grouplists in
         * onPostExecute, so the adapter's list changes only on the main thread.
         */
        ArrayList<grouplist> rows = new ArrayList<>();
        public AsyncTaskRunner(Context act) {
            this.act = act;
        }
        @Override
        protected String doInBackground(String... params) {
            try {

                URL url=new URL(global.urlprefix+"/listallgroup.asmx/ListGroup");

                HttpURLConnection httpURLConnection=(HttpURLConnection) url.openConnection();
                InputStream inputStream=httpURLConnection.getInputStream();
                BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String string="";
                String data="";
                // Concatenates every line read into data with no separators; the loop ends once
                // readLine returns null at end of stream.
                while(string!=null){
                    string=bufferedReader.readLine();
                    data+=string;
                }
                // The response must be a top-level JSON array of objects with groupid and
                // groupname keys; if, say, the third object lacks groupname, getString throws, the
                // catch runs and rows keeps only the first two groups.
                JSONArray jsonArray=new JSONArray(data);
                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject obj = (JSONObject)jsonArray.get(i);
                    grouplist groupliste=new grouplist();
                    groupliste.groupid=obj.getString("groupid");
                    groupliste.groupname=obj.getString("groupname");

                    // onPostExecute appends these to the adapter's list on the main thread.
                    rows.add(groupliste);

                }

            } catch (Exception e) {
                // Network and parse failures are only logged; onPostExecute still runs and shows
                // whatever rows were collected, possibly none.
                e.printStackTrace();
                vailduser="0";
            }



            // The result is ignored by onPostExecute, which reads rows directly.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // addAll appends instead of replacing, so any entries already in grouplists remain in
            // front of the new ones.
            grouplists.addAll(rows);
            categoryAdapter.notifyDataSetChanged();

            // Closes the dialog that onPreExecute created and showed before doInBackground
            // started.
            dialog.dismiss();

        }
        @Override
        protected void onPreExecute() {

            // Show a progress dialog while the groups are loading
            dialog=new progresdailog().progressdialogshow(getActivity());
            dialog.show();
        }


    }
}
