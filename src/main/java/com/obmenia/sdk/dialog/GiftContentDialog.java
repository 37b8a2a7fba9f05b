/*
 * Shows one gift pack's details in a dialog: name, remaining count, end date, content and usage
 * text, with a close icon that dismisses it. initView always reads the pack from the arguments
 * bundle and overwrites the field set by the constructor, so a new dialog and a re-created one
 * take the same path.
 */
package com.obmenia.sdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.sdk.defineview.RoundCornerImageView;
import com.obmenia.sdk.model.GiftDatas;
import com.obmenia.sdk.utils.RUtils;

/**
 * Build it with the GiftDatas constructor: it keeps giftDatas in the arguments too, where initView
 * finds it again when the framework re-creates the dialog.
 */
@SuppressLint("ValidFragment")
public class GiftContentDialog extends BaseDialogFragment implements View.OnClickListener {
	private RoundCornerImageView buer_gift_gameicon_detail;
	private TextView buer_tv_gift_name_detail;
	private TextView buer_tv_gift_surplus_detail;
	private TextView buer_tv_gift_deadline_detail;
	private TextView buer_tv_gift_content_detail;
	private TextView buer_tv_gift_getgift_detail;
	private ImageView buer_iv_close_dia;
	private TextView buer_tv_top_title;

	/**
	 * No-arg constructor for the framework. It leaves giftDatas null until initView reads the
	 * arguments.
	 */
	public GiftContentDialog() {

	}
	/**
	 * Stores the pack under the key "giftDatas", the key initView reads, which needs GiftDatas to
	 * be Serializable.
	 */
	public GiftContentDialog(GiftDatas giftDatas) {
		this.giftDatas = giftDatas;
		Bundle bundle = new Bundle();
		bundle.putSerializable("giftDatas", giftDatas);
		setArguments(bundle);
	}

	private GiftDatas giftDatas;

	@Override
	public String getLayoutId() {
		return "buer_dialog_gift_content";
	}


	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void initView(View v) {
		// Precondition: the arguments carry giftDatas, which only the GiftDatas constructor sets
		// up.
		giftDatas = (GiftDatas) getArguments().getSerializable("giftDatas");

		// The icon view is looked up but given no image in this method.
		buer_gift_gameicon_detail = v.findViewById(RUtils.addRInfo("id",
				"buer_gift_gameicon_detail"));

		buer_tv_gift_name_detail = v.findViewById(RUtils.addRInfo("id", "buer_tv_gift_name_detail"));
		buer_tv_gift_name_detail.setText(giftDatas.getName());
		buer_tv_gift_surplus_detail = v.findViewById(RUtils.addRInfo("id", "buer_tv_gift_surplus_detail"));
		// The empty-string concatenation turns the number into text; passing an int to setText
		// would be taken as a string resource id.
		buer_tv_gift_surplus_detail.setText(giftDatas.getNum() + "");
		buer_tv_gift_deadline_detail = v.findViewById(RUtils.addRInfo("id", "buer_tv_gift_deadline_detail"));
		buer_tv_gift_deadline_detail.setText(giftDatas.getE_date());
		buer_tv_gift_content_detail = v.findViewById(RUtils.addRInfo("id", "buer_tv_gift_content_detail"));
		buer_tv_gift_content_detail.setText(giftDatas.getContent());
		buer_tv_gift_getgift_detail = v.findViewById(RUtils.addRInfo("id", "buer_tv_gift_getgift_detail"));
		buer_tv_gift_getgift_detail.setText(giftDatas.getUsage());

		buer_iv_close_dia = v.findViewById(RUtils.addRInfo("id", "buer_iv_close_dia"));
		buer_iv_close_dia.setOnClickListener(this);
		buer_tv_top_title = v.findViewById(RUtils.addRInfo("id", "buer_tv_top_title"));
		buer_tv_top_title.setText("礼包");
	}

	@Override
	public void onClick(View v) {
		if (v == buer_iv_close_dia) {
			dismiss();
		}
	}

}
