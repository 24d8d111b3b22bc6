/*
 * Tests pushed messages end to end: each test launches the app with a car, then feeds hand-built
 * JSON extras through JPushInterface.sendNotification as received or opened broadcasts. It then
 * checks the home banner and unread count, the per-type and per-message lists, read flags and
 * deletions, against the local message tables.
 */
package com.rennovex.car.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennovex.car.Accounts;
import com.rennovex.car.R;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.ui.MainActivity;
import com.rennovex.car.ui.activity.msg.MsgActivity;
import com.rennovex.car.ui.activity.msg.MsgDetailActivity;
import com.rennovex.car.ui.activity.msg.MsgDetailEditActivity;
import com.rennovex.car.ui.activity.msg.MsgEditActivity;
import com.rennovex.stub.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.SQLException;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Pushed messages from the launcher: stored by type, the banner, the notification, the lists and their deletions. */
@RunWith(RobolectricTestRunner.class)
public class MsgJobsTest {

    /**
     * The application context that receives the push broadcasts and owns the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.up();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.down();
    }

    @Test
    public void pushedMessageIsStoredShownOnMainAndOpenedFromItsNotification() throws Exception {
        MainActivity main = Accounts.launchWithCar("粤A12345", "OBD201500001");
        String extras = message("2", "保养提醒", "您的爱车已行驶5000公里，请及时保养", 1700000000000L);
        // A received broadcast stores the message and updates the home screen.
        JPushInterface.sendNotification(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras);
        TextView banner = main.findViewById(R.id.main_msg_tv);
        // The banner shows the title in brackets, a space, then the content.
        AppHost.waitFor(() -> banner.getText().toString().equals("【保养提醒】 您的爱车已行驶5000公里，请及时保养"));
        assertEquals("1", ((TextView) main.findViewById(R.id.main_msg_count_tv)).getText().toString());
        MsgType type = types().get(0);
        assertEquals("2", type.getMsgType());
        // A new type is stored with status 1, unread.
        assertEquals(1, type.getMsgStatus());

        // the user opens the notification
        JPushInterface.sendNotification(app, JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        MsgDetailActivity detail = AppHost.next(MsgDetailActivity.class);
        assertTrue(AppHost.screen(detail).contains("您的爱车已行驶5000公里，请及时保养"));
        // Opening the notification shows the detail and sets the type's status to 0.
        assertEquals(0, types().get(0).getMsgStatus());
        AppHost.returnTo(main);
        // Back on the home screen, the banner is cleared once nothing is unread.
        assertEquals("", banner.getText().toString());
    }

    @Test
    public void messageListShowsUnreadTypesAndItsDetailMarksReadAndDeletesChosenMessages() throws Exception {
        MainActivity main = pushed(message("2", "保养提醒", "机油该换了", 1700000000000L),
                message("2", "保养提醒", "空气滤清器该换了", 1700000100000L), message("3", "系统通知", "新版本已发布", 1700000200000L));
        main.findViewById(R.id.main_msg_iv).performClick();
        MsgActivity types = AppHost.next(MsgActivity.class);
        ListView typeList = types.findViewById(R.id.msg_lv);
        // one row a type, newest first, each with its latest message
        String shown = AppHost.screen(types);
        // Type 3 was sent last, so it leads; type 2's row shows only its latest message.
        assertTrue(shown, shown.indexOf("新版本已发布") < shown.indexOf("空气滤清器该换了") && !shown.contains("机油该换了"));
        // Both types start unread.
        assertEquals(R.drawable.msg_unread_icn, flag(typeList, 0));
        assertEquals(R.drawable.msg_unread_icn, flag(typeList, 1));

        // Row 1 is type 2, the older of the two types.
        typeList.performItemClick(typeList.getChildAt(1), 1, 1);
        MsgDetailActivity detail = AppHost.next(MsgDetailActivity.class);
        shown = AppHost.screen(detail);
        // The detail lists only that type's messages, oldest first.
        assertTrue(shown, shown.indexOf("机油该换了") < shown.indexOf("空气滤清器该换了") && !shown.contains("新版本已发布"));
        AppHost.returnTo(types);
        // The list redraws after returning, so the flag is polled until it reads as read.
        AppHost.waitFor(() -> flag(typeList, 1) == R.drawable.msg_read_icon);

        detail.findViewById(R.id.btn_topbar_right).performClick();
        MsgDetailEditActivity edit = AppHost.next(MsgDetailEditActivity.class);
        ListView msgList = edit.findViewById(R.id.msg_detail_edit_lv);
        // Row 0 is the oldest message, the one about engine oil.
        msgList.performItemClick(msgList.getChildAt(0), 0, 0);
        edit.findViewById(R.id.msg_detail_edit_bottom_del_btn).performClick();
        assertEquals("删除消息成功！", ShadowToast.getTextOfLatestToast());
        AppHost.returnTo(detail);
        // The detail reloads without the deleted message while the other one stays.
        AppHost.waitFor(() -> !AppHost.screen(detail).contains("机油该换了"));
        assertTrue(AppHost.screen(detail).contains("空气滤清器该换了"));
    }

    @Test
    public void msgEditDeletesTheChosenTypesWithTheirMessages() throws Exception {
        MainActivity main = pushed(message("2", "保养提醒", "机油该换了", 1700000000000L), message("3", "系统通知", "新版本已发布", 1700000200000L));
        main.findViewById(R.id.main_msg_iv).performClick();
        MsgActivity types = AppHost.next(MsgActivity.class);
        types.findViewById(R.id.btn_topbar_right).performClick();
        MsgEditActivity edit = AppHost.next(MsgEditActivity.class);
        ListView typeList = edit.findViewById(R.id.msg_edit_lv);
        // Row 0 is type 3, the newest, so deleting it also removes its message.
        typeList.performItemClick(typeList.getChildAt(0), 0, 0);
        edit.findViewById(R.id.msg_edit_bottom_del_btn).performClick();
        assertEquals("删除消息成功！", ShadowToast.getTextOfLatestToast());

        AppHost.returnTo(types);
        AppHost.waitFor(() -> !AppHost.screen(types).contains("新版本已发布"));
        assertTrue(AppHost.screen(types).contains("机油该换了"));
        // Only the type 2 message is left in the table.
        assertEquals(1, DatabaseHelper.getInstance(app).getMsgDao().countOf());
    }

    /** The app from its launcher, and the messages pushed to it, all in MainActivity's banner count. */
    private MainActivity pushed(String... messages) throws Exception {
        MainActivity main = Accounts.launchWithCar("粤A12345", "OBD201500001");
        TextView count = main.findViewById(R.id.main_msg_count_tv);
        for (int i = 0; i < messages.length; i++) {
            JPushInterface.sendNotification(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, messages[i]);
            String stored = String.valueOf(i + 1);
            // Waiting for the count after each push keeps the pushes in order and makes the final
            // count equal the number sent; stored is a fresh final copy for the lambda.
            AppHost.waitFor(() -> count.getText().toString().equals(stored));
        }
        return main;
    }

    private static int flag(ListView list, int row) {
        // The shadow reports which drawable resource the flag image was created from.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.msg_flag_btn)).getDrawable()).getCreatedFromResId();
    }

    private static String message(String type, String title, String content, long sendDate) {
        // Built by concatenation with no escaping, so the texts must not contain quotes or
        // backslashes.
        return "{\"msgType\":\"" + type + "\",\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"senderName\":\"系统\",\"sendNumber\":\"10000\",\"sendDate\":" + sendDate + "}";
    }

    private List<MsgType> types() throws SQLException {
        // Every stored type row, in the order the table returns them.
        return DatabaseHelper.getInstance(app).getMsgTypeDao().queryForAll();
    }

}
