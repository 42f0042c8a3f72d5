/*
 * Shows search results for a query delivered as an ACTION_SEARCH intent, in a paged RecyclerView
 * list. handleIntent clears the list, resets the row cursor rownm to 1 and starts AsyncTaskRunner.
 * The scroll listener starts further fetches once the user has dragged to the end and fewer than
 * totalitems rows are loaded. Each fetch gathers its rows in its own list and applies them,
 * together with rownm and totalitems, in onPostExecute; a starting fetch cancels the previous one
 * through the shared field task. Tapping a row opens BlogActivity with that row's postid.
 */
package com.jaldetra.pathshala;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultsActivity extends AppCompatActivity {
    RecyclerView recyclerViewProduct;
    ProductAdapter productAdapter;
    /**
     * Backing list shared with ProductAdapter; each change to it is followed by a notify call on
     * the adapter.
     */
    public ArrayList<grouplist> grouplists = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    ProgressBar progressBar;
    /**
     * False while a fetch is running, so scrolling cannot start a second page load; set in
     * onPreExecute and reset in onPostExecute.
     */
    Boolean tasknothappen =true;
    /**
     * Row number sent as rownm for the next page: 1 for a new query, then one past the last ronm
     * received.
     */
    int rownm = 1;
    /**
     * Total match count from the last reply's itemcount; paging stops once the list holds this
     * many rows.
     */
    int totalitems;
    /** The fetch started last. A new one cancels it, so a new query's rows never mix with the old one's. */
    AsyncTaskRunner task;
    /**
     * Set when the user starts dragging and cleared when a page load starts, so scroll callbacks
     * caused by layout alone do not trigger paging.
     */
    Boolean flag_loading =false;
    Boolean elevation=false;
    String searchparam;
    TextView textViewNoResults;
    ImageView imageViewBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
        setContentView(R.layout.activity_search_results);
        // The order matters: the views and the adapter must exist before handleIntent, which calls
        // productAdapter.notifyDataSetChanged.
        initalizecomp();
        setuprecyclerview();
        handleIntent(getIntent());
        setupsearchview();

    }

    private void initalizecomp() {
        textViewNoResults=findViewById(R.id.textView31);
        imageViewBack=findViewById(R.id.imageView21);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar=findViewById(R.id.progressBar);
        recyclerViewProduct=findViewById(R.id.recyclerViewProduct);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the latest intent.
        setIntent(intent);

        // Only search intents start a new query; other new intents leave the current results in
        // place.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            setIntent(intent);
            handleIntent(intent);
        }

    }
    private void setupsearchview()
    {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = findViewById(R.id.searchviewS);
        // Expanded from the start so the text field shows right away.
        searchView.setIconified(false);

        // Links the view to this activity's searchable configuration, so a submitted query comes
        // back to it as an ACTION_SEARCH intent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchResultsActivity.class)));
        searchView.setQueryHint("Search");
        // Looks up the framework's internal id of the query text field by name so the field can be
        // styled.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchtext = searchView.findViewById(id);

        searchtext.setTextColor(Color.parseColor("#0F0F0F"));
        searchtext.setTypeface(ResourcesCompat.getFont(this,R.font.raleway));

        searchtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        searchtext.setHintTextColor(Color.parseColor("#FFC0C0C0"));
        searchtext.setHint("Search (\u0939\u093f\u0902\u0926\u0940 \u092e\u0947\u0902 \u0932\u093f\u0916\u0947 )");
        searchtext.setTypeface(ResourcesCompat.getFont(this,R.font.raleway));
        // search_plate is the background of the query field, and it is only made transparent when
        // it is found.
        int magId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View magImage =   searchView.findViewById(magId);
        if (magImage != null) {
            magImage.setBackgroundColor(Color.TRANSPARENT);
        }
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the search view itself opens a new instance of this activity.
                Intent intent = new Intent(SearchResultsActivity.this,SearchResultsActivity.class);
                startActivity(intent);

            }
        });
    }
    private void handleIntent(Intent intent) {

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Old results are cleared and the adapter is told at once, so they disappear before
            // the new fetch returns.
            grouplists.clear();
            productAdapter.notifyDataSetChanged();
            searchparam = intent.getStringExtra(SearchManager.QUERY);
            // Resetting the cursor makes the new query start from its first row.
            rownm=1;
            new AsyncTaskRunner(SearchResultsActivity.this).execute();
        }
    }
    public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.myholder> {
        private ArrayList<grouplist> mylist;
        private Activity act;
        public ProductAdapter(Activity activity, ArrayList<grouplist> gr)
        {
            act=activity;
            mylist=gr;
        }


        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.categoryinf, parent, false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder holder, int position) {
            // postid is bound to the date view, but that view is hidden.
            holder.textViewDate.setVisibility(View.GONE);
            holder.textViewDate.setText(mylist.get(position).postid);
            holder.textViewTitle.setText(mylist.get(position).posttitle);
            // The listener captures the position at bind time and is replaced whenever the holder
            // is bound again.
            holder.constraintLayout.setOnClickListener(new MyLovelyOnClickListener(position));
            holder.textViewTitle.setOnClickListener(new MyLovelyOnClickListener(position));
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }
        class myholder extends RecyclerView.ViewHolder {
            TextView textViewTitle;
            TextView textViewDate;
            TextView textViewTime;
            ConstraintLayout constraintLayout;
            public myholder(@NonNull View itemView) {
                super(itemView);
                textViewTitle=itemView.findViewById(R.id.textView8);
                textViewDate=itemView.findViewById(R.id.textView5);
                textViewTime=itemView.findViewById(R.id.textView9);
                constraintLayout=itemView.findViewById(R.id.constraintLayout);
            }
        }
        public class MyLovelyOnClickListener implements View.OnClickListener {
            int myLovelyVariable;

            public MyLovelyOnClickListener(int myLovelyVariable) {
                this.myLovelyVariable = myLovelyVariable;
            }

            @Override
            public void onClick(View v) {
                // Reads from grouplists, the same list the adapter was built with.
                grouplist id_name = grouplists.get(myLovelyVariable);
                Intent intent=new Intent(act,BlogActivity.class);
                // BlogActivity receives the row's postid under the key pageid.
                intent.putExtra("pageid",id_name.postid);
                startActivity(intent);
            }
        }
    }
    private void setuprecyclerview()
    {
        productAdapter = new ProductAdapter(SearchResultsActivity.this,  grouplists);
        linearLayoutManager = new LinearLayoutManager(SearchResultsActivity.this);
        recyclerViewProduct.setLayoutManager(linearLayoutManager);
        recyclerViewProduct.setAdapter(productAdapter);
        recyclerViewProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    flag_loading = true;

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    elevation = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrolledoutitemsfirst = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int scrolledItems = linearLayoutManager.findFirstVisibleItemPosition();
                int pagesitems = linearLayoutManager.getItemCount();
                // load the next page once the end of the list is reached
                if ((scrolledItems + linearLayoutManager.getChildCount() == pagesitems) && flag_loading) {
                    // For example, with totalitems 45 and 20 rows loaded, after a drag that brings
                    // the last row into view (first visible 15 plus 5 children equals 20), 45 > 20
                    // and no fetch is running, so a new fetch starts at rownm; once 45 rows are
                    // loaded the test fails and paging stops.
                    if (totalitems > pagesitems && tasknothappen) {
                        // Cleared first so scroll callbacks before the next drag do not start
                        // another fetch.
                        flag_loading = false;
                        new AsyncTaskRunner(SearchResultsActivity.this).execute();

                    }
                }

            }
        });
    }
    /**
     * Plain holder for one search hit, filled from the JSON reply; its private fields are readable
     * from the activity's other nested classes.
     */
    public class grouplist
    {

        private String postid;
        private String posttitle;
        private String postcatagory;
        private String postimage;
    }
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String vailduser = "0";
        Context act;
        // This fetch's rows and paging state; onPostExecute applies them on the UI thread.
        ArrayList<grouplist> rows = new ArrayList<>();
        /**
         * Starts from the current cursor and total, so a reply with no rows leaves both unchanged
         * when onPostExecute copies them back.
         */
        int next = rownm, total = totalitems;
        public AsyncTaskRunner(Context activity)
        {
            act=activity;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The query is percent-encoded as UTF-8, and rownm is read when this URL is built
                // on the worker thread.
                URL url = new URL(global.urlprefix+"/Listitemsearch.asmx/ListItem?iname="+URLEncoder.encode(String.valueOf(searchparam), "UTF-8")+"&rownm="+rownm);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = "",json="";
                while (line != null){
                    line = reader.readLine();

                    json= json+line;
                }

                // The reply is a JSON array whose first object holds itemcount and the row array
                // lproot.
                JSONArray jsonArray =new JSONArray(json);


                JSONObject jsonObjectr =(JSONObject) jsonArray.get(0);
                total=jsonObjectr.getInt("itemcount");
                JSONArray jsonArrayInner =(JSONArray)  jsonObjectr.get("lproot");
                for (int i = 0; i <jsonArrayInner.length() ; i++) {
                    JSONObject jsonObject=(JSONObject) jsonArrayInner.get(i);
                    grouplist myfeeds=new grouplist();
                    myfeeds.postid=jsonObject.getString("postid");
                    myfeeds.posttitle=jsonObject.getString("posttitle");
                    myfeeds.postcatagory=jsonObject.getString("postcatagory");
                    myfeeds.postimage=jsonObject.getString("postimage");
                    // The next request starts after the last row received. For example, if the
                    // last item has ronm 20, next becomes 21.
                    next=jsonObject.getInt("ronm");
                    next++;

                    rows.add(myfeeds);
                }

            } catch (Exception e) {
                // After a failure, the rows and the next value parsed before the exception are
                // still applied in onPostExecute.
                e.printStackTrace();
                vailduser = "0";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Not called for a cancelled task, so a replaced fetch never adds its rows or moves
            // the cursor.
            tasknothappen =true;
            rownm = next;
            totalitems = total;
            grouplists.addAll(rows);
            productAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            // The no-results text appears only when the whole list is empty, not just this page.
            if(grouplists.size()>0)
            {
                textViewNoResults.setVisibility(View.GONE);
            }
            else
            {
                textViewNoResults.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPreExecute() {
            // cancel(true) interrupts the older fetch and stops its onPostExecute from running.
            if (task != null) {
                task.cancel(true);
            }
            task = this;
            progressBar.setVisibility(View.VISIBLE);
            tasknothappen =false;
        }
    }
}
