/*
 * Saves a user and a therapy record with every column filled, then reads both back from the
 * database and compares each public field by reflection. Clearing the DAO session's identity
 * scopes between writing and reading makes the reads build new objects from the stored rows.
 */
package com.daltalix.tenstherapy.data;

import static org.junit.Assert.assertEquals;

import com.daltalix.tenstherapy.device.LocalDataStore;
import com.daltalix.tenstherapy.modle.TherapyInfo;
import com.daltalix.tenstherapy.modle.UserInfo;
import com.daltalix.tenstherapy.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** The app's greenDAO database, opened by MyApp through AppState, keeps every column. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {

    @Test
    public void userAndTherapyComeBackWithEveryColumn() throws Exception {
        UserInfo user = new UserInfo(7, 42, "2026-01-02", "angel", 1, "card", "Ann", 165.5f, 30, "1996-03-04",
                3, "555", "ann@example.com", "secret", "http://localhost/h.png", "2026-01-01", "secret", 2,
                "2026-09-01", "2025-12-01", true);
        TherapyInfo therapy = new TherapyInfo(1000L, 2000L, 0, 42, 1, 2, 3, 4, 5);
        LocalDataStore store = LocalDataStore.getInstance();
        store.saveUser(user);
        store.saveTherapyInfo(therapy);
        // Without this, greenDAO's identity scope could return the cached objects that were saved,
        // and the comparison would prove nothing.
        AppState.getInstance().getDaoSession().clearAllIdentityScopes();

        assertSameColumns(user, store.getUser(42));
        // History is read after switching to the saved user, whose id 42 the therapy record also
        // carries.
        AppState.getInstance().switchUser(user);
        List<TherapyInfo> history = store.getTherapyHistory();
        assertEquals(1, history.size());
        assertSameColumns(therapy, history.get(0));
        // The same saved record is also counted as pending.
        assertEquals(1, store.getPendingTherapies().size());
    }

    private static void assertSameColumns(Object expected, Object actual) throws IllegalAccessException {
        // getFields returns public fields only, inherited ones included; each field's name becomes
        // the assertion message.
        for (Field field : expected.getClass().getFields()) {
            assertEquals(field.getName(), field.get(expected), field.get(actual));
        }
    }
}
