/*
 * Wraps the Hyphenate IM client as a singleton built with the application context. On the main
 * thread, init sets up the SDK, local caches, the shared stores, an ImHelper, a connection
 * listener and a message listener, and loginInternal compares the signed-in IM user with the app
 * account. It logs out, logs in or does nothing depending on that comparison. Package-private
 * handlers act on received message attributes, such as group attachments, log files, pushes and
 * @-mentions, and save mention message IDs in ChatRecordStore. Static helpers read flags from
 * group descriptions, cache groups and member lists, fetch groups from the server in pages, delete
 * old conversations and store tip messages locally. The record, push and member-cache paths depend
 * on fields that only a completed init sets.
 */
package com.elnoren.mobile.chat.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.mobile.UserHelper;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.ConversationUtils;
import com.elnoren.mobile.chat.ImAccountInfo;
import com.elnoren.mobile.chat.dao.ChatGroupHelpDao;
import com.elnoren.mobile.chat.event.GroupAttachmentEvent;
import com.elnoren.mobile.chat.bean.ChatGroupHelp;
import com.elnoren.mobile.chat.bean.ConversationInfo;
import com.elnoren.mobile.chat.bean.GroupInfo;
import com.elnoren.mobile.chat.util.ConversationInfoLoader;
import com.elnoren.mobile.chat.util.FileCleaner;
import com.elnoren.mobile.chat.util.GroupMemberCache;
import com.elnoren.mobile.chat.util.ImHelper;
import com.elnoren.mobile.common.ThreadPoolHelper;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.util.AppCredentials;
import com.fanzhou.common.GsonUtils;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.task.ObjectTask;
import com.fanzhou.task.TaskCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM API封装
 */
public class ChatManager {
    /**
     * IM辅助类
     */
    public static ImHelper messageHelper;
    /**
     * Set by the first getInstance call and returned on every later call.
     */
    private static ChatManager instance;

    /**
     * 缓存群组的成员信息的全局类
     */
    private static ChatGroupHelpDao groupHelpCache;
    /**
     * Static, so one listener object is shared by every init call and every instance.
     */
    private static EMMessageListener messageListener;
    /**
     * Shared executor for the cache-loading, message-processing and group-fetch tasks.
     */
    private static Executor executor = ThreadPoolHelper.newExecutor(2, 2, 5);
    private ChatRecordStore chatRecordStore;
    private PushHandler pushHandler;
    /**
     * Stays 0 until the first onConnected stores the connect time. ImConnectionListener sets it to
     * -1 after a conflict within 30 s of connecting, and onConnected only overwrites a 0, so the
     * -1 stays.
     */
    long connectedAt = 0;
    /**
     * Counts loadImAccount calls that get past the guard. It is checked before the increment, so
     * values 0 and 1 proceed and 2 returns: at most two account requests are made.
     */
    private int initCount = 0;
    /**
     * Main-looper handler used to run a deferred init, deliver login results and schedule the
     * conflict reconnect.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Context context;


    /**
     * Setup registers listeners and builds helpers on the main thread. From any other thread it is
     * posted there, so the instance is returned before init has run.
     */
    private ChatManager(Context context) {
        this.context = context;
        if (Looper.getMainLooper() == Looper.myLooper()) {
            init(context);
        } else {
            mainHandler.post(new InitRunnable(this, context));
        }
    }

    /**
     * Only the first call's context is used, converted to the application context; later arguments
     * are ignored.
     */
    public static ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Without network this returns before the SDK, stores, helper and listeners are set up. Those
     * fields stay unset until init runs again.
     */
    public synchronized void init(Context context) {
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }
        // initSdk checks the network again and ends by loading local caches, which also runs after
        // each successful login.
        initSdk();
        ExceptionUtil.debug("ChatManager", "init()");

        // Static; cacheGroup and isGroupMember skip the member cache while this is still null.
        groupHelpCache = ChatGroupHelpDao.getInstance(context.getApplicationContext());

        chatRecordStore = ChatRecordStore.getInstance(context);
        pushHandler = PushHandler.getInstance(context);

        // Each init call replaces the static helper with a new one.
        messageHelper = new ImHelper();
        messageHelper.init(context);
        messageHelper.setCallback(new HelperCallback(this, context));

