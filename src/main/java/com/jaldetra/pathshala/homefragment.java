/*
 * Builds the home screen: a horizontally scrolling image banner that advances by itself, a
 * tappable meeting image, a search field that opens a search screen, and a vertical list of
 * categories, each with a horizontal row of posts. onCreateView binds the views and wires both
 * RecyclerViews to adapters over two shared lists. It then starts an AsyncTask that downloads
 * banner image names and category data over HTTP, parses the JSON off the UI thread, appends it to
 * those lists and notifies the adapters. Pull-to-refresh clears the lists and runs the same task
 * again. The banner reports Integer.MAX_VALUE items, maps each position onto the image list by
 * modulo, and advances through a Timer that posts one step to the main thread every four seconds,
 * pausing while the user drags.
 */
package com.jaldetra.pathshala;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class homefragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ImageView imageViewMeet;
    private String mParam1;
    private String mParam2;
    Dialog dialog;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * These list objects are handed to the adapters by reference and never reassigned; refresh
     * empties them in place and onPostExecute appends to them, so the adapters always read the
     * current contents.
     */
    ArrayList<maincategories> maincategoriesArrayList=new ArrayList<>();
    RecyclerView recyclerViewMain, recyclerViewSlider ;
    EditText editTextSrch;
    NestedAdapter nestedAdapter;
    ImageAdapter imageAdapter;
    ArrayList<String> imagelist = new ArrayList<>();
    LinearLayoutManager linearLayoutManagerA;
    /**
     * Adapter index of the banner item currently shown. The scroll listener, the timer's posted
     * step and stopAutoScrollBanner all read and write it on the main thread.
     */
    int position;
    CirclePagerIndicatorDecoration circlePagerIndicatorDecoration;
    /**
     * The timer and its task are created together and cleared together, so both being null means
     * the banner is not auto-scrolling.
     */
    Timer timer;
    TimerTask timerTask;

    public homefragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment re-creation; onCreate
     * reads them back from there.
     */
    public static homefragment newInstance(String param1, String param2) {
        homefragment fragment = new homefragment();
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
        View view= inflater.inflate(R.layout.fragment_home, container, false);
        // intializecomp must run first because it finds the RecyclerViews that setuprecyclerview
        // configures, and the task starts last because its onPostExecute notifies the adapters
        // created there.
        intializecomp(view);
        setuprecyclerview();
        new AsyncTaskRunner(getActivity()).execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts its own timer (see setuprecyclerview).
        stopAutoScrollBanner();
    }

    private void setuprecyclerview() {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerViewMain.setLayoutManager(layoutManager);

        nestedAdapter= new NestedAdapter(getActivity(),maincategoriesArrayList);
        recyclerViewMain.setAdapter(nestedAdapter);

        //image slider part
        linearLayoutManagerA = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewSlider.setLayoutManager(linearLayoutManagerA);
        imageAdapter=new ImageAdapter(getActivity(),imagelist);
        recyclerViewSlider.setAdapter(imageAdapter);
        // set first position to half of Integer.MAX_VALUE so it can scroll in both directions
        if (imagelist != null) {
            // Starting in the middle leaves room to scroll both ways. For example,
            // Integer.MAX_VALUE / 2 is 1073741823, and with 3 images 1073741823 % 3 is 0, so the
            // banner opens on the first image.
            position = Integer.MAX_VALUE / 2;
            recyclerViewSlider.scrollToPosition(position);
        }
         SnapHelper snapHelper =new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewSlider);
        // This small smooth scroll ends in SCROLL_STATE_IDLE. The listener added just below sees
        // that state and starts the timer for the first time.
        recyclerViewSlider.smoothScrollBy(5,0);
        recyclerViewSlider.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag cancels auto-scrolling. When the list settles, whether after a drag or
                // after one of the timer's own steps, position is re-read from what is fully
                // visible and the timer is started again. That call does nothing if the timer is
                // already running, so no second timer is created.
                if(newState== RecyclerView.SCROLL_STATE_DRAGGING){
                    stopAutoScrollBanner();
                }else if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    position = linearLayoutManagerA.findFirstCompletelyVisibleItemPosition();
                    runAutoScrollBanner();
                }
            }
        });


    }
    /**
     * Acts only while a timer is running. It saves the fully visible item so the next run
     * continues from where the user left the banner.
     */
    private void stopAutoScrollBanner(){
        if(timer!=null &&timerTask!=null){
            timerTask.cancel();
            timer.cancel();
            timer=null;
            timerTask=null;
            position=linearLayoutManagerA.findFirstCompletelyVisibleItemPosition();
        }
    }

    /**
     * The null check makes repeated calls harmless: only one timer can run at a time.
     */
    private void  runAutoScrollBanner(){
        if(timer==null && timerTask ==null){
            timer= new Timer();
            timerTask=new TimerTask() {
                @Override
                public void run() {
                    // The timer's thread only hands the step to the main thread, which owns the
                    // views and position.
                    recyclerViewSlider.post(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting to the middle index when the counter reaches
                            // Integer.MAX_VALUE keeps position++ from overflowing, and the modulo
                            // in onBindViewHolder keeps the images in order.
                            if(position==Integer.MAX_VALUE){
                                position=Integer.MAX_VALUE/2;
                                recyclerViewSlider.scrollToPosition(position);
                                recyclerViewSlider.smoothScrollBy(5,0);
                            }else {
                                position++;
                                recyclerViewSlider.smoothScrollToPosition(position);
                            }
                        }
                    });
                }
            };
            // The first step fires four seconds after scheduling, and later steps fire every four
            // seconds.
            timer.schedule(timerTask,4000,4000);
        }

    }

    private void intializecomp(View view) {
        imageViewMeet=view.findViewById(R.id.imageViewMeet);
        // Caching to disk is turned off for this image, so Glide loads it from the server again
        // instead of reusing a disk copy.
        Glide.with(getActivity()).load(global.urlprefix+"/blogimages/Meeting.jpg").diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewMeet);
        // The click casts the host activity to BottomNavigation, so this fragment only works
        // inside that activity; any other host throws ClassCastException here.
        imageViewMeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BottomNavigation)getActivity()).showmeeting();
            }
        });
        editTextSrch=view.findViewById(R.id.editTextTextPersonName);
        editTextSrch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up action opens the search screen, and returning true consumes
                // that event. Other actions return false so the EditText still handles them
                // itself.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    //do a open activity for search result
                    Intent myintent =new Intent(getActivity(),SearchResultsActivity.class);
                    startActivity(myintent);
                    return true;
                }
                return false;
            }
        });

        //image slider view
        recyclerViewSlider=view.findViewById(R.id.imageView7);
        swipeRefreshLayout=view.findViewById(R.id.swiperefresh);
        // The dialog and the spinner are both cleared in onPostExecute.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The categories and slider images are cleared, and the adapters told, before the
                // fetch, because onPostExecute only appends to these lists.
                maincategoriesArrayList.clear();
                imagelist.clear();
                nestedAdapter.notifyDataSetChanged();
                imageAdapter.notifyDataSetChanged();
                new AsyncTaskRunner(getActivity()).execute();
            }
        });
        //main recycler view
        recyclerViewMain=view.findViewById(R.id.recyclerNest);

    }

    //image adapter for the endless slider
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.myholder>{
        private Activity act;
        private ArrayList<String> mylist;
        public  ImageAdapter(Activity act, ArrayList<String>mylist){
            this.act=act;
            this.mylist=mylist;
        }

        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.sliderinflate,parent,false);
            // get wieth of the screen
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Each banner item is 80 percent of the screen width; on a 1080-pixel-wide display
            // that is 864 pixels, so the edges of the neighbouring images stay visible.
            int displayWidth = metrics.widthPixels;
            // set layout width of our carousel item view to (screen_width * 0.8)
            view.setLayoutParams(new RecyclerView.LayoutParams((int) (displayWidth * 0.8),  RecyclerView.LayoutParams.WRAP_CONTENT));

            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder myholder, int position) {
            if (!mylist.isEmpty()) {
                 // The modulo turns the huge adapter position into a list index. An empty list
                 // skips loading, so a view keeps whatever it showed before until data arrives.
                 String immges=mylist.get(position % mylist.size());
                Glide.with(act).load(immges).placeholder(R.drawable.loadingbg).diskCacheStrategy(DiskCacheStrategy.NONE).into(myholder.sliderimg);
            }

        }

        @Override
        public int getItemCount() {
            // The count stays Integer.MAX_VALUE even while the list is empty, which lets the
            // initial scroll to the middle index work before any images have loaded.
            return mylist == null ? 0 : Integer.MAX_VALUE; // to create infinite effect
        }

        class myholder extends RecyclerView.ViewHolder{
            ImageView sliderimg;
            public myholder(@NonNull View itemView) {
                super(itemView);
                sliderimg=itemView.findViewById(R.id.imageView);
            }
        }
    }

    //nested adaptor for main page category
    public class NestedAdapter extends RecyclerView.Adapter<NestedAdapter.myholder>{
        SubAdapter subAdapter;
        private Activity act;
        private ArrayList<maincategories> mylist;

        public NestedAdapter(Activity act, ArrayList<maincategories> mylist) {
            this.act = act;
            this.mylist = mylist;
        }


        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.maincating,parent,false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder myholder, int i) {
            myholder.textViewTitle.setText(mylist.get(i).catname);
            myholder.textViewid.setText(mylist.get(i).catid);
            // A category with id "0" gets no view-all link. INVISIBLE, unlike GONE, keeps the
            // link's space in the layout.
            if(mylist.get(i).catid.equals("0")){
                myholder.textViewViewAll.setVisibility(View.INVISIBLE);
            }else {
                myholder.textViewViewAll.setVisibility(View.VISIBLE);
            }

            // Each bind builds a new SubAdapter and a horizontal layout manager for that row's
            // posts. The subAdapter field only ever holds the most recent one.
            subAdapter=new SubAdapter(getActivity(),mylist.get(i).top5posts);
            myholder.recyclerViewSub.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
            myholder.recyclerViewSub.setAdapter(subAdapter);
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }
        public class MyLovelyOnClickListener implements View.OnClickListener
        {
            int myLovelyVariable;

            public MyLovelyOnClickListener(int myLovelyVariable)
            {
                this.myLovelyVariable = myLovelyVariable;
            }

            @Override
            public void onClick(View v)
            {

            }
        }
        class myholder extends RecyclerView.ViewHolder{
          RecyclerView recyclerViewSub;
          TextView textViewTitle,textViewViewAll,textViewid;

            public myholder(@NonNull View itemView) {
                super(itemView);
                textViewViewAll =itemView.findViewById(R.id.textView22);
                // textViewTitle is assigned below this listener, but it is only read when a click
                // happens, which is after the constructor has finished.
                textViewViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent =new Intent(act,Category.class);
                        myIntent.putExtra("catname",textViewTitle.getText().toString());
                        startActivity(myIntent);
                    }
                });
                textViewTitle =itemView.findViewById(R.id.textView20);
                textViewid=itemView.findViewById(R.id.textView23);
                recyclerViewSub=itemView.findViewById(R.id.recyclerViewSub);

            }
        }
    }

    //sub adaptor for main adaptor
    public class SubAdapter extends RecyclerView.Adapter<SubAdapter.myholder>{
        private Activity act;
        private ArrayList<top5post> mylist;

        public SubAdapter(Activity act, ArrayList<top5post> mylist) {
            this.act = act;
            this.mylist = mylist;
        }


        @NonNull
        @Override
        public myholder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.subiteminf,parent,false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull myholder myholder, int i) {
            myholder.textitemname.setText(mylist.get(i).posttitle);
            // The post id is kept in a TextView so that the click listener can read it back and
            // pass it as the page id.
            myholder.textViewIdCode.setText(mylist.get(i).postid);
            Glide.with(act).load(mylist.get(i).postimg).diskCacheStrategy(DiskCacheStrategy.NONE).into(myholder.imageView);
        }

        @Override
        public int getItemCount() {
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder{
            TextView textitemname,textViewIdCode;
            ImageView imageView;
            public myholder(@NonNull View itemView) {
                super(itemView);
                textViewIdCode =itemView.findViewById(R.id.textViewItemCode);
                textitemname =itemView.findViewById(R.id.textView12);
                imageView=itemView.findViewById(R.id.imageView5);
                // The whole item opens BlogActivity with the post id shown in textViewIdCode.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent= new Intent(act,BlogActivity.class);
                        myIntent.putExtra("pageid",textViewIdCode.getText().toString());
                        startActivity(myIntent);
                         }
                });
            }
        }
    }

    //asyn works
    private   class AsyncTaskRunner extends AsyncTask<String, String, String> {
        String vailduser="0";
        ArrayList<String> images = new ArrayList<>();
        ArrayList<maincategories> categories = new ArrayList<>();

        Context act;
        public AsyncTaskRunner(Context act) {
            this.act = act;
        }

        /**
         * Runs off the UI thread and fills this task's own lists. onPostExecute, on the UI thread,
         * appends them to imagelist and maincategoriesArrayList and notifies the adapters.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                //imagesload
                String urlpath=global.urlprefix+"/ListItembyBarcodeId.asmx/ListItem?barcodeid=" +" &"+"mid=" +" ";
                // First request: the response lines are joined into one string and parsed as a
                // JSON array whose objects carry an imagename field.
                URL url =new URL(urlpath);
                HttpURLConnection urlConnection= (HttpURLConnection)url.openConnection();
                InputStream inputStream= urlConnection.getInputStream();
                BufferedReader bufferedReader =new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String bnline="";
                String allretnline="";
                while (bnline!=null)
                {
                    bnline=bufferedReader.readLine();
                    allretnline=allretnline+bnline;
                }
                JSONArray  jsn_arry= new JSONArray(allretnline);
                for (int i = 0; i <jsn_arry.length(); i++) {
                    JSONObject jsonObject=(JSONObject)jsn_arry.get(i);
                    images.add(jsonObject.getString("imagename"));

                }

                //catload
                String urlcatpath=global.urlprefix+"/dashboardcategory.asmx/DashBoardPost?m_id="+global.m_id;
                        // Second request: this runs only after the image request has been read and
                        // parsed in full, because both calls share the same try block.
                        URL caturl=new URL(urlcatpath);
                HttpURLConnection caturlConnection=(HttpURLConnection)caturl.openConnection();
                InputStream catInputStream=caturlConnection.getInputStream();
                BufferedReader catbufferedReader =new BufferedReader(new InputStreamReader(catInputStream,"UTF-8"));
                String catbnline="";
                String catallretnline="";
                while (catbnline!=null)
                {
                    catbnline=catbufferedReader.readLine();
                    catallretnline=catallretnline+catbnline;
                }
                JSONArray catjsn_arry= new JSONArray(catallretnline);
                for (int m = 0; m < catjsn_arry.length(); m++) {
                    JSONObject jsonObject=(JSONObject)catjsn_arry.get(m);
                    maincategories mc=new maincategories();
                    mc.catname=jsonObject.getString("catname");
                    mc.catid=jsonObject.getString("catid");

                    // Each category object carries a postlist array. The posttitle, postid and
                    // postimage fields of each entry become one top5post in that category's row.
                    JSONArray postlist=(JSONArray)jsonObject.get("postlist");
                    ArrayList<top5post> topfives=new ArrayList<>();
                    for (int j = 0; j < postlist.length(); j++) {
                        top5post tip=new top5post();
                        JSONObject jpost=(JSONObject)postlist.get(j);
                        tip.posttitle=jpost.getString("posttitle");
                        tip.postid=jpost.getString("postid");
                        tip.postimg=jpost.getString("postimage");
                        topfives.add(tip);
                    }
                    mc.top5posts=topfives;
                    categories.add(mc);
                }
            } catch (Exception e) {
                // Any failure in either request or in parsing lands here. Whatever was already
                // added to images or categories is kept, and onPostExecute still runs and appends
                // it.
                e.printStackTrace();
                vailduser = "0";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
          // Runs on the UI thread, so the shared lists and adapters are only changed here and
          // never from the background thread.
          imagelist.addAll(images);
          maincategoriesArrayList.addAll(categories);
          nestedAdapter.notifyDataSetChanged();
          imageAdapter.notifyDataSetChanged();
            // Dismisses the dialog that onPreExecute created, then stops the pull-to-refresh
            // spinner whether or not the fetch succeeded.
            dialog.dismiss();
            swipeRefreshLayout.setRefreshing(false);
        }
        @Override
        protected void onPreExecute() {
            // Shows a progress dialog before the background work begins and stores it in the
            // fragment's dialog field, where onPostExecute finds it.
            dialog=new progresdailog().progressdialogshow(getActivity());
            dialog.show();

        }
    }

    /**
     * Holds one post parsed from a category's postlist and bound by SubAdapter.
     */
    class top5post{
        String posttitle,postid,postimg;
    }

    /**
     * Holds one parsed category: its name, its id and its list of posts, which NestedAdapter binds
     * as one row.
     */
    class maincategories{
        String catname,catid;
        ArrayList<top5post> top5posts;
    }

}
