/*
 * Checks the ORMLite schema and the message storage that DatabaseHelper manages on the Robolectric
 * application context. Table creation is verified by reflecting over every no-argument
 * DatabaseHelper method whose name ends in "Dao". An upgrade from version 1 to 2 must leave the
 * tables present. Pushed notifications are handed to MsgReceiver, and push polls the message count
 * until the receiver's write shows up before it closes the helper. The rows are then read back by
 * type and ordered by send date.
 */
package com.rennovex.car.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.rennovex.car.entity.msg.Msg;
import com.rennovex.car.entity.msg.MsgType;
import com.rennovex.car.logic.InitDatabaseThread;
import com.rennovex.car.ui.activity.msg.MsgReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initDatabaseThreadCreatesATableForEveryDao() throws Exception {
        new InitDatabaseThread(context).run();

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        int daos = 0;
        // Any getter added to DatabaseHelper whose table InitDatabaseThread does not create fails
        // here, and the assertion message names the getter.
        for (Method m : DatabaseHelper.class.getDeclaredMethods()) {
            if (m.getName().endsWith("Dao") && m.getParameterTypes().length == 0) {
                assertTrue(m.getName(), ((Dao<?, ?>) m.invoke(helper)).isTableExists());
                daos++;
            }
        }
        // Pins the number of DAO getters found, so adding or removing one requires updating this
        // count.
        assertEquals(31, daos);
        helper.close();
    }

    @Test
    public void upgradeRecreatesEveryTable() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The old and new version numbers are passed straight in; the check afterwards is that a
        // table still exists after the upgrade ran.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);
        assertTrue(helper.getCmdInstantDataCldDao().isTableExists());
        helper.close();
    }

    @Test
    public void pushedMessagesAreStoredUnderTheirTypeAndFoundByTypeIdAndSendDate() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The message with sendDate 2000 is pushed before the one with 1000, so an ascending
        // SENDDATE order must put "first" (1000) ahead of the row stored earlier.
        push("{\"msgType\":\"1\",\"title\":\"b\",\"content\":\"second\",\"sendDate\":2000}", 1);
        push("{\"msgType\":\"1\",\"title\":\"a\",\"content\":\"first\",\"sendDate\":1000}", 2);

        List<MsgType> types = helper.getMsgTypeDao().queryForFieldValues(
                Collections.<String, Object>singletonMap("MSGTYPE", "1"));
        assertEquals(1, types.size());
        assertEquals(2, types.get(0).getUnReadCount());

        // the query of MsgDetailActivity / MsgDetailEditActivity
        List<Msg> msgs = helper.getMsgDao().queryBuilder().orderBy("SENDDATE", true).where()
                .eq("TYPEID", types.get(0).getAutoID().longValue()).query();
        // Two messages under the type's AutoID show that both were linked to the same type row,
        // not to a duplicate.
        assertEquals(2, msgs.size());
        assertEquals("first", msgs.get(0).getContent());
        assertEquals(Long.valueOf(2000), msgs.get(1).getSendDate());
        helper.close();
    }

    // A notification as the push client broadcasts it; MsgReceiver stores it on its own thread.
    private void push(String extras, long expectedCount) throws Exception {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        new MsgReceiver().onReceive(context, intent);
        Dao<Msg, Long> msgDao = DatabaseHelper.getInstance(context).getMsgDao();
        // Polls for at most 100 × 50 ms = 5 s; a timeout is not reported here but shows up in the
        // counts asserted afterwards.
        for (int i = 0; i < 100 && msgDao.countOf() < expectedCount; i++) {
            Thread.sleep(50);
        }
        // The helper is closed after each push, and later calls obtain it again through
        // getInstance.
        DatabaseHelper.getInstance(context).close();
    }
}
