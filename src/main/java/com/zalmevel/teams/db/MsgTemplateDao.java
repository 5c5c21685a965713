package com.zalmevel.teams.db;

import java.util.List;

/**
 * Read and write access to i18n_template rows, keyed by the template key.
 */
public interface MsgTemplateDao {
    void insertTemplates(List<MsgTemplateEntity> list);

    void truncateTable();

    List<MsgTemplateEntity> getAllTemplates();

    MsgTemplateEntity loadTemplateByKey(String id);
}
