/*
 * Robolectric checks of the company chooser, the theme chooser and the screen that shows more
 * contacts. Before each screen is built, the test writes the lists it reads through ObjectToFile,
 * then checks what the screen shows, saves and returns.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import weaver.fw.com.bean.TenantBean;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.fragment.ShowMoreContactsFragment;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

/** The company and theme screens that the "me" page and the contacts open. */
@RunWith(RobolectricTestRunner.class)
public class CompanyScreensTest {

    /**
     * Uses the name as both the tenant name and the corp id, and sets the main flag directly on
     * the field.
     */
    private static Tenantlist company(String name, boolean main) {
        Tenantlist t = new Tenantlist();
        t.setTenantName(name);
        t.setCorpId(name);
        t.isMainCompany = main;
        return t;
    }

    @Test
    public void choosingACompanyMakesItTheMainOne() {
        List<Tenantlist> list = new ArrayList<Tenantlist>();
        list.add(company("Head Office", true));
        list.add(company("Branch", false));
        // Written under "company_list" before the activity is built, so the screen reads these two
        // companies.
        ObjectToFile.writeObject(RuntimeEnvironment.getApplication(), list, "company_list", "");
        ChangeCompanyActivity activity = Robolectric.buildActivity(ChangeCompanyActivity.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.lv_company);
        // The main company's row carries the suffix " (main)".
        assertEquals("Head Office (main)", listView.getAdapter().getItem(0));
        // Clicks position 1, which is "Branch". No row view is passed.
        listView.performItemClick(null, 1, 1);
        // The list is read back from the file, which shows the choice was saved there.
        List<Tenantlist> saved = (List<Tenantlist>) ObjectToFile.readObject(activity, "company_list", "");
        // After the choice, exactly the chosen company is main: Branch becomes main and Head
        // Office no longer is.
        assertTrue(saved.get(1).isMainCompany && !saved.get(0).isMainCompany);
        // The screen returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void choosingAThemeKeepsItsId() {
        TenantBean tenant = new TenantBean();
        for (String id : new String[]{"t1", "t2"}) {
            HashMap<String, String> theme = new HashMap<String, String>();
            theme.put("id", id);
            theme.put("name", "Theme " + id);
            tenant.mThemeList.add(theme);
        }
        List<TenantBean> list = new ArrayList<TenantBean>();
        list.add(tenant);
        // The theme screen reads its tenants from the "ChangeThemeTenantList" file, which holds
        // one tenant with themes t1 and t2.
        ObjectToFile.writeObject(RuntimeEnvironment.getApplication(), list, "ChangeThemeTenantList", "");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // enter starts the screen from a plain host. The started intent is then used to build the
        // screen.
        LinearLayoutRecyclerActivity.enter(host, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        LinearLayoutRecyclerActivity activity = Robolectric.buildActivity(LinearLayoutRecyclerActivity.class, intent).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_theme);
        // Measuring and laying out at 1000×1000 makes the RecyclerView create its row views.
        // Without this, getChildAt would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 1000);
        // Child 1 is the second theme, t2.
        TextView second = (TextView) recycler.getChildAt(1);
        assertEquals("Theme t2", second.getText().toString());
        second.performClick();
        // The chosen id is stored under current_theme_id in platform_settings, and the screen then
        // finishes.
        assertEquals("t2", activity.getSharedPreferences("platform_settings", Activity.MODE_PRIVATE).getString("current_theme_id", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherCompaniesShowTheirListFragment() {
        ShowMoreHrmActivity activity = Robolectric.buildActivity(ShowMoreHrmActivity.class).setup().get();
        // The screen puts a ShowMoreContactsFragment into its fl_show_more_hrm container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_show_more_hrm) instanceof ShowMoreContactsFragment);
    }
}
