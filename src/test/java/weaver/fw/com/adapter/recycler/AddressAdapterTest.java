/*
 * Drives AddressAdapter through clickNode on hand-built Node trees and checks the row list it
 * keeps. Opening a department puts its children after it, and closing it takes its whole open
 * subtree away. In selected mode a tap toggles a person in HrmManager's selection, within the
 * limit given to the constructor. Persons are hung under departments with Node.addChild, so the
 * adapter finds them among the children. The selection lives in HrmManager, not in the adapter, so
 * setUp clears it before each test.
 */
package weaver.fw.com.adapter.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.util.LanguageUtil;

/** The organisation tree list: departments open and close in place; in selected mode a tap picks within the limit. */
@RunWith(RobolectricTestRunner.class)
public class AddressAdapterTest {
    private Activity activity;
    /**
     * Last count handed to the selection listener; -1 shows the listener has not run yet.
     */
    private int lastCount = -1;

    @Before
    public void setUp() {
        // An activity taken through create, start and resume serves as the adapter's context, and
        // the toasts shown through it are read with ShadowToast.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops what HrmManager still holds as selected, so a pick left by another test can
        // neither count against the limit nor show in getData here.
        HrmManager.getManager().clearSelectedAll();
    }

    /**
     * Makes a leaf person whose id also serves as its name, and hangs it under dept, so the
     * adapter meets it as one of the department's children.
     */
    private static PersonNode person(String id, Node dept) {
        PersonNode person = new PersonNode();
        person.id = id;
        person.name = id;
        person.isLeaf = true;
        dept.addChild(person);
        return person;
    }

    @Test
    public void aDepartmentOpensWithItsPeopleAndSubDepartmentsAndClosesAgain() {
        Node sales = new Node();
        sales.id = "d2";
        Node north = new Node();
        north.id = "d3";
        PersonNode bob = person("1002", sales);
        sales.addChild(north);
        person("u1004", north);
        List<Node> rows = new ArrayList<>();
        rows.add(sales);
        // Compared with the second test, the fifth argument false leaves selected mode off and no
        // count listener is given; nothing listens at the server address's port.
        AddressAdapter adapter = new AddressAdapter(activity, rows, "http://127.0.0.1:9/emp", "Head Office",
                false, false, "c1", true, null, 500, false);

        // Opening sales at row 0 puts its two children after it in the order they were added: bob
        // at row 1 (view type 1, a person), then north at row 2 (view type 0, a department), so 1
        // + 2 = 3 rows.
        adapter.clickNode(sales, 0, false);
        assertEquals(3, adapter.getItemCount());
        assertSame(bob, adapter.getDatas().get(1));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals(0, adapter.getItemViewType(2));

        // north is at row 2; opening it adds its one person after it, so 3 + 1 = 4.
        adapter.clickNode(north, 2, false);
        assertEquals(4, adapter.getItemCount());
        // Closing sales removes all three rows under it, north's person included, which leaves 1.
        adapter.clickNode(sales, 0, false);
        assertEquals(1, adapter.getItemCount());
        assertFalse(sales.isExpand);
        // north keeps its state: opening sales again shows its person too
        adapter.clickNode(sales, 0, false);
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void inSelectedModeATapPicksOrDropsWithinTheLimit() {
        Node dept = new Node();
        dept.id = "d1";
        PersonNode alice = person("1001", dept);
        PersonNode bob = person("1002", dept);
        List<Node> rows = new ArrayList<Node>(dept.children);
        AddressAdapter adapter = new AddressAdapter(activity, rows, "http://127.0.0.1:9/emp", "Head Office",
                true, false, "c1", true, count -> lastCount = count, 1, false);

        adapter.clickNode(alice, 0, false);
        assertTrue(alice.isChecked);
        assertSame(alice, HrmManager.getManager().getData().get("1001"));
        assertEquals(1, lastCount);

        adapter.clickNode(bob, 1, false);
        assertFalse(bob.isChecked);
        assertEquals(LanguageUtil.getText(RuntimeEnvironment.getApplication(), "over_max"), ShadowToast.getTextOfLatestToast());

        adapter.clickNode(alice, 0, false);
        assertFalse(alice.isChecked);
        assertTrue(HrmManager.getManager().getData().isEmpty());
        assertEquals(0, lastCount);
    }
}
