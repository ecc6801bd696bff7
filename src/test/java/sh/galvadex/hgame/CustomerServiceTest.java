/*
 * Robolectric tests of the customer-service screens the game opens after a login: the FAQ list and
 * an article, a new ticket with text or a picked image, and the chat where staff replies arrive.
 * Screens come from engine messages or JniBridge calls and are followed with the GameSession rule,
 * while the server's copy of the ticket is read back through SdkHost.server. The static helpers
 * search a view tree for text: find walks it depth-first, shown polls until find succeeds, and row
 * climbs from that match to the list's direct child. newTicket and send chain so a ticket is
 * opened, typed, sent and its chat shown.
 */
package sh.galvadex.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.User;
import com.teldevo.support.R;
import com.teldevo.support.activity.ArticleActivity;
import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.NewTicketActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import sh.galvadex.hgame.platform.Platform;

/**
 * Customer service, as the game opens it after a login: the support desk's FAQ and the
 * conversation of the player's ticket, and the staff's unread replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameHostApplication.class)
public class CustomerServiceTest {
    @Rule
    public final GameSession session = new GameSession();

    /** The shown text view of the screen's part that reads text, once it shows. */
    private static TextView shown(View view, String text) throws InterruptedException {
        // The lambda stores find's hit in this one-element array on each idle pass, since a lambda
        // cannot assign a local; the assert names the missing text if no view matched.
        TextView[] found = new TextView[1];
        SdkHost.idleUntil(() -> (found[0] = find(view, text)) != null);
        assertNotNull("no view shows " + text, found[0]);
        return found[0];
    }

    /** The list's row that shows the text. */
    private static View row(View list, String text) throws InterruptedException {
        // The text must lie inside list; each step moves one level up, so a text nested two
        // layouts deep in a row climbs twice and returns the row itself.
        View row = shown(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Depth-first in child order, the view itself checked before its children: the first TextView
     * whose text contains the string wins, and null comes back when nothing in the tree matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void faqListsTheDesksCategoriesAndAnArticleOpensWithItsText() throws Exception {
        // The server gets a category with one article before login; its body is HTML, and the
        // article screen is expected to show it as plain text with the tags dropped.
        SdkHost.server().addFaqArticle("Account", "How do I bind a phone?", "<p>Open the account screen and tap <b>Bind</b>.</p>");
        session.loginOnNewDevice(GameSession.newPhone());
        IJavaInterface.sendMessage(Platform.MSG_SHOW_FAQ);
        HomeActivity home = session.next(HomeActivity.class);
        View list = home.findViewById(R.id.dk__home_list);
        // Tapping the category's row, the list's direct child, brings its article titles into the
        // same list.
        GameSession.tap(row(list, "Account"));
        GameSession.tap(shown(list, "How do I bind a phone?"));
        ArticleActivity article = session.next(ArticleActivity.class);
        assertEquals("How do I bind a phone?", ((TextView) article.findViewById(R.id.dk__article_name)).getText().toString());
        assertEquals("Open the account screen and tap Bind.", ((TextView) article.findViewById(R.id.dk__article_body)).getText().toString().trim());
    }

    /** The user's ticket as the desk holds it. */
    private static JSONObject deskTicket(User user) throws Exception {
        // The desk's ticket id is the prefix 10086_ followed by the user's app uid, so a user with
        // uid 42 is looked up as 10086_42.
        return SdkHost.server().deskTicket("10086_" + user.getAppUid());
    }

    private int printedCount(String text) {
        // Quoting treats the text literally, and limit -1 keeps trailing empty pieces so an
        // occurrence at the very end still counts: a text found twice splits into three pieces,
        // count 2.
        return session.printed().split(Pattern.quote(text), -1).length - 1;
    }

    /** The new ticket screen, from the game's message, with the image (if any) picked in the album app. */
    private NewTicketActivity newTicket(String extraInfo, Uri image) throws Exception {
        IJavaInterface.sendMessage(Platform.MSG_SHOW_CONVERSATION, extraInfo);
        NewTicketActivity screen = session.next(NewTicketActivity.class);
        // Without an image the screen is returned as started.
        if (image != null) {
            GameSession.tap(screen.findViewById(R.id.dk__ticket_image_added));
            ShadowActivity.IntentForResult pick;
            do {
                pick = shadowOf(screen).getNextStartedActivityForResult();
            } while (pick.requestCode != 101);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            // The same start is also queued on the application; taking it off keeps a later next
            // call from seeing it.
            shadowOf(session.app).getNextStartedActivity();
            // The album's answer is given by handing the image Uri back as an OK result of that
            // pick.
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        }
        return screen;
    }

    /** The ticket's message is typed and sent; once the desk has the ticket, its chat opens. */
    private ChatActivity send(NewTicketActivity screen, String message) throws Exception {
        // send ends in next(ChatActivity), which waits until the chat screen is started once the
        // ticket is through.
        GameSession.type(screen, R.id.dk__ticket_description, message);
        GameSession.tap(screen.findViewById(R.id.dk__ticket_send));
        return session.next(ChatActivity.class);
    }

    @Test
    public void typedMessageOpensATicketWithTheGamesInfoAndShowsAsSentButAnEmptyOneIsNotSent() throws Exception {
        User user = session.loginOnNewDevice(GameSession.newPhone());
        NewTicketActivity screen = newTicket("{\"roleName\":\"Knight\",\"serverName\":\"S1\"}", null);
        // A send tap before any text is typed; the single POST /api/tickets line checked at the
        // end shows it posted nothing.
        GameSession.tap(screen.findViewById(R.id.dk__ticket_send));
        ChatActivity chat = send(screen, "My order did not arrive");
        View list = chat.findViewById(R.id.dk__chat_list);
        shown(list, "My order did not arrive");
        // The extraInfo JSON given to newTicket arrives on the desk's ticket as its properties.
        JSONObject ticket = deskTicket(user);
        assertEquals("My order did not arrive", ticket.getString("description"));
        assertEquals("Knight", ticket.getJSONObject("properties").getString("roleName"));
        assertEquals("S1", ticket.getJSONObject("properties").getString("serverName"));
        // Likewise an empty chat send, which the single /messages line below shows was not posted.
        GameSession.tap(chat.findViewById(R.id.dk__chat_send));
        GameSession.type(chat, R.id.dk__chat_input, "Any news?");
        GameSession.tap(chat.findViewById(R.id.dk__chat_send));
        View sent = row(list, "Any news?");
        // The row's sending icon hides once the message is through, and the failed icon must then
        // still be hidden.
        SdkHost.idleUntil(() -> sent.findViewById(R.id.dk__icon_sending).getVisibility() == View.GONE);
        assertEquals(View.GONE, sent.findViewById(R.id.dk__icon_send_failed).getVisibility());
        // The chat reply is the ticket's second event, index 1.
        assertEquals("Any news?", deskTicket(user).getJSONArray("events").getJSONObject(1).getString("text"));
        assertEquals(1, printedCount("POST /api/tickets ->"));
        assertEquals(1, printedCount("/messages ->"));
    }

    @Test
    public void pickedImageIsSentAsAnImageMessage() throws Exception {
        User user = session.loginOnNewDevice(GameSession.newPhone());
        File file = new File(session.app.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 2×2 bitmap of four red pixels saved as PNG, so any pixel read back from the shown
            // image must be red.
            Bitmap.createBitmap(new int[] {Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the album app, and the player's leave to read it
        shadowOf(session.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A gallery activity with an image GET_CONTENT filter is registered so the ticket screen's
        // pick request resolves to an app.
        ComponentName album = new ComponentName("com.android.gallery", "com.android.gallery.Pick");
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(session.app.getPackageManager()).addActivityIfNotPresent(album);
        shadowOf(session.app.getPackageManager()).addIntentFilterForActivity(album, pick);
        // newTicket hands the file's Uri back as the picked image before the text is sent.
        ChatActivity chat = send(newTicket("{}", Uri.fromFile(file)), "See the picture");
        View list = chat.findViewById(R.id.dk__chat_list);
        shown(list, "See the picture");
        ImageView image = (ImageView) list.findViewById(R.id.dk__chat_row_image_sent);
        // The row can show before its image is set, so the test waits for a BitmapDrawable before
        // reading pixel (1, 1).
        SdkHost.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
        // On the desk the picture is the second event, of type attachment.
        assertEquals("attachment", deskTicket(user).getJSONArray("events").getJSONObject(1).getString("type"));
    }

    @Test
    public void staffReplyReachesTheGameAsUnreadUntilTheConversationShowsIt() throws Exception {
        User user = session.loginOnNewDevice(GameSession.newPhone());
        // The chat is left at once, so the reply comes while no conversation is shown.
        session.back(send(newTicket("{}", null), "I cannot log in"));
        // A staff reply on the server makes one message unread, which the game hears as
        // conversation_notify with msg1=1.
        SdkHost.server().staffReply(deskTicket(user).getString("id"), "Please try again now.");
        session.waitFor("[native] msgCallback event=conversation_notify msg1=1");
        // the engine's bridge, started now, has the count too
        IJavaInterface.invoke("callApp", "{\"msg\":\"sdkOnCreate\"}");
        // Only after sdkOnCreate and JniBridge.start is callCSUnreadMsg printed, with the count 1
        // from the reply still unread.
        JniBridge.start();
        session.waitFor("[native] callCSUnreadMsg unreadCount=1");
        assertEquals(1, JniBridge.getUnreadMsgCount());
        // Opening the conversation through JniBridge shows the reply, and the count drops to 0
        // both in the printed line and in getUnreadMsgCount.
        JniBridge.customerServiceConversation("{}", new String[] {"login"});
        shown(session.next(ChatActivity.class).findViewById(R.id.dk__chat_list), "Please try again now.");
        session.waitFor("[native] callCSUnreadMsg unreadCount=0");
        assertEquals(0, JniBridge.getUnreadMsgCount());
    }
}
