package com.jaldetra.pathshala;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The paged lists: a category's tutorials and the search results. */
public class ListTest extends AppTest {

    /** A finger drag from the bottom of the list to far above it. */
    static void drag(RecyclerView list) {
        lay(list, 1000, 300);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 290, 0));
        for (int y = 250; y > -2000; y -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500, -2000, 0));
        idle();
    }

    @Test
    public void categoryLoadsTheNextPageAtTheEndUntilItHasAll() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Category.class).putExtra("catname", "Pratikraman Sutra");
        Category category = Robolectric.buildActivity(Category.class, intent).setup().get();
        idle();
        assertEquals("Pratikraman Sutra", category.textViewtitle.getText().toString());
        assertEquals(10, category.grouplists.size());

        drag(category.recyclerViewList);
        assertEquals(12, category.grouplists.size());
        assertEquals("Namutthunam Sutra", text(row(category.recyclerViewList, 11), R.id.textView8));
        drag(category.recyclerViewList);
        assertEquals(12, category.grouplists.size());
        assertEquals("13", category.rownm);

        row(category.recyclerViewList, 3).performClick();
        assertEquals("4", started(category).getStringExtra("pageid"));
    }

    @Test
    public void categoryRowsArriveOnTheMainThread() throws Exception {
        holdTasks();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Category.class).putExtra("catname", "Stavan");
        Category category = Robolectric.buildActivity(Category.class, intent).setup().get();
        runHeld();
        assertEquals(0, category.categoryAdapter.getItemCount());
        idle();
        assertEquals(3, category.categoryAdapter.getItemCount());
    }

    @Test
    public void aNewQueryReplacesTheOldResultsOnTheMainThread() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "stotra");
        SearchResultsActivity search = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        idle();
        lay(search.recyclerViewProduct, 1000, 30);
        holdTasks();
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sutra"));
        search.recyclerViewProduct.scrollBy(0, 500);
        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "stotra"));
        runHeld();
        assertEquals(0, search.productAdapter.getItemCount());
        idle();
        assertEquals(3, search.productAdapter.getItemCount());
        assertEquals(3, search.totalitems);
    }

    @Test
    public void searchBoxOpensSearchWhichListsMatchesOrSaysNone() {
        BottomNavigation home = HomeTest.openHome();
        long t = SystemClock.uptimeMillis();
        home.fragment0.getView().findViewById(R.id.editTextTextPersonName)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent open = started(home);
        assertEquals(SearchResultsActivity.class.getName(), open.getComponent().getClassName());

        SearchResultsActivity search = Robolectric.buildActivity(SearchResultsActivity.class,
                open.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "stotra")).setup().get();
        idle();
        assertEquals(3, search.grouplists.size());
        assertEquals("Uvasaggaharam Stotra", text(row(search.recyclerViewProduct, 1), R.id.textView8));
        assertEquals(View.GONE, view(search, R.id.textView31).getVisibility());

        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sutra"));
        idle();
        assertEquals(10, search.grouplists.size());
        assertEquals(12, search.totalitems);

        search.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        idle();
        assertEquals(0, search.grouplists.size());
        assertEquals(View.VISIBLE, view(search, R.id.textView31).getVisibility());
    }
}
