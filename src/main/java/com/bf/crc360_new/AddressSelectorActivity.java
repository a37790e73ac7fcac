/*
 * Lets the user pick a province, city and county from three cascading spinners and returns the
 * chosen names to the caller as the activity result. The address data comes from address.json in
 * the cache directory when that file parses; otherwise it comes from a POST to the server, and the
 * reply is written to that file only after it parses. getDataList fills the province spinner. Each
 * selection listener then rebuilds the next spinner's adapter from the chosen entry's nested list.
 * The addr_province, addr_city and addr_county fields hold the current choice: the submit button
 * reads them, and each refill uses them to preselect a matching entry.
 */
package com.bf.crc360_new;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bf.crc360_new.bean.Adress;
import com.bf.crc360_new.bean.Province;
import com.bf.crc360_new.common.AppManager;
import com.bf.crc360_new.utils.CommonUtils;
import com.bf.crc360_new.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSelectorActivity extends Activity {
    private ImageView mBack;
    private Button mSubmit;

    private Spinner sp1 = null;
    private Spinner sp2 = null;
    private Spinner sp3 = null;

    private ProgressDialog dialog = null;

    /**
     * Names of the current selections, written only by the spinner listeners. Each stays null
     * until its spinner reports a selection, and a null name equals no entry, so preselection then
     * falls back to index 0.
     */
    String addr_province;
    String addr_city;
    String addr_county;
    /**
     * Id of the chosen county, taken from the "id" key of the third spinner's row. It is not put
     * into the returned Intent.
     */
    String county;

    /**
     * Province rows for the first spinner, each a map with "name" and "id" keys. getDataList
     * appends to it without clearing it first.
     */
    List<Map<String, Object>> dataList;
    List<Map<String, Object>> dataList3;
    SimpleAdapter adapter;
    SimpleAdapter adapter2;
    SimpleAdapter adapter3;

    /**
     * Created in findView and stopped in onDestroy. Only loadServer adds requests to it.
     */
    RequestQueue queue;
    // 地址json字符串
    String json;
    // 解析后的地址数据
    Adress adress;
    // 存储省市区列表
    List<Adress.RespondEntity.TreeEntity> P_List;
    List<Adress.RespondEntity.TreeEntity.CITYLISTEntity> C_List;
    List<Adress.RespondEntity.TreeEntity.CITYLISTEntity.AREALISTEntity> A_List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address_selector);
        AppManager.getInstance().addActivity(this);
        // findView already starts the address load before setListener runs. On a cache hit the
        // spinners are filled synchronously here, before the back and submit listeners exist.
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in findView, so requests it still holds are not dispatched after
        // the activity is destroyed.
        queue.stop();
    }

    private void init() {
        findView();
        progressLogic();
        setListener();
    }

    private void findView() {
        queue = Volley.newRequestQueue(AddressSelectorActivity.this);
        mBack = (ImageView) findViewById(R.id.tv_activity_add_address);
        mSubmit = (Button) findViewById(R.id.btn_select_address);
        sp1 = (Spinner) findViewById(R.id.spinner1);
        sp2 = (Spinner) findViewById(R.id.spinner2);
        sp3 = (Spinner) findViewById(R.id.spinner3);
        dataList = new ArrayList<>();
        dataList3 = new ArrayList<>();
        dialog = new ProgressDialog(this);
        getAdressData();
    }

    private void progressLogic() {

    }

    private void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Closes through AppManager, which registered this activity in onCreate; no
              // setResult call is made on this path.
              AppManager.getInstance().finishActivity(AddressSelectorActivity.this);
            }
        });

        // 提交返回值
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the three names under the keys "province", "area" and "county", which
                // are the same strings as the constants at the end of the class. "area" carries
                // the city name, and a name is null if its spinner never reported a selection.
                Intent intent = new Intent();
                intent.putExtra("province", addr_province);
                intent.putExtra("area", addr_city);
                intent.putExtra("county", addr_county);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * The cached file is tried first. The network is used when LoadSdCard returns null, which
     * happens when the file is missing or reading it throws, or when the file does not parse.
     */
    public void getAdressData() {
        // 先查找本地缓存
        json = LoadSdCard();
        if(json==null){
            // 本地无缓存网络请求
            loadServer();
        }else{
            // A file that is readable but fails parseAdress counts as no cache, so the server copy
            // overwrites it once that copy parses.
            adress=parseAdress(json);
            if(adress==null){
                loadServer();
            }else{
                getDataList();
            }
        }

    }

    /* 解析地址json，格式不完整时返回null */
    private Adress parseAdress(String json) {
        // Null is returned in two cases: when Gson throws (JsonSyntaxException is a kind of
        // JsonParseException), and when respond or its tree list is absent. Callers therefore need
        // one null check before getDataList dereferences adress.respond.tree.
        Adress result;
        try {
            result = new Gson().fromJson(json, Adress.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        if (result == null || result.respond == null || result.respond.tree == null) {
            return null;
        }
        return result;
    }

    /* 读取缓存目录中的json文件 */
    private String LoadSdCard() {
        // readLine drops line terminators, so lines are joined with no separator. json stays null
        // when opening or reading throws, for example when the file does not exist, and the caller
        // then goes to the network.
        File dir = FileUtils.getCacheDir();
        File file = new File(dir,"address.json");
        BufferedReader br = null;
        String json = null;
        try {
            FileReader fr = new FileReader(file);
            br = new BufferedReader(fr);
            String line = null;
            StringWriter sw = new StringWriter();
            while ((line = br.readLine()) != null) {
                sw.write(line);
            }
            json = sw.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.closeQuietly(br);
        }
        return json;
    }

    /* 将Json保存在缓存目录 */
    private void saveLocal(String json) {
        BufferedWriter bw = null;
        try {
            File dir = FileUtils.getCacheDir();
            File file = new File(dir,"address.json");
            // FileWriter replaces any existing address.json. Failures are only printed, so a
            // failed write just means the next load fetches from the server again.
            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            bw.write(json);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(bw);
        }
    }

    // 服务器请求
    private void loadServer() {
        String url;
        String surl = getResources().getString(R.string.url);
        // The request path is appended to the base URL from the string resource. The token travels
        // in the query string, not in a POST body.
        url = surl + "area/?token=YOUR_API_TOKEN&format=json";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        if (arg0 != null) {
                            json = arg0;
                            System.out.println("444 address" + json);
                            // 这里使用了GSON
                            adress = parseAdress(json);
                            System.out.println("address:" + adress);
                            // A reply that fails to parse is neither cached nor shown, and no
                            // message appears, so the spinners stay empty.
                            if (adress != null) {
                                // Saving only after parseAdress succeeds means an unparseable
                                // reply is never cached.
                                saveLocal(json);
                                getDataList();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        CommonUtils.showToast(AddressSelectorActivity.this, "网络异常");
                    }
                });
        queue.add(request);
    }

    public void getDataList() {
        // Assumes adress was set by a successful parseAdress. Each call appends provinces to
        // dataList, and getAdressData reaches this method through either the cache path or the
        // network path.
        P_List = adress.respond.tree;
        for (int i = 0; i < P_List.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", P_List.get(i).PRO_NAME);
            map.put("id", P_List.get(i).PRO_ID);
            dataList.add(map);
        }
        setAdapter();
    }

    private void setAdapter() {

        // Only the "name" key is bound to the row's text view; "id" is stored in the map but not
        // displayed.
        adapter = new SimpleAdapter(this, dataList,
                R.layout.item_chonse_adress, new String[]{"name"},
                new int[]{R.id.tv_choseadress_name});
        adapter.setDropDownViewResource(R.layout.item_chonse_adress);
        sp1.setAdapter(adapter);
        // 默认值
        int a = 0;
        // There is no break, so the last province whose name equals addr_province wins. For
        // provinces [A, B, C] with addr_province C, a becomes 2; on the first fill addr_province
        // is null and a stays 0.
        for (int i = 0; i < P_List.size(); i++) {
            if (P_List.get(i).PRO_NAME.equals(addr_province)) {
                a = i;
            }
        }

        sp1.setSelection(a);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view,
                                       final int position, long id) {

                // position indexes P_List directly because dataList was built from P_List in the
                // same order.
                addr_province = P_List.get(position).PRO_NAME;
                // A new city list and adapter are built on every province change, replacing sp2's
                // previous adapter. The local dataList below shadows the field of the same name.
                C_List = adress.respond.tree.get(position).CITY_LIST;
                // 准备数据
                List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < C_List.size(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", C_List.get(i).CITY_NAME);
                    map.put("id", C_List.get(i).CITY_ID);
                    dataList.add(map);
                }
                adapter2 = new SimpleAdapter(AddressSelectorActivity.this,
                        dataList, R.layout.item_chonse_adress,
                        new String[]{"name"},
                        new int[]{R.id.tv_choseadress_name});
                adapter2.setDropDownViewResource(R.layout.item_chonse_adress);
                sp2.setAdapter(adapter2);
                // 默认值
                int a = 0;
                // addr_city keeps the previous choice across province changes. If the new province
                // has no city with that name, the first city is preselected.
                for (int i = 0; i < C_List.size(); i++) {
                    if (C_List.get(i).CITY_NAME.equals(addr_city)) {
                        a = i;
                    }
                }
                sp2.setSelection(a);
                sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // C_List is the field set by the latest province selection, so this
                        // position indexes the cities currently shown in sp2.
                        addr_city = C_List.get(position).CITY_NAME;
                        A_List = C_List.get(position).AREA_LIST;
                        // 准备数据
                        final List<Map<String, Object>> dataList3 = new ArrayList<Map<String, Object>>();
                        // dataList3 is a final local so the county listener can read it; it
                        // shadows the field of the same name.
                        for (int i = 0; i < A_List.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", A_List.get(i).AREA_NAME);
                            map.put("id", A_List.get(i).AREA_ID);
                            dataList3.add(map);
                        }
                        adapter3 = new SimpleAdapter(AddressSelectorActivity.this,
                                dataList3, R.layout.item_chonse_adress,
                                new String[]{"name"},
                                new int[]{R.id.tv_choseadress_name});
                        adapter3.setDropDownViewResource(R.layout.item_chonse_adress);
                        sp3.setAdapter(adapter3);


                        int a = 0;
                        // Same preselection rule as the other spinners: the last area whose name
                        // equals addr_county, otherwise index 0.
                        for (int i = 0; i < A_List.size(); i++) {
                            if (A_List.get(i).AREA_NAME.equals(addr_county)) {
                                a = i;
                            }
                        }
                        sp3.setSelection(a);
                        sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                // Both values come from the row maps that back sp3's current
                                // adapter, so id and name always describe the same row.
                                county = dataList3.get(position).get("id").toString();
                                addr_county = dataList3.get(position).get("name").toString();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Reads the array under respond.list with org.json and maps it to Province objects with Gson.
     * On a JSONException or JsonSyntaxException the method returns the empty list created at the
     * start.
     */
    public List<Province> JsonTools(String json) {
        List<Province> list = new ArrayList<Province>();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONObject("respond")
                    .optJSONArray("list");
            Gson gson = new Gson();
            list = gson.fromJson(jsonArray.toString(),
                    new TypeToken<ArrayList<Province>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Extra keys whose values match the strings the submit button uses when it builds the result
     * Intent.
     */
    public static final String PROVINCE = "province";
    public static final String AREA = "area";
    public static final String COUNTY = "county";
}
