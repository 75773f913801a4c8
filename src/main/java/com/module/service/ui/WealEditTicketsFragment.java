/*
 * Edits invoice information and sends it back to the calling screen. It prefills the title and
 * detail fields from the host activity's intent extras, except when they equal the placeholder
 * values "个人" and "明细". On confirm it returns the trimmed texts as an OK result and closes the
 * activity.
 */
package com.module.service.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.BaseFragment;
import com.solvinia.chuangkebang.R;

public class WealEditTicketsFragment extends BaseFragment implements View.OnClickListener{

	private Button confirmBtn;
	private EditText nameView;
	private EditText detailView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service_edit_ticket, null);
		view.findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		((TextView)view.findViewById(R.id.id_title)).setText("设置发票信息");
		confirmBtn = (Button) view.findViewById(R.id.id_bill_confirm);
		nameView = (EditText) view.findViewById(R.id.ticket_owener_name);
		detailView = (EditText) view.findViewById(R.id.ticket_detail);
		confirmBtn.setOnClickListener(this);
		if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null){
			String name = getActivity().getIntent().getStringExtra("name");
			String detail = getActivity().getIntent().getStringExtra("detail");
			// The placeholder values are left out so the field shows empty instead of the default
			// text.
			if(!TextUtils.isEmpty(name) && !name.equals("个人")) nameView.setText(name);
			if(!TextUtils.isEmpty(detail) && !detail.equals("明细")) detailView.setText(detail);
		}
		return view;
	}
	
	@Override
	public void onClick(View view) {
		if(view == confirmBtn){
			// A blank title does nothing: no result is set and the screen stays open; the detail
			// may be empty.
			if(nameView.getText().toString().trim().equals("")) return;
			Intent intent = new Intent();
			intent.putExtra("name",nameView.getText().toString().trim());
			intent.putExtra("detail", detailView.getText().toString().trim());
			// The caller reads the texts back under "name" and "detail".
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
}
