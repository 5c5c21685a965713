/*
 * Shows two lists of people for one must-reach message: those who confirmed it and those who have
 * not. The screen first draws both lists empty. It then asks the server over XMPP for the
 * confirmation detail of the id passed as Service_ding_msg_id, parses the JSON reply with Gson and
 * redraws on the UI thread. Names come from the IM user-info cache. While open, the screen listens
 * on the IM event bus and redraws from the last detail whenever user info arrives, so ids shown in
 * place of names fill in later.
 */
package weaver.fw.com;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.base.PBaseActivity;
import com.google.gson.Gson;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.zalmevel.platform.bean.BiDaInfo;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.rong.imlib.model.UserInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 必达消息的确认详情：已确认和未确认的人员
 */
public class DingSureDetailActivity extends PBaseActivity {
    private TextView confirmedTitle;
    private TextView unconfirmedTitle;
    private ListView confirmedList;
    private ListView unconfirmedList;
    /** The confirmations shown. */
    private BiDaInfo shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_sure_detail);
        TextView title = (TextView) findViewById(R.id.ding_sure_title);
        title.setText(LanguageUtil.getText(this, "ding_sure_detail"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        confirmedTitle = (TextView) findViewById(R.id.ding_confirmed_title);
        unconfirmedTitle = (TextView) findViewById(R.id.ding_unconfirmed_title);
        confirmedList = (ListView) findViewById(R.id.ding_confirmed_list);
        unconfirmedList = (ListView) findViewById(R.id.ding_unconfirmed_list);
        // names that arrive later come as UserInfo events (onEventMainThread); unregistered in onDestroy
        RongContext.getInstance().getEventBus().register(this);
        // Draws both lists with zero counts at once, so the titles read "(0)" until the reply
        // arrives.
        showUsers(null);
        loadData(getIntent().getStringExtra("Service_ding_msg_id"));
    }

    private void loadData(String dingId) {
        // With no id, nothing is requested and the empty lists stay.
        if (dingId == null || dingId.length() == 0) {
            return;
        }
        HashMap<String, String> requestIds = new HashMap<String, String>();
        requestIds.put("method", "getDingConfirmDetail");
        requestIds.put("dingId", dingId);
        XmppClient.getInstance().getMessageNewReadCountFromOpenFire(new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String s, Object o) {
                // Runs on the callback's thread. The reply object is cast to a JSONObject and
                // mapped onto BiDaInfo by field name. The result is then posted to the UI thread,
                // because views may only be touched there.
                final BiDaInfo confirmInfo = new Gson().fromJson(((JSONObject) o).toString(), BiDaInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUsers(confirmInfo);
                    }
                });
            }

            @Override
            public void onFailed(String s, Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure a long toast shows and the screen closes, so an empty detail
                        // is never left on screen.
                        Toast.makeText(DingSureDetailActivity.this, LanguageUtil.getText(DingSureDetailActivity.this, "request_failed"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            }
        }, requestIds, IQ.Type.GET);
    }

    /** A user's name arrived: the lists show it. */
    public void onEventMainThread(UserInfo event) {
        // Redraws from the last detail so any newly cached name replaces its id. Before a reply
        // arrives this redraws the empty lists.
        showUsers(shown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate, so the bus keeps no reference to the closed
        // screen.
        RongContext.getInstance().getEventBus().unregister(this);
    }

    private void showUsers(BiDaInfo confirmInfo) {
        // Stored so a later user-info event can redraw the same detail.
        shown = confirmInfo;
        List<String> confirmed = getUserNames(confirmInfo == null ? null : confirmInfo.getConfirmUserIds());
        List<String> unconfirmed = getUserNames(confirmInfo == null ? null : confirmInfo.getUnConfirmUserIds());
        // The titles carry the counts, e.g. three confirmed ids give the confirmed text followed
        // by "(3)".
        confirmedTitle.setText(LanguageUtil.getText(this, "confirmed") + "(" + confirmed.size() + ")");
        unconfirmedTitle.setText(LanguageUtil.getText(this, "unconfirmed") + "(" + unconfirmed.size() + ")");
        confirmedList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, confirmed));
        unconfirmedList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, unconfirmed));
    }

    /**
     * 人员id列表形如"[a, b]"，按缓存的用户信息显示姓名，没有缓存时显示id
     */
    private List<String> getUserNames(String ids) {
        List<String> names = new ArrayList<String>();
        // Strings shorter than two characters cannot hold the brackets, so they yield no names.
        if (ids == null || ids.length() < 2) {
            return names;
        }
        // Drops the first and last characters and every space, e.g. "[u1, u2]" becomes "u1,u2" and
        // then the ids u1 and u2. "[]" gives an empty string and no names.
        String idString = ids.substring(1, ids.length() - 1).replace(" ", "");
        if (idString.length() == 0) {
            return names;
        }
        SharedPreferences sharedPreferences = RongContext.getInstance().sharedPreferences;
        // The ryudid value is appended after a "|" to each id to form the cache key, e.g. id u1
        // with ryudid c becomes "u1|c".
        String channelid = sharedPreferences.getString("ryudid", "");
        for (String id : idString.split(",")) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(id + "|" + channelid);
            // An id whose info or name is not cached yet shows as the bare id.
            names.add(userInfo != null && userInfo.getName() != null ? userInfo.getName() : id);
        }
        return names;
    }
}
