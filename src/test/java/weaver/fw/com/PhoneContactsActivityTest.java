/*
 * Checks that the phone contacts screen, opened through its enter helper from a host activity,
 * still shows its title but has an empty list when the contacts permission is denied.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weaver.fw.com.weaverlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactsActivityTest {
    @Test
    public void withoutTheContactsPermissionTheListIsEmpty() {
        Activity contacts = Robolectric.buildActivity(Activity.class).setup().get();
        // enter is given a null second argument, and the Intent it starts is taken from the host's
        // shadow.
        PhoneContactsActivity.enter(contacts, null);
        Intent started = shadowOf(contacts).getNextStartedActivity();

        // The denial comes before the screen is built, so the screen's setup already finds the
        // permission missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContactsActivity activity = Robolectric.buildActivity(PhoneContactsActivity.class, started).setup().get();
        assertEquals("Phone contacts", ((TextView) activity.findViewById(R.id.phone_contacts_title)).getText().toString());
        // An adapter count of 0 means the list has no rows at all.
        assertEquals(0, ((ListView) activity.findViewById(R.id.phone_contacts_list)).getAdapter().getCount());
    }
}
