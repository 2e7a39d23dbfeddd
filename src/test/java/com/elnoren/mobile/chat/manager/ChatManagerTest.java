package com.elnoren.mobile.chat.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elnoren.mobile.app.ElnorenApplication;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ImAccountInfo;
import com.elnoren.mobile.chat.dao.ChatGroupHelpDao;
import com.elnoren.mobile.chat.event.ChatSyncEvent;
import com.elnoren.mobile.chat.event.GroupAttachmentEvent;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.util.AppCredentials;
import com.fanzhou.task.TaskCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.os.Looper.getMainLooper;
import static com.elnoren.mobile.chat.manager.ChatManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ChatManagerTest {
    static HttpServer server;
    /**
     * A CopyOnWriteArrayList lets events be added from another thread while the test thread
     * streams over the list.
     */
    final List<Object> events = new CopyOnWriteArrayList<>();
    Context app;

    /** The app started with user u1 signed in. */
    public static class SignedInApp extends ElnorenApplication {
        @Override
        public void onCreate() {
            // The server and user u1 are set before super.onCreate, so the start-up that
            // startFetchesImAccountAndLogsIn observes already finds both.
            serve();
            AppCredentials.username = "u1";
            super.onCreate();
        }
    }

    /**
     * Serves as both the IM and the task callback. Success stores "ok", an IM error stores its
     * integer code, and a task stores its result. result is volatile because callbacks may run on
     * another thread while waitFor reads it.
     */
    static class Cb implements EMCallBack, TaskCallback {
        volatile Object result;
        public void onSuccess() { result = "ok"; }
        public void onError(int code, String error) { result = code; }
        public void onProgress(int progress, String status) { }
        public void onPostExecute(Object r) { result = r; }
    }

    /** IM accounts (username = uid) and log files on 127.0.0.1:80. */
    static synchronized void serve() {
        // Both SignedInApp and setUp call this, and only the first call after tearDown creates a
        // server.
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getQuery();
            // The account path answers with the query minus its first four characters as the
            // username and pw1 as the password. Every other path answers "log text", which becomes
            // the content of downloaded log files.
            byte[] body = (ex.getRequestURI().getPath().equals("/apis/im/account")
                    ? "{\"username\":\"" + query.substring(4) + "\",\"password\":\"pw1\"}" : "log text").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    /**
     * Subscribing to Object records every event type posted on the default bus.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        serve();
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.stop(0);
        server = null;
        AppCredentials.username = null;
        // Nulling each static instance makes the next getInstance build a new object. Clearing
        // ChatManager.messageListener as well keeps the next ChatManager from inheriting this
        // test's listener.
        for (Class<?> c : new Class<?>[]{ChatManager.class, EMClient.class, ChatRecordStore.class, PushHandler.class,
                LoginManager.class, ChatGroupHelpDao.class}) {
            setStatic(c, "instance");
        }
        setStatic(ChatManager.class, "messageListener");
    }

    /**
     * Sets a static field to null whatever its visibility. It throws NoSuchFieldException if the
     * class has no such field.
     */
    static void setStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Idles the main looper and sleeps 20 ms up to 250 times (about 5 s), then fails if the
     * condition is still false.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Marking a message as GroupChat makes its conversation id the to field instead of the sender,
     * as groupRulesFromDescription checks.
     */
    static EMMessage received(EMMessage.Type type, String from, String to, boolean group) {
        EMMessage m = EMMessage.createReceiveMessage(type);
        m.setFrom(from);
        m.setTo(to);
        if (group) m.setChatType(EMMessage.ChatType.GroupChat);
        return m;
    }

    @Test
    @Config(application = SignedInApp.class)
    public void startFetchesImAccountAndLogsIn() throws Exception {
        // Under SignedInApp, start-up is expected to fetch the account for u1, log in to IM and
        // then post a ChatSyncEvent.
        waitFor(() -> events.stream().anyMatch(e -> e instanceof ChatSyncEvent));
        assertEquals("u1", EMClient.getInstance().getCurrentUser());
        assertEquals("pw1", LoginManager.getInstance(app).getImAccountInfo().getPassword());

        // another IM user signed in before: logged out, then u1 logged in, and the caller told
        EMClient.getInstance().login("u9", "x", new Cb());
        Cb cb = new Cb();
        ChatManager.getInstance(app).login(cb);
        waitFor(() -> cb.result != null);
        assertEquals("ok", cb.result);
        assertEquals("u1", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void noSignedInUserLogsOutTheImUser() throws Exception {
        EMClient.getInstance().login("u9", "x", new Cb());
        Cb cb = new Cb();
        ChatManager.getInstance(app).login(cb);
        // With no app user signed in, login logs the IM user out and never calls back.
        waitFor(() -> !EMClient.getInstance().isLoggedInBefore());
        assertNull(cb.result);
        assertNull(LoginManager.getInstance(app).getImAccountInfo());
        AppCredentials.username = "u1"; // signed in, no IM account fetched: no login
        ChatManager.getInstance(app).login(cb);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void receivedMessages() throws Exception {
        EMClient.getInstance().login("u1", "pw1", new Cb());
        String url = "http://im.elnoren.example/logs/a.log";
        // One batch covers each kind of incoming message: a group attachment, a log file, a log
        // whose sender is "..", a push, a mention of another user in g2, and a mention of u1 in
        // g1.
        EMMessage attachment = received(EMMessage.Type.TXT, "u2", "g1", true);
        attachment.setAttribute("attachment", "{\"id\":7}");
        EMMessage log = received(EMMessage.Type.FILE, "u2", "u1", false);
        log.setAttribute("isLog", true);
        log.addBody(new EMFileMessageBody("a.log", url));
        EMMessage escape = received(EMMessage.Type.FILE, "..", "u1", false);
        escape.setAttribute("isLog", true);
        escape.addBody(new EMFileMessageBody("b.log", url));
        EMMessage push = received(EMMessage.Type.TXT, "u2", "u1", false);
        push.setAttribute("push", "{\"title\":\"T\",\"content\":\"C\"}");
        EMMessage atOther = received(EMMessage.Type.TXT, "u2", "g2", true);
        atOther.setAttribute("atToInfo", "[{\"uid\":\"u3\"}]");
        EMMessage atMe = received(EMMessage.Type.TXT, "u2", "g1", true);
        atMe.setAttribute("atToInfo", "[{\"uid\":\"u3\"},{\"uid\":\"u1\"}]");
        EMClient.getInstance().chatManager().receive(Arrays.asList(attachment, log, escape, push, atOther, atMe));

        ChatManager manager = ChatManager.getInstance(app);
        // findChatRecord is expected to return the id of the message that mentioned u1 in g1, and
        // nothing for g2, where only u3 was mentioned.
        waitFor(() -> manager.findChatRecord("g1") != null);
        assertEquals(atMe.getMsgId(), manager.findChatRecord("g1"));
        assertNull(manager.findChatRecord("g2"));
        GroupAttachmentEvent event = (GroupAttachmentEvent) events.stream()
                .filter(e -> e instanceof GroupAttachmentEvent).findFirst().get();
        assertEquals("g1", event.getGroupId());
        assertEquals("{\"id\":7}", event.getAttachment());
        File root = new File(AppCredentials.ROOT_PATH);
        assertEquals("log text", new String(Files.readAllBytes(new File(root, "log/u2/a.log").toPath())));
        assertFalse(new File(root, "b.log").exists());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Only the push message produces a notification, and its title comes from the push JSON.
        assertEquals(1, shown.size());
        assertEquals("T", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void groupRulesFromDescription() {
        // The description is JSON: silent 1 and showQRCode 1 turn those flags on, and verification
        // stays off when its key is absent. For id 123, the name abc_123 is valid and abc is not.
        // A description that is not JSON means the group is not silent.
        EMGroup group = new EMGroup("123", "abc_123", "{\"silent\":1,\"showQRCode\":1}", Collections.emptyList());
        assertTrue(isValidGroup(group));
        assertFalse(isValidGroup(new EMGroup("123", "abc", "", Collections.emptyList())));
        assertTrue(isSilentGroup(group));
        assertTrue(isQrCodeShown(group));
        assertFalse(isVerifyRequired(group));
        assertFalse(isSilentGroup(new EMGroup("5", "", "not json", Collections.emptyList())));
        // A group message maps to its to field, and a one-to-one message maps to its sender.
        assertEquals("g1", getConversationId(received(EMMessage.Type.TXT, "u2", "g1", true)));
        assertEquals("u2", getConversationId(received(EMMessage.Type.TXT, "u2", "u1", false)));
    }

    @Test
    public void groupMembersAndCache() throws Exception {
        ChatManager manager = ChatManager.getInstance(app);
        EMGroupManager groups = EMClient.getInstance().groupManager();
        // Server groups: s1 has members a and b, s2 is empty on the server but cached locally with
        // member c, s3 is empty everywhere, and big has 2500 members.
        groups.putServerGroup(new EMGroup("s1", "n_s1", "", Arrays.asList("a", "b")));
        EMGroup cached = new EMGroup("s2", "n", "", Arrays.asList("c"));
        groups.putServerGroup(new EMGroup("s2", "n", "", Collections.emptyList()));
        groups.putServerGroup(new EMGroup("s3", "n", "", Collections.emptyList()));
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 2500; i++) many.add("m" + i);
        groups.putServerGroup(new EMGroup("big", "n", "", many));

        fetchGroupFromServer("s1", true);
        assertNotNull(isGroupMember("s1", "a"));
        // isGroupMember is non-null for a member and null for a non-member or an unknown group. s2
        // answers from its cached list. s3, whose member list is empty, accepts any name.
        assertNull(isGroupMember("s1", "z"));
        cacheGroup(cached);
        fetchGroupFromServer("s2", false);
        fetchGroupFromServer("s3", false);
        assertEquals(Collections.emptyList(), groups.getGroup("s3").getMembers());
        assertNotNull(isGroupMember("s2", "c"));
        assertNull(isGroupMember("s2", "z"));
        assertNotNull(isGroupMember("s3", "z"));
        assertNull(isGroupMember("none", "a"));

        // fetchGroup is expected to leave the full 2500-member list on the client's group.
        fetchGroup("big");
        assertEquals(many, groups.getGroup("big").getMembers());
        assertEquals("n_s1", getGroup("s1") == null ? null : getGroupInfo("s1").getName());
        assertTrue(manager.existsGroup("s1"));
        assertFalse(manager.existsGroup("none"));
        Cb cb = new Cb();
        // The async variant hands the client's own group object to the callback.
        fetchGroupAsync("s1", false, cb);
        waitFor(() -> cb.result != null);
        assertSame(groups.getGroup("s1"), cb.result);
    }

    @Test
    public void expiredConversationsAndTipMessage() throws Exception {
        ChatManager.getInstance(app);
        EMChatManager chats = EMClient.getInstance().chatManager();
        EMMessage old = received(EMMessage.Type.TXT, "p2", "u1", false);
        // A time of 1 ms counts as expired, 0 counts as undated and is kept, and 20 days ago is
        // still recent.
        old.setMsgTime(1);
        EMMessage undated = received(EMMessage.Type.TXT, "p3", "u1", false);
        undated.setMsgTime(0);
        EMMessage recent = received(EMMessage.Type.TXT, "p4", "u1", false);
        recent.setMsgTime(System.currentTimeMillis() - 20L * 24 * 3600 * 1000);
        chats.receive(Arrays.asList(old, undated, recent));
        ChatMessageTip tip = new ChatMessageTip();
        tip.setContent("joined");
        // The tip is expected to be stored as a read message in conversation p1, with the tip as
        // JSON in its chatMessageTip attribute.
        sendTipMessage(tip, "p1", EMMessage.ChatType.Chat);
        deleteExpiredConversations();

        assertNull(chats.getConversation("p2"));
        assertNotNull(chats.getConversation("p3"));
        assertNotNull(chats.getConversation("p4"));
        EMMessage saved = chats.getConversation("p1").getLastMessage();
        assertFalse(saved.isUnread());
        assertEquals("{\"content\":\"joined\"}", saved.getStringAttribute("chatMessageTip"));
    }

    @Test
    public void conflictWithin30sReconnectsOnce() {
        AppCredentials.username = "u1";
        ImAccountInfo account = new ImAccountInfo();
        account.setUsername("u1");
        account.setPassword("pw1");
        LoginManager.getInstance(app).setImAccountInfo(account);
        ChatManager.getInstance(app);
        EMClient client = EMClient.getInstance();
        client.login("u1", "pw1", new Cb());
        // disconnect(206) sets isConnectionConflict. A conflict soon after connecting is expected
        // to reconnect once within 30 s of looper time and clear the flag. The second conflict
        // stays disconnected even after 60 s.
        client.disconnect(206);
        assertTrue(ChattingActivity.isConnectionConflict);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(client.isConnected());
        assertFalse(ChattingActivity.isConnectionConflict);
        client.disconnect(206);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(client.isConnected());
    }

    @Test
    public void laterConflictDoesNotReconnect() {
        AppCredentials.username = "u1";
        ChatManager manager = ChatManager.getInstance(app);
        EMClient client = EMClient.getInstance();
        client.login("u1", "pw1", new Cb());
        // Moving connectedAt back 31 s places the conflict outside the window in which a reconnect
        // is made.
        manager.connectedAt -= 31000;
        client.disconnect(206);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(client.isConnected());
    }
}
