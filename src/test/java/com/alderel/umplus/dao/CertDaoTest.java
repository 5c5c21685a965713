/*
 * Checks AccountDao and CertDao against the app's database under Robolectric. The test checks that
 * the account added last becomes the login account, and that certificate rows are stored, updated,
 * looked up and deleted under an account name.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertDaoTest {

    @Test
    public void theLastLoggedInAccountIsTheLoginAccountAndCertificatesAreKeptPerAccount() {
        Context context = RuntimeEnvironment.getApplication();
        AccountDao accounts = new AccountDao(context);
        // This holds only while no earlier test in the process has left an account in the shared
        // database, which is why other tests delete theirs.
        assertNull(accounts.getLoginAccount());
        accounts.add(new Account("alice", "h1", 1, 1, "Alice", "id1", "", 0, "", "t1"));
        accounts.add(new Account("bob", "h2", 1, 1, "Bob", "id2", "", 0, "", "t2"));
        assertEquals("bob", accounts.getLoginAccount().getName());
        assertEquals(2, accounts.count());

        CertDao certs = new CertDao(context);
        Cert cert = new Cert();
        cert.setEnvsn("req-1");
        cert.setCertsn("sn-1");
        cert.setStatus(Cert.STATUS_UPLOAD_PKCS10);
        certs.addCert(cert, "bob");
        cert.setStatus(Cert.STATUS_DOWNLOAD_CERT);
        // updateCert rewrites the row that addCert created, found through the same Cert object, so
        // the status read back below is the new one.
        certs.updateCert(cert, "bob");

        assertEquals(Cert.STATUS_DOWNLOAD_CERT, certs.getCertByEnvsn("req-1", "bob").getStatus());
        // The same envsn under another account finds nothing, because lookups are scoped to the
        // account name.
        assertNull(certs.getCertByEnvsn("req-1", "alice"));
        assertEquals(1, certs.getAllCerts("bob").size());
        certs.deleteCert(cert.getId());
        // After deleteCert the id no longer resolves, and getCertByID gives null rather than
        // throwing.
        assertNull(certs.getCertByID(cert.getId()));
    }
}
