/*
 * Binds a list of guard members to rows that show name and mobile number, each row with a delete
 * control. Pressing delete opens a confirmation dialog. On confirm, GuardHttpClient.removeMember
 * is called with the member's uuid, a loading dialog is shown in onStart and hidden in onFinish,
 * and on success the item is removed from the adapter's backing list and the list is redrawn. All
 * deletions share one LoadingDialog through the dialog field.
 */
package com.module.opendoor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.ui.dialog.LoadingDialog;
import com.common.ui.dialog.NormalDialog;
import com.solvinia.chuangkebang.R;
import com.module.opendoor.http.GuardHttpClient;
import com.module.opendoor.http.SuperGuardHttpResponseListener;
import com.pb.opendoor.IGuardManage;

import java.util.List;

public class MemberListAdapter extends AlanYanBaseAdapter<IGuardManage.IGuardFrame.IguardMemberTo> {

    /**
     * Created on the first deletion's onStart and reused after that, so the adapter holds at most
     * one loading dialog instance.
     */
    private LoadingDialog dialog;


    public MemberListAdapter(List<IGuardManage.IGuardFrame.IguardMemberTo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final IGuardManage.IGuardFrame.IguardMemberTo item = getItem(position);
        ViewsHolder holder = null;

        // Rows are recycled. A fresh row is inflated, and its ViewsHolder stored as the tag, only
        // when convertView is null; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.opendoor_view_member_list_item,
                    null);

            holder = new ViewsHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewsHolder) convertView.getTag();
        }

        holder.nameView.setText(item.getMemberName());
        holder.phoneView.setText(item.getMemberMobile());

        // The listener is replaced on every bind, so a recycled row deletes the member it now
        // shows and not the one it was first inflated for.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new NormalDialog(getContext(), "是否删除该成员?", "确定",
                        "取消", new NormalDialog.OnDialogClickListener() {

                    @Override
                    public void onConfirmClick() {

                        GuardHttpClient.removeMember(item.getUuId(), new SuperGuardHttpResponseListener<IGuardManage.IGuardFrame.DelMemberResp>(IGuardManage.IGuardFrame.DelMemberResp.class) {

                            @Override
                            public void onStart() {
                                if (dialog == null) {
                                    dialog = new LoadingDialog(getContext());
                                }

                                dialog.show();

                            }

                            @Override
                            protected void onReturnSuccess(IGuardManage.IGuardFrame.DelMemberResp resp) {


                                showShortToast("删除成功");

                                // Removing by object from getData() changes the list that backs
                                // this adapter; notifyDataSetChanged then makes the list view
                                // redraw without the deleted row.
                                getData().remove(item);

                                MemberListAdapter.this.notifyDataSetChanged();

                            }

                            @Override
                            public void onFinish() {

                                super.onFinish();

                                // The check makes onFinish do nothing when the dialog was never
                                // created or is already closed.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                            }
                        });
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }).show();
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views of a row, so findViewById runs only once per inflated row.
     */
    private class ViewsHolder {
        private TextView nameView;
        private TextView phoneView;
        private View deleteView;

        public ViewsHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
            phoneView = (TextView) view.findViewById(R.id.phone);
            deleteView = view.findViewById(R.id.delete);
        }
    }

}
