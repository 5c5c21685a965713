/*
 * Reads the stored company list and shows each name in a plain list, with the current main company
 * marked. A tap rewrites every entry's main flag so only the tapped one is main. The list is then
 * saved back under the same key, and the screen closes.
 */
package weaver.fw.com;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.weaverlibrary.R;

/**
 * Switches the main company of the user among the companies joined (the kept company_list): the
 * chosen one becomes the main company that the contacts and conversations show, and the screen
 * closes with RESULT_OK.
 */
public class ChangeCompanyActivity extends BaseActivity {
    /**
     * Read once in onCreate. List positions index it directly, so the names passed to the adapter
     * must stay in the same order.
     */
    private List<Tenantlist> companies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_company);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "change_company"));
        companies = readCompanies();
        List<String> names = new ArrayList<String>();
        for (Tenantlist company : companies) {
            // The main company gets a suffix, e.g. name "N" with a main_company text of "main"
            // shows as "N (main)".
            names.add(company.isMainCompany ? company.getTenantName() + " (" + LanguageUtil.getText(this, "main_company") + ")"
                    : company.getTenantName());
        }
        ListView listView = (ListView) findViewById(R.id.lv_company);
        TextView empty = (TextView) findViewById(R.id.tv_company_empty);
        empty.setText(LanguageUtil.getText(this, "no_company"));
        // The empty view shows the no_company text when the stored list is missing or empty.
        listView.setEmptyView(empty);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<Tenantlist> readCompanies() {
        try {
            // Anything other than a List, or any read error, gives an empty list, so the screen
            // still opens.
            Object list = ObjectToFile.readObject(this, "company_list", "");
            if (list instanceof List) {
                return (List<Tenantlist>) list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Tenantlist>();
    }

    private void choose(int position) {
        for (int i = 0; i < companies.size(); i++) {
            // Clears every other entry's flag as well, so at most one company is main afterwards.
            companies.get(i).isMainCompany = i == position;
        }
        // Saves the whole list back under company_list, the key it was read from.
        ObjectToFile.writeObject(this, companies, "company_list", "");
        DisplayToast(LanguageUtil.getText(this, "change_company_success"));
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
