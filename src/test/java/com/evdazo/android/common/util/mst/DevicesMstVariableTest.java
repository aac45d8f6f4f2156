package com.evdazo.android.common.util.mst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;
import com.evdazo.android.common.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MST named variables are stored in the MST variable repository and served by the MST variable content provider. */
@RunWith(RobolectricTestRunner.class)
public class DevicesMstVariableTest {

    /** One name of the MST_* / APP_DATA* ranges, read and written as the engine does for a registered range. */
    public static class RangeAccess {
        final String name;

        RangeAccess(String name) {
            this.name = name;
        }

        public boolean get(MclVariant value) {
            return MstNamedVariableProvider.getInstance().getMstValue(name, value);
        }

        public boolean set(MclVariant value) {
            return MstNamedVariableProvider.getInstance().setMstValue(name, value);
        }
    }

    private static void register(String name) {
        MclEngineProxy.RegisterNamedVariable(name, new RangeAccess(name), "get", "set");
    }

    @Test
    public void variablesAreStoredInTheRepositoryAndServedByTheProvider() {
        register("MST_EMP_MESSAGE");
        register("APP_DATA_ROUTE");
        register("MST_SHARED_DATA_ROUTE");
        register("MST_NEVER_SET");

        assertTrue(MclEngineProxy.SetNamedVariable("MST_EMP_MESSAGE", "Call the dispatcher"));
        assertTrue(MclEngineProxy.SetNamedVariable("APP_DATA_ROUTE", "R12"));

        MstVariableRepository repository = MstVariableRepository.getInstance();
        assertEquals("Call the dispatcher", repository.get(MstVariableRepository.MST_EMP_MESSAGE));
        assertEquals("R12", repository.get("MST_SHARED_DATA_ROUTE"));
        assertNull(repository.get("APP_DATA_ROUTE"));

        // read back through the provider, by the engine and by the screens
        assertEquals("R12", MclEngineProxy.GetNamedVariable("MST_SHARED_DATA_ROUTE"));
        assertEquals("R12", MclEngineProxy.GetNamedVariable("APP_DATA_ROUTE"));
        repository.put(MstVariableRepository.MST_EMP_LAST_CONTACT, "20261211013000");
        assertEquals("20261211013000",
                MstUtils.getMstVariableFromContentProvider(RuntimeEnvironment.getApplication(), "MST_EMP_LAST_CONTACT"));

        // an unknown variable has no row: the engine gets no value
        assertNull(MclEngineProxy.GetNamedVariable("MST_NEVER_SET"));
        assertNull(MstUtils.getMstVariableFromContentProvider(RuntimeEnvironment.getApplication(), "MST_NEVER_SET"));
    }

    @Test
    public void platformIconFollowsTheLastContactAndTheStatusTheEngineSets() {
        register("MST_EMP_STATUS");
        assertEquals(R.drawable.ic_mobility_platform_last_contact_less_15_min, MstUtils.getPlatformIcon(15, false));
        assertTrue(MclEngineProxy.SetNamedVariable("MST_EMP_STATUS", "3"));
        assertEquals(R.drawable.ic_mobility_platform_last_contact_over_15_min_orange, MstUtils.getPlatformIcon(16, false));
        assertTrue(MclEngineProxy.SetNamedVariable("MST_EMP_STATUS", "4"));
        assertEquals(R.drawable.ic_mobility_platform_last_contact_over_15_min_red, MstUtils.getPlatformIcon(16, false));
        assertEquals(R.drawable.ic_mobility_platform_last_contact_over_15_min_red_white, MstUtils.getPlatformIcon(60, true));
    }
}
