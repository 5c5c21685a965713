/*
 * Stores certificates per account in the cert table. Each record is kept as JSON beside its
 * account, envsn and certsn columns, and the autoincrement row id becomes the certificate's id.
 * Lookups by envsn or certsn are limited to one account and return the first match or null.
 */
package com.alderel.umplus.dao;

import android.content.Context;

import com.alderel.umplus.model.Cert;

import java.util.List;

/**
 * The certificates of each account on this device.
 */
public class CertDao {
    private final UmDbHelper db;

    public CertDao(Context context) {
        db = UmDbHelper.get(context);
    }

    /**
     * Adds the certificate for the account; the certificate gets its id.
     */
    public synchronized long addCert(Cert cert, String account) {
        // The row is inserted first, holding only the account, so the autoincrement id exists
        // before the JSON is written.
        long id = db.getWritableDatabase().insert("cert", null, UmDbHelper.values("account", account));
        // The id is set before serializing, so the stored JSON carries it too.
        cert.setId((int) id);
        db.getWritableDatabase().update("cert", UmDbHelper.values("envsn", cert.getEnvsn(), "certsn", cert.getCertsn(),
                "data", UmDbHelper.GSON.toJson(cert)), "id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    public synchronized void updateCert(Cert cert, String account) {
        // Rows are matched by the certificate's own id, so it needs one from addCert first; an id
        // with no row updates nothing.
        db.getWritableDatabase().update("cert", UmDbHelper.values("account", account, "envsn", cert.getEnvsn(),
                "certsn", cert.getCertsn(), "data", UmDbHelper.GSON.toJson(cert)), "id = ?",
                new String[]{String.valueOf(cert.getId())});
    }

    public synchronized void deleteCert(int id) {
        db.getWritableDatabase().delete("cert", "id = ?", new String[]{String.valueOf(id)});
    }

    public Cert getCertByID(int id) {
        return db.first("cert", "id = ?", new String[]{String.valueOf(id)}, Cert.class);
    }

    public Cert getCertByEnvsn(String envsn, String account) {
        return db.first("cert", "envsn = ? AND account = ?", new String[]{envsn, account}, Cert.class);
    }

    public Cert getCertByCertsn(String certsn, String account) {
        return db.first("cert", "certsn = ? AND account = ?", new String[]{certsn, account}, Cert.class);
    }

    public List<Cert> getAllCerts(String account) {
        return db.query("cert", "account = ?", new String[]{account}, Cert.class);
    }
}
