/*
 * Shows a paged list of tutorial titles for the category name passed in the "catname" extra. Each
 * page is fetched as JSON from a web service in an AsyncTask and appended to grouplists, the same
 * list the adapter reads. rownm carries the starting row of the next page between requests,
 * totalitems holds the server's total count, and tasknothappen blocks a new fetch while one is
 * running. Reaching the end of the list after a drag requests the next page, and the same scroll
 * listener changes the app bar's elevation and background. Tapping a row opens BlogActivity with
 * that row's postid as "pageid".
 */
package com.jaldetra.pathshala;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Category extends AppCompatActivity {

    RecyclerView recyclerViewList;
    LinearLayoutManager linearLayoutManager;
    ImageView imageViewBack;
    TextView textViewtitle;
    AppBarLayout appBarLayout;
    CategoryAdapter categoryAdapter;
    Dialog dialog;

    /**
     * The total item count from the latest response. Paging stops once the adapter holds that many
     * rows, and while it is still 0 before the first response, scrolling cannot start a request.
     */
    int totalitems;



    /**
     * flag_loading is set on each drag and cleared when a page request starts, so one drag starts
     * at most one request. elevation turns on the app bar changes only after the user's first
     * drag.
     */
    Boolean flag_loading=false,elevation=false;

    /**
     * The adapter holds this same list instance, so rows appended here appear after
     * notifyDataSetChanged. It is changed only in onPostExecute, on the main thread.
     */
    public ArrayList<grouplist> grouplists=new ArrayList<>();

    /**
     * False from onPreExecute until onPostExecute, so the scroll check cannot start a second fetch
     * while one is in flight.
     */
    Boolean tasknothappen=true;

    /**
     * The first request starts at row "1". Each fetched row then moves this to one past that row's
     * number.
     */
    String rownm="1";
    String intentcatname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }


        setContentView(R.layout.activity_category);
        initalizecomp();
        setuprecyclerview();


        Bundle b = getIntent().getExtras();
        // Without extras no fetch runs, and the list and title stay empty.
        if (b != null) {

            intentcatname=b.getString("catname");
            textViewtitle.setText(intentcatname);
            new AsyncTaskRunner(this).execute();



        }


    }

    private void setuprecyclerview() {

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewList.setLayoutManager(linearLayoutManager);
        categoryAdapter = new CategoryAdapter(this, grouplists);
        recyclerViewList.setAdapter(categoryAdapter);

        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    flag_loading = true;
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    elevation = true;
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                int scrolledItems = linearLayoutManager.findFirstVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();

                // Load the next page once the end of the list is reached
                if ((scrolledItems + linearLayoutManager.getChildCount() == totalItemCount) && flag_loading && totalitems>totalItemCount && tasknothappen) {
                    // For example, if the first visible item is 10, 5 children are attached and 15
                    // items are loaded, the last row is on screen; with totalitems at 40 a request
                    // starts. Clearing flag_loading first stops later scroll events from starting
                    // another request before the next drag.
                    flag_loading = false;
                    new AsyncTaskRunner(Category.this).execute();

                }

                // Scrolling down raises the app bar and paints it white. Scrolling up flattens it
                // and makes it transparent only once the list is back at the top, that is, when it
                // can no longer scroll upward.
                if (elevation) {
                    if(dy > 0)
                    {
                        ViewCompat.setElevation(appBarLayout, 10);
                        appBarLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    else
                    {
                        if (!recyclerView.canScrollVertically(-1)) {
                            ViewCompat.setElevation(appBarLayout, 0);
                            appBarLayout.setBackgroundColor(Color.TRANSPARENT);
                        }else
                        {
                            ViewCompat.setElevation(appBarLayout, 10);
                            appBarLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }


                }



            }
        });
    }

    private void initalizecomp() {
        appBarLayout=findViewById(R.id.appbar);
        imageViewBack=findViewById(R.id.imageView5);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textViewtitle=findViewById(R.id.textView2);
        recyclerViewList=findViewById(R.id.recyclerView);



    }

    /**
     * Binds each grouplist to a categoryinf row. It keeps the list reference it was given, so it
     * always reflects grouplists.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.myholder>{

        private Activity act;
        private ArrayList<grouplist> mylist;


        public CategoryAdapter(Activity act, ArrayList<grouplist> mylist) {
            this.act=act;
            this.mylist=mylist;

        }


        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams") final View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.categoryinf, parent, false);

            return new myholder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {

            // The hidden view still receives postid.
            holder.textViewDate.setVisibility(View.GONE);
            holder.textViewDate.setText(mylist.get(position).postid);
            holder.textViewTitle.setText(mylist.get(position).posttitle);



            // Both the row container and the title get a listener that records the bound position,
            // so a tap on either one opens the same post.
            holder.constraintLayout.setOnClickListener(new MyLovelyOnClickListener(position));
            holder.textViewTitle.setOnClickListener(new MyLovelyOnClickListener(position));

        }



        @Override
        public int getItemCount() {
            return mylist.size();
        }




        class myholder extends RecyclerView.ViewHolder{

            TextView textViewTitle,textViewDate,textViewTime;
            ConstraintLayout constraintLayout;

            public myholder(@NonNull View itemView) {
                super(itemView);

                textViewTitle=itemView.findViewById(R.id.textView8);
                textViewDate=itemView.findViewById(R.id.textView5);
                textViewTime=itemView.findViewById(R.id.textView9);
                constraintLayout=itemView.findViewById(R.id.constraintLayout);



            }
        }
        /**
         * Keeps the adapter position from bind time, and onClick looks up grouplists at that
         * index. In the code shown grouplists only grows by appending, so earlier indexes keep
         * pointing at the same rows.
         */
        public class MyLovelyOnClickListener implements View.OnClickListener {

            int myLovelyVariable;

            public MyLovelyOnClickListener(int pos) {
                this.myLovelyVariable = pos;
            }


            @Override
            public void onClick(View view) {

                grouplist  grouplist =grouplists.get(myLovelyVariable);
                // The Intent is built with the adapter's activity, but startActivity is called on
                // the enclosing Category activity.
                Intent intent = new Intent(act, BlogActivity.class);
                intent.putExtra("pageid", grouplist.postid);
                startActivity(intent);


            }


        }

    }
    /**
     * Paging state is changed in doInBackground. The rows are added to the adapter's list, and the
     * adapter told, in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {


        String vailduser = "0";
        Context act;
        ArrayList<grouplist> rows = new ArrayList<>();


        public AsyncTaskRunner(Context a) {
            act = a;
        }

        @Override
        protected String doInBackground(String... params) {


            try {

                // The category name is URL-encoded in UTF-8 so that spaces and non-ASCII text stay
                // intact in the query. rownm is appended as it stands.
                URL url = new URL(global.urlprefix+ "/listtutorials.asmx/ListTutorial?catname=" + java.net.URLEncoder.encode(intentcatname, "UTF-8")+"&rownm="+rownm);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = "", result = "";
                // Reads the body line by line until readLine returns null, joining the lines
                // without separators.
                while (line != null) {
                    line = reader.readLine();
                    result += line;
                }

                // Expects an array whose first object holds "itemcount" and an array "lproot" of
                // rows, each with posttitle, postid, postimage and ronm.
                JSONArray jsonArray = new JSONArray(result);

                JSONObject  jsonObject1=(JSONObject) jsonArray.get(0);
                // Written here on the background thread and read by the scroll listener on the
                // main thread.
                totalitems=jsonObject1.getInt("itemcount");
                JSONArray lproot= (JSONArray) jsonObject1.get("lproot");

                for (int i = 0; i < lproot.length(); i++) {
                    JSONObject jsonObject = (JSONObject) lproot.get(i);
                    grouplist grouplist = new grouplist();
                    grouplist.posttitle = jsonObject.getString("posttitle");
                    grouplist.postid = jsonObject.getString("postid");
                    grouplist.postimage=jsonObject.getString("postimage");
                    // Each row overwrites rownm, so after the loop it is one past the last row's
                    // number; for example, a last ronm of "20" gives "21" for the next request.
                    rownm=jsonObject.getString("ronm");

                    // Next page starts after the last row received
                    rownm=Integer.toString(Integer.parseInt(rownm)+1);

                    // Rows are collected in the task's own list, so grouplists is not touched off
                    // the main thread.
                    rows.add(grouplist);
                }


            } catch (Exception e) {

                // Any network, parse or missing-key failure ends the loop early. Rows parsed
                // before it are still appended in onPostExecute, and rownm keeps the value from
                // the last row parsed.
                e.printStackTrace();
                vailduser = "0";

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Clears the busy flag so that the next drag to the end can request another page.
            tasknothappen=true;

            grouplists.addAll(rows);
            categoryAdapter.notifyDataSetChanged();

            dialog.dismiss();




        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is showing and the busy
            // flag is set before any network work starts.
            dialog = new progresdailog().progressdialogshow(Category.this);
            dialog.show();
            tasknothappen=false;

        }

    }
    /**
     * Holds one tutorial row. Its private fields are read and written directly by the enclosing
     * activity's code.
     */
    public class grouplist {
        private String postid;
        private String posttitle;
        private String postimage;

    }
}
