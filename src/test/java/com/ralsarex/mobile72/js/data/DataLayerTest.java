/*
 * Checks the SQLite data access objects directly on a Robolectric database. An account goes
 * through insert, lookup by a bound userid, password update and delete. Groups show that a quoted
 * number compared with an integer column matches numerically.
 */
package com.ralsarex.mobile72.js.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralsarex.mobile72.js.AppTestRunner;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accountIsSavedFoundUpdatedAndDeleted() {
        AccountDaoImpl dao = new AccountDaoImpl(context);
        Account account = new Account();
        account.userid = 1003;
        account.username = "lijiazhang";
        // setPasswordsencode is called after every change to passwords, before insert or update,
        // so that getPasswords on the stored row returns the plain value.
        account.passwords = "123456";
        account.setPasswordsencode();
        // insert returns the new row id as a long; it is kept on the object to compare with the
        // stored copy.
        account.set_id((int) dao.insert(account));

        // The userid is bound as a string argument to the ? in each query.
        String[] byUser = {"1003"};
        assertTrue(dao.isExist("select * from account where userid = ?", byUser));
        Account stored = dao.rawQuery("select * from account where userid = ?", byUser).get(0);
        assertEquals(account.get_id(), stored.get_id());
        assertEquals("123456", stored.getPasswords());

        stored.passwords = "654321";
        stored.setPasswordsencode();
        dao.update(stored);
        assertEquals("654321", dao.get(stored.get_id()).getPasswords());

        dao.delete(stored.get_id());
        assertFalse(dao.isExist("select * from account where userid = ?", byUser));
        // After the delete, find returns no rows, so this account was the only one in the table.
        assertTrue(dao.find().isEmpty());
    }

    @Test
    public void quotedNumbersCompareAsNumbersOnIntegerColumns() {
        GroupDaoImpl dao = new GroupDaoImpl(context);
        // Three groups: account 7 with types 3 and 10, and account 8 with type 3.
        dao.insertList(Arrays.asList(group(7, 3), group(7, 10), group(8, 3)));

        // The quoted '3' on the integer groupType column is compared as the number 3, so only
        // account 7's type-3 group matches.
        List<Group> classGroups = dao.querygroup(7, "('3')");
        assertEquals(1, classGroups.size());
        assertEquals(3, classGroups.get(0).groupType);
        assertEquals(7, classGroups.get(0).accountId);
        // '9' likewise compares as 9, so only type 10 passes; a text comparison would put every
        // integer below the text and return none.
        assertEquals(1, dao.rawQuery("select * from groups where groupType >= '9'", null).size());
    }

    /**
     * Builds a group for the account and type, naming it "g" plus the type, for example "g10".
     */
    private static Group group(long accountId, int type) {
        Group group = new Group();
        group.accountId = accountId;
        group.groupType = type;
        group.groupName = "g" + type;
        return group;
    }
}
