/*
 * Lists claimed gift codes. On view creation it builds an adapter, requests the gamecode list,
 * keeps only entries with a non-empty code and shows them. It stays registered with EventBus from
 * onCreate to onDestroy, so a claim elsewhere triggers a fresh request.
 */
package com.obmenia.sdk.dialog;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obmenia.sdk.adapter.CommonAdapter;
import com.obmenia.sdk.adapter.ViewHolder;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.model.GiftFragmentJBean;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 号箱: the gift codes the player has claimed (bags of the gamecode list whose code is set). It
 * uses the gift-bag list and row layouts, with the claim button hidden.
 */
public class NumberCaseFrgment extends Fragment {

    private CommonAdapter<GiftDatas> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate, not with the view, means events can arrive before onCreateView;
        // the mAdapter check in the handler covers that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RUtils.addRInfo("layout", "buer_fragment_gift_bag"), container, false);
        ListView listView = view.findViewById(RUtils.addRInfo("id", "buer_lv_gift_bag"));
        // Rows bind name, code and deadline with fixed Chinese prefixes. The claim button is
        // hidden on every row, since each listed bag is already claimed.
        mAdapter = new CommonAdapter<GiftDatas>(getActivity(), RUtils.addRInfo("layout", "buer_item_gift_bag")) {
            @Override
            public void convert(ViewHolder holder, GiftDatas t, int position, View convertView) {
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_name"), t.getName());
                holder.setText(RUtils.addRInfo("id", "buer_main_text_content"), "礼包码:" + t.getCode());
                holder.setText(RUtils.addRInfo("id", "buer_tv_gift_deadline"), "截止日期:" + t.getE_date());
                holder.setVisible(RUtils.addRInfo("id", "buer_btn_getgift"), false);
            }
        };
        listView.setAdapter(mAdapter);
        loadCodes();
        return view;
    }

    private void loadCodes() {
        HttpUtils.getInstance().postBASE_URL().addDo("gamecode").build()
                .execute(new CallBackAdapter<GiftFragmentJBean>(GiftFragmentJBean.class) {
                    @Override
                    protected void onNext(GiftFragmentJBean result) {
                        List<GiftDatas> codes = new ArrayList<>();
                        // A null data list yields an empty list, which still replaces the old
                        // rows.
                        if (result.getData() != null) {
                            for (GiftDatas d : result.getData()) {
                                // An entry with a null or empty code is an unclaimed bag and is
                                // left out; for example, three bags with one code set show one
                                // row.
                                if (!TextUtils.isEmpty(d.getCode())) {
                                    codes.add(d);
                                }
                            }
                        }
                        mAdapter.setDatas(codes);
                    }
                });
    }

    /**
     * GiftBagFragment posts a bag after claiming it; the reloaded list then holds its code.
     */
    public void onEventMainThread(GiftDatas claimed) {
        // Before onCreateView there is no adapter to fill, and onCreateView loads the list anyway.
        if (mAdapter != null) {
            loadCodes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate; without it EventBus would keep this
        // fragment reachable.
        EventBus.getDefault().unregister(this);
    }
}