        // A new connection listener is added on every init call that passes the network check.
        EMClient.getInstance().addConnectionListener(new ImConnectionListener(this, context));
        // The listener is created on first use and then shared; later init calls register the
        // same instance.
        getMessageListener();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public void initSdk() {
        if (!NetworkUtils.isAvailable(context)) {
            return;
        }
        EMOptions options = new EMOptions();
        // Asks the SDK for delivery acknowledgements and read acknowledgements.
        options.setRequireDeliveryAck(true);
        options.setRequireAck(true);
        // 设置小米推送 appID 和 appKey
        options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        // The client is initialized before the local cache work and push setup below run.
        EMClient.getInstance().init(context, options);
        loadLocalCaches();
        // 打印regId
        ExceptionUtil.debug("ChatManager", "regId:" + MiPushClient.getRegId(context));
        // 关闭debug模式
        EMClient.getInstance().setDebugMode(false);
        PushInitializer.getInstance().init(context);
    }

    /**
     * Deletes incomplete files and media files that nothing references, then loads the remaining
     * caches in a task that receives the incomplete-file list.
     */
    void loadLocalCaches() {
        List<String> incompleteFiles = ConversationUtils.getIncompleteFiles(context);
        if (!incompleteFiles.isEmpty()) FileCleaner.deleteFiles(incompleteFiles);

        List<String> noRefMediaFiles = ConversationUtils.getUnreferencedMediaFiles(context);
        if (!noRefMediaFiles.isEmpty()) FileCleaner.deleteFiles(noRefMediaFiles);

        // The loading continues in a task on the shared executor rather than in this method.
        new LoadLocalCachesTask(this, incompleteFiles).executeOnExecutor(executor);
    }


