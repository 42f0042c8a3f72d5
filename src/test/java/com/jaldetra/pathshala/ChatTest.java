/*
 * Checks that ChatActivity shows member 1's message thread, sends a typed message, ignores an
 * empty one and refills the thread when it is pulled.
 */
package com.jaldetra.pathshala;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatTest extends AppTest {

    @Test
    public void chatShowsTheThreadAndSendsAMessage() {
        global.m_id = "1";
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idle();
        RecyclerView thread = view(chat, R.id.recyclerViewChat);
        assertEquals(1, thread.getAdapter().getItemCount());
        assertEquals("Welcome to Pathshala, Asha.", text(row(thread, 0), R.id.textView25));
        // The welcome message has view type 0, and the member's own message below it gets type 1.
        assertEquals(0, thread.getAdapter().getItemViewType(0));

        EditText message = view(chat, R.id.editTextMessage);
        message.setText("Jai Jinendra");
        view(chat, R.id.imageView10).performClick();
        // Idling twice also runs any main-looper work that the first round posts in turn.
        idle();
        idle();
        assertEquals("", message.getText().toString());
        assertEquals(2, thread.getAdapter().getItemCount());
        assertEquals("Jai Jinendra", text(row(thread, 1), R.id.textView25));
        assertEquals(1, thread.getAdapter().getItemViewType(1));

        // Sending with the field now empty must add nothing, so the thread stays at two messages.
        view(chat, R.id.imageView10).performClick();
        idle();
        idle();
        assertEquals(2, chat.chatcontents.size());
    }

    @Test
    public void refreshEmptiesTheThreadAndRefillsItOnTheMainThreadOnly() throws Exception {
        global.m_id = "1";
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idle();
        ((EditText) view(chat, R.id.editTextMessage)).setText("Jai Jinendra");
        view(chat, R.id.imageView10).performClick();
        idle();
        idle();
        RecyclerView thread = view(chat, R.id.recyclerViewChat);
        // A list only 10 pixels tall lets the scrollBy below actually scroll rows while the
        // refresh is pending.
        lay(thread, 1000, 10);
        holdTasks();
        pull(chat.swipeRefreshLayout);
        thread.scrollBy(0, 500);
        runHeld();
        // The pull has already emptied the thread, and the finished background work must not
        // refill it until its result runs on the main thread.
        assertEquals(0, thread.getAdapter().getItemCount());
        idle();
        assertEquals(2, thread.getAdapter().getItemCount());
    }
}
