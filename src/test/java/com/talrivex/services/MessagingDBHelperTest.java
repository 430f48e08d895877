/*
 * Checks the local message store MessagingDBHelper: inserting messages, listing threads with
 * unread counts, listing one thread's messages, marking read, deleting, and saving contact ids per
 * number. Each test writes through the static insert methods and reads through a new helper on the
 * same app context.
 */
package com.talrivex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivex.services.messaging.MessagingRoom;
import com.talrivex.services.messaging.MessagingThreadData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MessagingDBHelperTest extends AppTestBase {

    /**
     * Inserts a message with every field held fixed except the thread, id, text, number, date and
     * read flag. The number fills both number arguments, and the cost is always 0.05.
     */
    private void message(String thread, String id, String text, String number, String date, String isRead) {
        MessagingDBHelper.insertNewMessage(app, thread, id, text, "5550000000", number, number, "1", "1001", "2002",
                date, isRead, "0.05");
    }

    /**
     * Collects the message texts in list order, so that the order can be compared as one list.
     */
    private static List<String> texts(List<MessagingThreadData> messages) {
        List<String> t = new ArrayList<>();
        for (MessagingThreadData m : messages) t.add(m.getmessage());
        return t;
    }

    @Test
    public void threadsShowNewestMessageAndUnreadCounts() {
        message("1", "9", "a9", "5551110000", "2024-01-01 11:00:00", "0");
        message("1", "10", "a10", "5551110000", "2024-01-01 10:00:00", "0");
        // Same id 10 as the line above, with a later date and other text. Only the first insert is
        // kept.
        message("1", "10", "duplicate", "5551110000", "2024-01-01 12:00:00", "0");
        message("2", "7", "b7", "5552220000", "2024-01-02 09:00:00", "0");
        message("2", "8", "b8", "5552220000", "2024-01-02 10:00:00", "1");
        MessagingDBHelper db = new MessagingDBHelper(app);

        // Unread means isRead is 0: a9, a10 and b7. b8 is read and the duplicate was not stored,
        // so the count is 3.
        assertEquals(3, (int) db.NewMessageCount());
        List<MessagingRoom> threads = db.threadsfromdb(app);
        assertEquals(2, threads.size());
        // newest thread first, by message id as a number (10 > 9 > 8)
        assertEquals("1", threads.get(0).getthreadid());
        // The thread shows a10, the highest id, though a9 has the later date.
        assertEquals("a10", threads.get(0).getmessage());
        assertEquals("5551110000", threads.get(0).getphonenumbers());
        assertEquals(2, threads.get(0).getnewcount());
        assertEquals("2", threads.get(1).getthreadid());
        assertEquals("b8", threads.get(1).getmessage());
        assertEquals(1, threads.get(1).getnewcount());
        // a thread's messages come oldest first by date; the duplicate id was ignored
        assertEquals(List.of("a10", "a9"), texts(db.messagesfromthread(app, 1)));
        assertEquals("0.05", db.messagesfromthread(app, 1).get(0).getcost());

        // Marking thread 1 read leaves only b7 unread, and thread 2's count stays 1.
        db.UpdateThreadRead("1");
        assertEquals(1, (int) db.NewMessageCount());
        assertEquals(0, db.threadsfromdb(app).get(0).getnewcount());
        // Index 1 is a9, since a9's date is later than a10's.
        assertEquals("1", db.messagesfromthread(app, 1).get(1).getisread());
        assertEquals(1, db.threadsfromdb(app).get(1).getnewcount());
    }

    @Test
    public void deletedMessagesAndThreadsAreGone() {
        message("1", "1", "first", "5551110000", "2024-01-01 10:00:00", "0");
        message("1", "2", "second", "5551110000", "2024-01-01 11:00:00", "0");
        message("2", "3", "other", "5552220000", "2024-01-01 12:00:00", "0");
        MessagingDBHelper db = new MessagingDBHelper(app);

        // Deleting message 2 leaves "first" and "other" unread, so the count is 2.
        db.DeleteMessage("2");
        assertEquals(List.of("first"), texts(db.messagesfromthread(app, 1)));
        assertEquals(2, (int) db.NewMessageCount());

        // Deleting thread 2 removes its message and its unread count.
        db.DeleteThread("2");
        List<MessagingRoom> threads = db.threadsfromdb(app);
        assertEquals(1, threads.size());
        assertEquals("first", threads.get(0).getmessage());
        assertTrue(db.messagesfromthread(app, 2).isEmpty());
        assertEquals(1, (int) db.NewMessageCount());

        // a removed thread comes back with its next message
        message("2", "4", "again", "5552220000", "2024-01-03 12:00:00", "0");
        // The new message has id 4, higher than thread 1's id 1, so thread 2 is listed first
        // again.
        assertEquals("again", db.threadsfromdb(app).get(0).getmessage());
        assertEquals(List.of("again"), texts(db.messagesfromthread(app, 2)));
    }

    @Test
    public void contactIdsAreStoredPerNumberAndFoundByPartOfIt() {
        MessagingDBHelper.insertContactID(app, "+15550001111", "42", "no");
        MessagingDBHelper db = new MessagingDBHelper(app);
        // Looking up the number without its leading +1 still finds the stored +15550001111 entry.
        assertEquals("42", db.getContactID(app, "5550001111"));
        // A second insert for the same number replaces the stored id.
        MessagingDBHelper.insertContactID(app, "+15550001111", "43", "yes");
        assertEquals("43", db.getContactID(app, "5550001111"));
        // An unknown number gives an empty string.
        assertEquals("", db.getContactID(app, "5559999999"));
        // the app's lookup uses the stored id before asking the contacts provider
        assertEquals("43", Utils.getContactID(app, "5550001111"));
    }
}
