/*
 * Lists the users who follow the current user, with a check box that shows whether the current
 * user follows each one back. A tap toggles the box first; the click listener then reads the new
 * checked state to choose between a follow dialog and an unfollow dialog. Confirming sends the
 * request and calls FansNumClickListener at once. A non-null response replaces the item at its
 * position with a rebuilt copy that carries the new isFocus value. Cancelling puts the box back to
 * its earlier state. The adapter is never notified; the holder's views are updated directly.
 */
package com.module.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.ui.dialog.NormalDialog;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.group.http.GroupHttpClient;
import com.module.group.http.SuperGroupHttpResponseListener;
import com.module.me.ui.act.PersonPageActivity;
import com.pb.bbs.BbsBody;

import java.util.List;

public class FansAdapter extends AlanYanBaseAdapter<BbsBody.Focus> {

    public interface FansNumClickListener {
        void onFansChanged();
    }

    /**
     * Called without a null check on every confirm, so it must be non-null.
     */
    private FansNumClickListener fansNumClickListener;

    public FansAdapter(List<BbsBody.Focus> data, Context context, FansNumClickListener listener) {
        super(data, context);
        this.fansNumClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BbsBody.Focus item = getItem(position);
        ViewHolder viewsHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.me_view_fans_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        viewsHolder.concernNameView.setText(item.getFocusName());

        UniImageLoader.displayImageAsCircle(item.getFocusLogo(), R.drawable.ic_default_avatar,
                viewsHolder.avatarImage);
        viewsHolder.infoContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonPageActivity.startActivity(item.getFocusUId(), getContext());
            }
        });
        // Only CONFIRM counts as followed; any other value shows 未关注. Setting both branches
        // overwrites any state left on a recycled row.
        if (item.getIsFocus() == BbsBody.OPERATION.CONFIRM) {
            viewsHolder.concernView.setText("已关注");
            viewsHolder.concernView.setChecked(true);
        } else {
            viewsHolder.concernView.setText("未关注");
            viewsHolder.concernView.setChecked(false);
        }
        // A final copy of the holder, so the anonymous listeners and callbacks can reach the check
        // box.
        final ViewHolder holder = viewsHolder;
        viewsHolder.concernView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled when onClick runs. Example: a row showing 未关注
                // is tapped, the box becomes checked, and this branch offers to follow.
                if (holder.concernView.isChecked()) {
                    NormalDialog normalDialog = new NormalDialog(getContext(), "是否关注该用户?", "确定",
                            "取消", new NormalDialog.OnDialogClickListener() {

                        @Override
                        public void onConfirmClick() {
                            GroupHttpClient.requestForEditMyFocus(item.getFocusUId(), BbsBody.OPERATION.CONFIRM,
                                    new SuperGroupHttpResponseListener<BbsBody.CMDEditUserFocusResponse>(BbsBody.CMDEditUserFocusResponse.class) {

                                        @Override
                                        protected void onReturnSuccess(BbsBody.CMDEditUserFocusResponse resp) {
                                            // Messages are rebuilt through toBuilder rather than
                                            // edited. As in the unfollow path, the item and the
                                            // check box change only on a non-null response.
                                            if (resp == null) {
                                                Toast.makeText(getContext(), "请求失败",
                                                        Toast.LENGTH_SHORT).show();
                                                // A failed follow puts the box back to unchecked,
                                                // matching the unchanged item.
                                                holder.concernView.setChecked(false);
                                                holder.concernView.setText("未关注");
                                            } else {
                                                BbsBody.Focus newItem = item.toBuilder()
                                                        .setIsFocus(BbsBody.OPERATION.CONFIRM).build();
                                                // Remove followed by add at the same index replaces
                                                // the item in place, using the position captured at
                                                // bind time.
                                                getData().remove(position);
                                                getData().add(position, newItem);
                                                holder.concernView.setChecked(true);
                                                holder.concernView.setText("已关注");
                                            }
                                        }
                                    });

                            // Runs right after the request is sent, before any response arrives,
                            // so the host is told whatever the outcome.
                            fansNumClickListener.onFansChanged();
                        }

                        @Override
                        public void onCancelClick() {
                            // The tap had checked the box, so cancelling unchecks it again to
                            // match the item.
                            holder.concernView.setChecked(false);
                            holder.concernView.setText("未关注");
                        }
                    });
                    // Back presses and outside touches cannot dismiss the dialog, so the user must
                    // pick a button, and each button decides what happens to the toggled box.
                    normalDialog.setCancelable(false);
                    normalDialog.setCanceledOnTouchOutside(false);
                    normalDialog.show();
                } else {
                    // Here the tap has just unchecked a followed row, so the dialog offers to
                    // unfollow.
                    NormalDialog normalDialog = new NormalDialog(getContext(), "是否取消关注该用户?",
                            "确定", "取消", new NormalDialog.OnDialogClickListener() {

                        @Override
                        public void onConfirmClick() {
                            GroupHttpClient.requestForEditMyFocus(item.getFocusUId(), BbsBody.OPERATION.CANCEL,
                                    new SuperGroupHttpResponseListener<BbsBody.CMDEditUserFocusResponse>(BbsBody.CMDEditUserFocusResponse.class) {

                                        @Override
                                        protected void onReturnSuccess(BbsBody.CMDEditUserFocusResponse resp) {
                                            if (resp == null) {
                                                Toast.makeText(getContext(), "请求失败",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                // The rebuilt copy carries CANCEL, so a later bind
                                                // of this row shows 未关注.
                                                BbsBody.Focus newItem = item.toBuilder()
                                                        .setIsFocus(BbsBody.OPERATION.CANCEL).build();
                                                getData().remove(position);
                                                getData().add(position, newItem);
                                                holder.concernView.setChecked(false);
                                                holder.concernView.setText("未关注");

                                            }
                                        }
                                    });
                            // As in the follow path, the host is told as soon as the request is
                            // sent.
                            fansNumClickListener.onFansChanged();

                        }

                        @Override
                        public void onCancelClick() {
                            // The tap had unchecked the box, so cancelling checks it again to
                            // match the still-followed item.
                            holder.concernView.setChecked(true);
                            holder.concernView.setText("已关注");
                        }
                    });
                    normalDialog.setCancelable(false);
                    normalDialog.setCanceledOnTouchOutside(false);
                    normalDialog.show();
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views; concernView is a CheckBox, so a tap flips its state before the
     * click listener runs.
     */
    private static class ViewHolder {

        private ImageView avatarImage;
        private TextView concernNameView;
        private CheckBox concernView;
        private RelativeLayout infoContainer;

        public ViewHolder(View view) {
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            concernView = (CheckBox) view.findViewById(R.id.concern);
            concernNameView = (TextView) view.findViewById(R.id.concern_name);
            infoContainer = (RelativeLayout)view.findViewById(R.id.info_container);
        }
    }

}
