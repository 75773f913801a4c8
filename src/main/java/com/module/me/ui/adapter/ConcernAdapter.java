/*
 * Lists the users the current user follows; each row shows a name and a round avatar, and tapping
 * the info area opens that user's page. The toggle always shows 已关注. Tapping it asks for
 * confirmation, then sends a cancel request. The local list changes only after a non-null
 * response: the host is told through NumClickListener, the item is dropped from mData and the list
 * is redrawn.
 */
package com.module.me.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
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

public class ConcernAdapter extends AlanYanBaseAdapter<BbsBody.Focus> {

    /**
     * Called once the server has taken an unfollow, so the host can update its follow count.
     */
    public interface NumClickListener {
        void onConcernChanged();
    }

    /**
     * Set once in the constructor and called without a null check in the success callback, so
     * callers must pass a non-null listener.
     */
    private NumClickListener numClickListener;

    public ConcernAdapter(List<BbsBody.Focus> data, Context context, NumClickListener listener) {
        super(data, context);
        this.numClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BbsBody.Focus item = getItem(position);
        ViewHolder viewsHolder;
        // Reuses a recycled row when one is given; otherwise it inflates a new one and caches its
        // child views in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.me_view_concern_item, null);
            viewsHolder = new ViewHolder(convertView);
            convertView.setTag(viewsHolder);
        } else {
            viewsHolder = (ViewHolder) convertView.getTag();
        }
        viewsHolder.concernNameView.setText(item.getFocusName());

        // ic_default_avatar is passed as the default drawable for the circular avatar.
        UniImageLoader.displayImageAsCircle(item.getFocusLogo(),
                R.drawable.ic_default_avatar, viewsHolder.avatarImage);
        // The click is bound to the info container and not to the whole row, so a tap on the
        // toggle is handled by its own listener and does not open the person page.
        viewsHolder.infoContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PersonPageActivity.startActivity(item.getFocusUId(), getContext());
            }
        });

        // Every entry in this list is a followed user, so the toggle is forced to its checked
        // state on each bind. This also clears whatever state a recycled row carried.
        viewsHolder.concernView.setChecked(true);
        viewsHolder.concernView.setText("已关注");
        viewsHolder.concernView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user confirms. Pressing cancel leaves the row and the
                // list unchanged.
                NormalDialog normalDialog = new NormalDialog(getContext(),
                        "是否取消对该用户的关注?", "确定", "取消",
                        new NormalDialog.OnDialogClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // Once the server has taken the unfollow, the listener is called and
                                // the item is removed from mData. A failed request keeps the row.
                                GroupHttpClient.requestForEditMyFocus(item.getFocusUId(),
                                        BbsBody.OPERATION.CANCEL,
                                        new SuperGroupHttpResponseListener<BbsBody.CMDEditUserFocusResponse>(BbsBody.CMDEditUserFocusResponse.class) {

                                            @Override
                                            protected void onReturnSuccess(BbsBody.CMDEditUserFocusResponse resp) {
                                                // A null response only shows a toast, and the row
                                                // stays in the list.
                                                if (resp == null) {
                                                    Toast.makeText(getContext(), "请求失败", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // The host is notified before the item is removed.
                                                    // remove(Object) drops the first element equal to
                                                    // the captured item, so the result does not depend
                                                    // on the position the row was bound at.
                                                    numClickListener.onConcernChanged();
                                                    mData.remove(item);
                                                    // Without this call the ListView would keep drawing
                                                    // the removed row until its next refresh.
                                                    notifyDataSetChanged();
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
                normalDialog.show();
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one row so binding does not repeat findViewById.
     */
    private static class ViewHolder {

        private ImageView avatarImage;
        private TextView concernNameView;
        private RadioButton concernView;
        private RelativeLayout infoContainer;

        public ViewHolder(View view) {
            avatarImage = (ImageView) view.findViewById(R.id.avatar);
            concernView = (RadioButton) view.findViewById(R.id.concern);
            concernNameView = (TextView) view.findViewById(R.id.concern_name);
            infoContainer = (RelativeLayout)view.findViewById(R.id.info_container);
        }
    }
}
