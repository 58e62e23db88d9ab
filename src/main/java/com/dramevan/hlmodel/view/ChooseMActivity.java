/*
 * Screen that downloads the merchant list and lets the user pick one merchant code. onCreate reads
 * the environment and the "fromwhere" extra, then starts LoadMerchantsTask. The task's background
 * step POSTs to a gateway chosen by that environment and returns the body array, or null when a
 * caught error occurs. Back on the UI thread, the array becomes Merchant objects bound to a
 * RecyclerView through MerchantAdapter. Tapping a row either returns the code to the calling
 * activity or stores it in BSINCPManager, depending on the extra, and then closes the screen.
 */
package com.dramevan.hlmodel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramevan.hlmodel.R;
import com.dramevan.hlmodel.d.Merchant;
import com.dramevan.hlmodel.bsincp.BSINCPManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMActivity extends Activity {

    RecyclerView recyclerView;
    /**
     * 1 means the caller wants the chosen code back as a result; any other value, including the
     * default 0 when the extra is absent, stores the code directly.
     */
    int sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hl_activity_choose_m);
        // Read before the task starts because fetchMerchants reads the environment field on the
        // background thread.
        int value = BSINCPManager.getInstance(this).getEnvironment();
        environment = value;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        sourceType = getIntent().getIntExtra("fromwhere", 0);
        // AsyncTask runs fetchMerchants off the main thread and showMerchants on it, so the
        // network call does not block the UI.
        new LoadMerchantsTask().execute();
    }

    class LoadMerchantsTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Void... voids) {
            return fetchMerchants(voids);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            showMerchants(jsonArray);
        }

        protected JSONArray fetchMerchants(Void... voids) {
            // Gateway address depends on the configured environment
            String path = "";
            if (environment == 1) {
                path = System.getProperty("hlmodel.merchantGateway", "https://test-gateway.example") + "/cloud-wxap-gateway/*.jsonRequest";
            }
            // Example: value 1 skips this chain and keeps the path set above. A value outside 1 to
            // 3 leaves path empty, so new URL throws MalformedURLException and the method returns
            // null.
            if (environment == 2) {
                path = System.getProperty("hlmodel.merchantGateway", "https://test-gateway.example") + "/develop/cloud-wxap-gateway/*.jsonRequest";
            } else if (environment == 3) {
                path = "https://api.example/*.jsonRequest";
            }


            HttpURLConnection connection = null;
            String response = "";
            try {
                URL url = new URL(path);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                connection.setRequestProperty("X-Service-Method", "listMerchant");
                connection.setRequestProperty("X-Service-Id", "cloud_wxap.merchantInfoService");
                connection.connect();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                // The body is always an empty JSON array; the X-Service headers above select the
                // service method.
                writer.write("[]");
                writer.close();

                int responseCode = connection.getResponseCode();
                // On a non-200 status the response stays empty, so the JSONObject parse below
                // throws JSONException and null is returned.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are dropped; whitespace between JSON tokens does not affect
                        // parsing.
                        response += line;
                    }
                }
                JSONObject jsonObject = new JSONObject(response);
                String code = jsonObject.getString("code");
                // Success needs a "code" value equal to "200"; e.g. {"code":"200","body":[...]}
                // returns the array, while any other code returns null.
                if ("200".equals(code)) {
                    return jsonObject.getJSONArray("body");
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showMerchants(JSONArray furnishersInfoList) {
            // Null means the fetch failed; the list is left without an adapter and nothing is
            // shown.
            if (furnishersInfoList == null) {
                return;
            }
            List<Merchant> merchants = new ArrayList<>();
            // Each entry needs id, name and merchantCode. An entry that lacks a field or is not an
            // object is logged and skipped, so the rest still show.
            for (int i = 0; i < furnishersInfoList.length(); i++) {
                try {
                    JSONObject object = (JSONObject) furnishersInfoList.get(i);
                    Merchant merchant = new Merchant(object.getLong("id"),
                            object.getString("name"),
                            object.getString("merchantCode"));
                    merchants.add(merchant);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A new adapter replaces any previous one on each call.
            MerchantAdapter adapter = new MerchantAdapter(merchants);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    class MerchantAdapter extends RecyclerView.Adapter {

        List<Merchant> merchants;

        public MerchantAdapter(List<Merchant> merchants) {
            this.merchants = merchants;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((MerchantViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public MerchantViewHolder createItemHolder(@NonNull ViewGroup parent, int pos) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hl_text_view, parent, false);
            return new MerchantViewHolder(rootView);
        }

        public void bindItemHolder(@NonNull MerchantViewHolder holder, int position) {
            try {
                Merchant merchant = merchants.get(position);
                // Label example: position 0, name "A" and code "M1" give "0: A -- M1"; the index
                // is the list position, starting at 0.
                holder.titleView.setText(position + ": " + merchant.name + " -- " + merchant.merchantCode);
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either hand the code back to the caller or store it directly
                        if (sourceType == 1) {
                            // The caller reads the code from the "merchantCode" extra together
                            // with RESULT_OK.
                            Intent data = new Intent();
                            data.putExtra("merchantCode", merchant.merchantCode);
                            setResult(RESULT_OK, data);
                        } else {
                            // HealthyCareCommonActivity starts this screen with no extra, so its
                            // path lands here.
                            BSINCPManager.getInstance(ChooseMActivity.this)
                                    .updateMerchantCode(merchant.merchantCode);
                        }

                        // Both branches close the screen; the store branch sets no result.
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Never null here, because showMerchants always passes a list, possibly an empty one.
            return merchants.size();
        }

        class MerchantViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;

            public MerchantViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

    /**
     * Set in onCreate from BSINCPManager; the values 1, 2 and 3 each select a gateway in
     * fetchMerchants.
     */
    private int environment;
}