    /**
     * 根据进程ID获取进程名
     *
     * @param pid 进程ID
     */
    private String getProcessName(int pid) {
        // Returns the name of the running app process with a matching pid, or null when none
        // matches.
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            try {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }


    /**
     * Runs login's account check with no callback. The IM session ends only when no app account id
     * is set; a different IM user is logged out and the current account is logged in again.
     */
    public void logout() {
        login(null);
    }

    /**
     * 登录聊天服务器
     */
    public void login(EMCallBack callback) {
        loginInternal(callback, false);
    }


    /**
     * 登录聊天服务器
     *
     * @param forceLogout 服务器冲突时，是否强制登出重新登录
     */
    public synchronized void loginInternal(final EMCallBack callback, final boolean forceLogout) {
        // Stays null when the SDK reports no earlier login or throws, so only a confirmed IM user
        // counts below.
        String imUser = null;
        try {
            if (EMClient.getInstance().isLoggedInBefore()) {
                imUser = EMClient.getInstance().getCurrentUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoginManager loginManager = LoginManager.getInstance(context);
        // The app account id is the IM user name compared against imUser.
        String currentUser = loginManager.getAccount().id;
        // 1.当前登录者为空
        if (TextUtils.isEmpty(currentUser)) {
            //如果之前已经登陆过 那么，此时 环信账号依然登陆着，所以要退出掉
            if (!TextUtils.isEmpty(imUser)) {
                logoutSilently();
            }
            return;
        }

        // 2.环信已登录的账号与当前登录者不是同一个人
        if (!TextUtils.isEmpty(imUser) && !TextUtils.equals(imUser, currentUser)) {
            //2.1 执行退出 并在退出成功后重新登录
            logoutAsync(new LogoutThenLoginCallback(this, callback, forceLogout));
            return;
        }

        // 3.判断当前的网络是否可用 不可用的话就直接return
        if (!HttpUtils.isNetworkConnected(context)) {
            return;
        }

        //4.获取IM账号信息
        ImAccountInfo imAccountInfo = loginManager.getImAccountInfo();

        //5.拿不到账号信息就不登录
        if (imAccountInfo == null) {
            return;
        }

        ExceptionUtil.debug("ChatManager", "准备登录聊天服务器！");

        //6. 未连接时登录
        if (!EMClient.getInstance().isConnected()) {
            ExceptionUtil.debug("ChatManager", "开始登录聊天服务器！");
            // When the client is already connected, nothing is sent and the caller's callback is
            // never invoked.
            EMClient.getInstance().login(imAccountInfo.getUsername(), imAccountInfo.getPassword(), new LoginCallback(this, callback));
        }
    }

    public void logoutSilently() {
        logoutAsync(null);
    }

    public void logoutAsync(final EMCallBack callback) {
        // Each call starts a new thread for the logout.
        new Thread(new LogoutRunnable(this, callback)).start();
    }

    public void loadImAccount() {
        if (initCount > 1) {
            return;
        }
        // Incremented before the account check, so calls made with no user signed in still use up
        // an attempt.
        initCount++;

        LoginManager loginManager = LoginManager.getInstance(context);
        String currentUser = loginManager.getAccount().id;
        if (TextUtils.isEmpty(currentUser)) {
            return;
        }

        String url = UserHelper.getImAccountUrl(context);
        // The account info is fetched from the server URL and handed to LoadImAccountCallback
        // together with the LoginManager.
        new ObjectTask<>( context, url, ImAccountInfo.class, new LoadImAccountCallback(this, loginManager)).execute();
    }



    /**
     * True for a null group, an empty name, or a name ending in "_" plus the group id. For
     * example, id "42" with name "team_42" gives true, while "team" gives false.
     */
    public static boolean isValidGroup(EMGroup group) {
        if (group == null) {
            return true;
        }
        return "".equals(group.getGroupName()) || group.getGroupName().endsWith("_" + group.getGroupId());
    }

    /**
     * Same rule as isValidGroup, applied to GroupInfo's name and id.
     */
    public static boolean isValidGroupInfo(GroupInfo info) {
        if (info == null) {
            return true;
        }
        return "".equals(info.getName()) || info.getName().endsWith("_" + info.getId());
    }

    private  EMMessageListener getMessageListener() {
        if (messageListener == null) {
            messageListener = new ChatMessageListener(this);
        }
        return messageListener;
    }

     /**
      * Hands the whole batch to a task on the shared executor.
      */
     void processMessages(List<EMMessage> messages) {
        new ProcessMessagesTask(this, messages).executeOnExecutor(executor);
    }

     /**
      * Only group-chat messages with a non-empty "attachment" attribute are posted, together with
      * the group id taken from getTo.
      */
     void postGroupAttachment(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        String attachment = message.getStringAttribute("attachment", null);
        if (TextUtils.isEmpty(attachment)) {
            return;
        }
        EventBus.getDefault().post(new GroupAttachmentEvent(attachment, message.getTo()));
    }

    void handleLogMessage(EMMessage message) {
        // Only file messages carrying isLog=true trigger a download.
        if (message.getType() == EMMessage.Type.FILE && message.getBooleanAttribute("isLog", false)) {
            downloadLogFile(message);
        }
    }

    private void downloadLogFile(EMMessage message) {
        File baseDir = new File(AppCredentials.ROOT_PATH + File.separator + "log");
        File logDir = new File(baseDir, message.getFrom());
        EMFileMessageBody fileMessageBody = (EMFileMessageBody) message.getBody();
        File localFile = new File(logDir, fileMessageBody.getFileName());
        if (!isInsideDir(baseDir, logDir) || !isInsideDir(logDir, localFile)) {
            return;
        }
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        String localPath = localFile.getPath();
        // Both callbacks are null, so the outcome of the download is not reported anywhere.
        EMClient.getInstance().chatManager().downloadFile(fileMessageBody.getRemoteUrl(), localPath, null, null);
    }

    /**
     * Compares canonical paths, which removes ".." and follows links. The separator is appended so
     * that "/r/log" does not accept "/r/logs/f". A path equal to the directory itself fails, and
     * an IOException gives false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    void handlePushMessage(EMMessage message) {
        // Needs init to have set pushHandler.
        pushHandler.handleMessage(message);
    }

    /**
     * Reads the "atToInfo" JSON list. If the current IM user's uid appears in it, the message id
     * is saved under the group id; a missing attribute throws and is ignored, and only the first
     * match is saved.
     */
    final void handleAtMessage(EMMessage message) {
        String atInfo;
        try {
            atInfo = message.getStringAttribute("atToInfo");
        } catch (HyphenateException ignored) {
            return;
        }
        if (TextUtils.isEmpty(atInfo)) {
            return;
        }
        String gid = message.getTo();
        // The anonymous subclass keeps the generic ArrayList<AtToInfo> type so Gson can
        // deserialize the list.
        Type type = new AtToInfoListType(this).getType();
        ArrayList<AtToInfo> list = GsonUtils.getInstance().fromJson(atInfo, type);
        if (list == null || list.isEmpty()) {
            return;
        }
        String uid = EMClient.getInstance().getCurrentUser();
        Iterator<AtToInfo> it = list.iterator();
        while (it.hasNext()) {
            if (uid.equals(it.next().getUid())) {
                chatRecordStore.saveRecord(gid, message.getMsgId());
                return;
            }
        }
    }

    /**
     * 查找记录在本地的@消息的ID
     */
    public String findChatRecord(String groupId) {
        return chatRecordStore.findRecord(groupId);
    }

    /**
     * 删除记录在本地的@消息的ID
     */
    public void removeChatRecord(String groupId) {
        chatRecordStore.removeRecord(groupId);
    }

    /**
     * 获取会话信息中对方ID(如果是群信息，则为群ID；否则为聊天人ID)
     *
     * @param message 消息
     * @return 群ID或者聊天人ID
     */
    public static String getConversationId(EMMessage message) {
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            return message.getTo();
        }
        return message.getFrom();
    }

    /**
     * 是否为禁言群
     */
    public static boolean isSilentGroup(EMGroup group) {
        // The description is parsed as JSON and "silent" must equal 1. A missing key reads as 0
        // and non-JSON text gives false, so {"silent":1} gives true and "hello" gives false.
        if (group == null) {
            return false;
        }
        String desc = group.getDescription();
        if (TextUtils.isEmpty(desc)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(desc);
            int silent = json.optInt("silent");
            return silent == 1;
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * 是否展示加群二维码
     */
    public static boolean isQrCodeShown(EMGroup group) {
        // Same description parsing as isSilentGroup, using the "showQRCode" key.
        if (group == null) {
            return false;
        }
        String desc = group.getDescription();
        if (TextUtils.isEmpty(desc)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(desc);
            return json.optInt("showQRCode") == 1;
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * 是否需要验证
     */
    public static boolean isVerifyRequired(EMGroup group) {
        // Same description parsing, using the "needVerify" key.
        if (group == null) {
            return false;
        }
        String desc = group.getDescription();
        if (TextUtils.isEmpty(desc)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(desc);
            return json.optInt("needVerify") == 1;
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * 返回群组实体类
     *
     * @param groupId 群组ID
     */
    public static EMGroup getGroup(String groupId) {
        // Reads the SDK's local copy, which may be null, and passes it to GroupCache either way.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        GroupCache.getInstance().put(group);
        return group;
    }

    public static GroupInfo getGroupInfo(String groupId) {
        // A null or empty id returns null without consulting GroupCache.
        return TextUtils.isEmpty(groupId) ? null : GroupCache.getInstance().getGroupInfo(groupId);
    }

    /**
     * Updates GroupCache, and then the persisted member list and affiliations count when the
     * member cache exists.
     */
    public static void cacheGroup(EMGroup group) {
        if (group == null) {
            return;
        }
        GroupCache.getInstance().put(group);
        // groupHelpCache is set only by init. Before that, only GroupCache is updated.
        if (groupHelpCache != null) {
            ChatGroupHelp help = new ChatGroupHelp();
            help.setId(group.getGroupId());
            help.setListMember(group.getMembers());
            help.setMembersSize(group.getAffiliationsCount());
            groupHelpCache.save(help);
        }
    }

    /**
     * 根据groupId 判断用户 userId 是否属于群成员
     */
    public static EMGroup isGroupMember(final String groupId, final String userId) {
        // Returns the group when the user is in its member list, or when no member list is
        // available from either source. Returns null for an empty id, a group unknown locally, or
        // a non-member.
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group == null) {
            return null;
        }
        List<String> data = group.getMembers();
        // The persisted list is consulted only when the SDK's list is null or empty.
        if ((data == null || data.isEmpty()) && groupHelpCache != null) {
            ChatGroupHelp help = groupHelpCache.query(groupId);
            if (help != null) {
                data = help.getListMember();
            }
        }

        if (data == null || data.isEmpty()) {
            return group;
        }

        for (String member : data) {
            if (StringUtils.isEqual(member, userId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * 从服务器获取群组信息(过程须在子线程)
     *
     * @param groupId 群ID
     */
    public static EMGroup fetchGroup(String groupId) throws HyphenateException {
        return fetchGroupFromServer(groupId, false);
    }

    /**
     * A server error while fetching the group is caught and gives null, but errors from fetching
     * members propagate to the caller. The member results are not kept here, and the group is
     * marked loaded only after every page succeeds.
     */
    public static EMGroup fetchGroupFromServer(String groupId, boolean withAllMembers) throws HyphenateException {
        EMGroup group = null;
        try {
            group = EMClient.getInstance().groupManager().getGroupFromServer(groupId, false);
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        if (group == null) {
            return null;
        }
        int memberCount = group.getMemberCount();
        if (withAllMembers ||
                !GroupMemberCache.getInstance().isLoaded(groupId) ||
                group.getMembers().isEmpty() && memberCount > 1) {
            EMCursorResult<String> result = null;
            // Pages of 1000 members, with each request using the previous cursor. For 2500
            // members, i runs from 0 to 2, giving 3 requests; for 0 or 1 members,
            // (memberCount-1)/1000 is 0, giving one request.
            for (int i = 0; i <= (memberCount - 1) / 1000; i++) {
                result = EMClient.getInstance().groupManager().fetchGroupMembers(groupId, result == null ? null : result.getCursor(), 1000);
            }
            GroupMemberCache.getInstance().markLoaded(groupId);
        }
        return group;
    }

    public static void fetchGroupAsync(String groupId, boolean withAllMembers, TaskCallback callback) {
        // Runs fetchGroupFromServer in a task on the shared executor and reports to the callback.
        new FetchGroupTask(groupId, withAllMembers, callback).executeOnExecutor(executor);
    }

    /**
     * 删除过期的会话
     */
    public static void deleteExpiredConversations() {
        List<ConversationInfo> infos = null;
        try {
            // Any load failure leaves infos null and ends the cleanup.
            infos = ConversationInfoLoader.loadConversations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (infos == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        // 60 days in milliseconds, 5,184,000,000. The first factor is a long so the product does
        // not overflow int.
        long maxOutdated = 60L * 24 * 60 * 60 * 1000;
        for (ConversationInfo info : infos) {
            EMMessage lastMsg = info.getLastMessage();
            // Conversations with no last message or a non-positive timestamp are kept. The true
            // argument also deletes their stored messages.
            if (lastMsg != null && lastMsg.getMsgTime() > 0 && now - lastMsg.getMsgTime() > maxOutdated) {
                EMClient.getInstance().chatManager().deleteConversation(info.getConversationId(), true);
            }
        }
    }

    /**
     * 判断该群是否存在
     */
    public boolean existsGroup(String groupId) {
        try {
            // A missing group and a HyphenateException both give false.
            return fetchGroup(groupId) != null;
        } catch (HyphenateException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void markMessageRead(EMMessage message) {
        message.setUnread(false);
        // Marks the message read with status CREATE and saves it locally; saveMessage does not
        // send it.
        message.setStatus(EMMessage.Status.CREATE);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    /**
     * 在本地保存一条提示消息
     */
    public static void sendTipMessage(ChatMessageTip tipMessage, String to, EMMessage.ChatType chatType) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // A single-space body; the tip is carried as JSON in the "chatMessageTip" attribute. If
        // that JSON fails, the message is still saved without the attribute.
        EMTextMessageBody txtBody = new EMTextMessageBody(" ");
        try {
            message.setAttribute("chatMessageTip", new JSONObject(GsonUtils.getInstance().toJson(tipMessage)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.addBody(txtBody);
        message.setTo(to);
        message.setChatType(chatType);
        message.setMsgTime(System.currentTimeMillis());
        markMessageRead(message);
    }
}
