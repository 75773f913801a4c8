/*
 * Binds each company group to one row that shows its group name, and reuses recycled rows.
 */
package com.module.opendoor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.pb.opendoor.IGuardManage;

import java.util.List;

/**
 * 公司列表, 每行显示公司名称
 */
public class CorpListAdapter extends AlanYanBaseAdapter<IGuardManage.IGuardFrame.IguardGroupTo> {

    public CorpListAdapter(List<IGuardManage.IGuardFrame.IguardGroupTo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be a TextView, since the row itself is cast. Its text is set
            // on every call, so a reused row shows its new item.
            convertView = mInflater.inflate(R.layout.opendoor_view_corp_item, null);
        }
        ((TextView) convertView).setText(getItem(position).getGroupName());
        return convertView;
    }
}
